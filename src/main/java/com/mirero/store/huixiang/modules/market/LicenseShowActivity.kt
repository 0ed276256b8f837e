/*
 * Displays a single image, whose URL comes in the "image" intent extra, in the layout's ImageView
 * through GlideImageLoader, under the title returned by getTitleType.
 */
package com.mirero.store.huixiang.modules.market

import android.widget.ImageView

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.utils.GlideImageLoader

class LicenseShowActivity : BaseActivity() {
    override fun getTitleType(): BaseActivity.PublicTitleData {
        return BaseActivity.PublicTitleData(1,"营业执照")
    }

    override fun initView()
    {
        val url=intent!!.getStringExtra("image")
        GlideImageLoader().displayImage(this,url,findViewById<ImageView>(R.id.iv_license))
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_license_show
    }
}
