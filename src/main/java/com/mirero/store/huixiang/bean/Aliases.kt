package com.mirero.store.huixiang.bean

/** Names the screens cast to; the lists they receive hold these beans. */
typealias GradeListBean = HXDiscountBean
typealias LeadingListBean = CouponLeadingBean
typealias MessageListBean = MessageBean
