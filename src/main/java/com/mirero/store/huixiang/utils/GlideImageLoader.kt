/*
 * Loads images into ImageViews with Glide, choosing the crop, placeholder and error image for each
 * use: plain pictures, circular heads, store logos and full-width detail images. Every public
 * method goes through load. load drops the request when the context or view is null or the
 * Activity is already destroyed.
 */
package com.mirero.store.huixiang.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mirero.store.huixiang.R

/**
 * Glide 加载图片：普通图片、圆形头像、店铺 logo、详情长图
 */
class GlideImageLoader {

    fun displayImage(context: Context?, url: String?, imageView: ImageView?) {
        load(context, url, imageView, RequestOptions().centerCrop().placeholder(R.color.bg_grey).error(R.color.bg_grey))
    }

    fun displayHeadImage(context: Context?, imageUrl: String?, imageView: ImageView?) {
        load(context, imageUrl, imageView, RequestOptions.circleCropTransform().placeholder(R.mipmap.ic_head_default).error(R.mipmap.ic_head_default))
    }

    fun displayStoreHeadImage(context: Context?, url: String?, imageView: ImageView?) {
        load(context, url, imageView, RequestOptions().centerCrop().placeholder(R.mipmap.ic_logo).error(R.mipmap.ic_logo))
    }

    /** 宽度占满、高度随图片比例 */
    fun displayCommodityInfoImage(context: Context?, url: String?, imageView: ImageView) {
        // Lets the view's height follow the loaded image's aspect ratio after fitCenter scales it
        // to the width.
        imageView.adjustViewBounds = true
        load(context, url, imageView, RequestOptions().fitCenter().error(R.color.bg_grey))
    }

    private fun load(context: Context?, url: String?, imageView: ImageView?, options: RequestOptions) {
        if (context == null || imageView == null) return
        // Glide refuses to start a load for a destroyed Activity, so the request is skipped here
        // instead.
        if (context is Activity && context.isDestroyed) return
        Glide.with(context).load(url).apply(options).into(imageView)
    }
}
