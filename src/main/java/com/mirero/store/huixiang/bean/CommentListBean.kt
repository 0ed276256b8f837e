/*
 * Holds one entry of a comment list parsed from JSON, with snake_case Kotlin names matching the
 * keys one to one and every property read-only.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * score is a Float, while both comment_time and answer_time stay as unparsed strings.
 */
class CommentListBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("user_id")
    val user_id: String,
    @SerializedName("user_name")
    val user_name: String,
    @SerializedName("user_avatar")
    val user_avatar: String,
    @SerializedName("score")
    val score: Float,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("comment_time")
    val comment_time: String,
    @SerializedName("answer")
    val answer: String,
    @SerializedName("answer_time")
    val answer_time: String,
    @SerializedName("images")
    val images: List<String>
) : Serializable
