/*
 * Holds the data for editing a commodity as parsed from JSON: each category, store category and
 * prefecture comes as an id plus a display name, images come as two separate string lists, and
 * specs and attr_nodes nest lists of SpecListBean and FiltrateListBean.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All properties are val, so edits need a new instance; arguments and attr_text are plain strings
 * kept beside the structured specs and attr_nodes lists.
 */
class CommodityEditBean(
        @SerializedName(value = "id")
        val id: String,
        @SerializedName(value = "category_id")
        val category_id: String,
        @SerializedName(value = "category_name")
        val category_name: String,
        @SerializedName(value = "store_category_id")
        val store_category_id: String,
        @SerializedName(value = "store_category_name")
        val store_category_name: String,
        @SerializedName(value = "prefecture_id")
        val prefecture_id: String,
        @SerializedName(value = "prefecture_name")
        val prefecture_name: String,
        @SerializedName(value = "name")
        val name: String,
        @SerializedName(value = "subtitle")
        val subtitle: String,
        @SerializedName(value = "slider_images")
        val slider_images: List<String>,
        @SerializedName(value = "body_images")
        val body_images: List<String>,
        @SerializedName(value = "spec_title")
        val spec_title: String,
        @SerializedName(value = "specs")
        val specs: List<SpecListBean>,
        @SerializedName(value = "arguments")
        val arguments: String,
        @SerializedName(value = "attr_text")
        val attr_text: String,
        @SerializedName(value = "attr_nodes")
        val attr_nodes: List<FiltrateListBean>
) : Serializable
