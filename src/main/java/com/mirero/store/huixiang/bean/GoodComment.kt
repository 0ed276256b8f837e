package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * score is a Float, so fractional star counts survive parsing. answer, answer_time and images stay
 * null when the JSON omits them, despite non-null types.
 */
class GoodComment(
    //	id    评论标识
    @SerializedName("id")
    val id: String,

    //	user_id    评论人标识
    @SerializedName("user_id")
    val user_id: String,

    //	user_name    评论人名称
    @SerializedName("user_name")
    val user_name: String,

    //user_avatar    评论人头像
    @SerializedName("user_avatar")
    val user_avatar: String,

    //	score    评论星数
    @SerializedName("score")
    val score: Float,

    //	comment    评论内容
    @SerializedName("comment")
    val comment: String,

    //comment_time    评论时间
    @SerializedName("comment_time")
    val comment_time: String,

    //answer    回复内容
    @SerializedName("answer")
    val answer: String,

    //answer_time    回复时间
    @SerializedName("answer_time")
    val answer_time: String,

    //	images    评论图片
    @SerializedName("images")
    val images: List<String>,
) : Serializable
