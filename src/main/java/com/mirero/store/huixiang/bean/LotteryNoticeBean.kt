package com.mirero.store.huixiang.bean

/**抽奖公告*/
class LotteryNoticeBean(var notice : String,var head : String)
