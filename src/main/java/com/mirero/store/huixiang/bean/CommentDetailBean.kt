/*
 * Holds one review as decoded from JSON, with each constructor property bound by @SerializedName
 * to the key of the same name, and is Serializable so the whole object, images list included, can
 * go through Java serialization.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only replycontent and isChecked are var, so just those two can change after the object is built.
 */
class CommentDetailBean(
        @SerializedName(value = "id")
        val id: String,
        @SerializedName(value = "scores")
        val scores: Float,
        @SerializedName(value = "content")
        val content: String,
        @SerializedName(value = "addtime")
        val addtime: String,
        @SerializedName(value = "goodscover")
        val goodscover: String,
        @SerializedName(value = "goodsname")
        val goodsname: String,
        @SerializedName(value = "images")
        val images: List<String>,
        @SerializedName(value = "skuname")
        val skuname: String,
        @SerializedName(value = "name")
        val name: String,
        @SerializedName(value = "avatar")
        val avatar: String,
        @SerializedName(value = "replycontent")
        var replycontent: String,
        @SerializedName(value = "isChecked")
        var isChecked: Boolean
) : Serializable
