package com.mirero.store.huixiang.modules.market

import com.mirero.store.huixiang.bean.CommentListBean

/** The goods comments list that CommodityCommentActivity casts to holds CommentListBean rows. */
typealias GoodCommentBean = CommentListBean
