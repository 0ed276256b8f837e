/*
 * Bridges the banner library's ImageLoader to GlideImageLoader.displayImage; a path that is not a
 * String is passed on as null.
 */
package com.mirero.store.huixiang.view

import android.content.Context
import android.widget.ImageView
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.xw.banner.loader.ImageLoader

/**
 * 轮播图的图片加载（Glide）
 */
class MyImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        GlideImageLoader().displayImage(context, path as? String, imageView)
    }
}
