/*
 * Shows the shopping cart by adding a ShopFragment, built with the saved city id and a true flag,
 * into cl_shop_content.
 */
package com.mirero.store.huixiang.modules.market

import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.modules.shop.ShopFragment

/**
 * 购物车
 */
class ShopCartActivity : BaseActivity() {
    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(0, "")
    }

    override fun initView() {
        // The city id comes from shared preferences under "city_id". The fragment is added with no
        // tag or back-stack entry.
        val savedCityId = SharedPreferencesUtil.getCommonString(this@ShopCartActivity, "city_id")
        val bgTran = supportFragmentManager.beginTransaction()
        val shopFragment = ShopFragment.newInstance(savedCityId, true)
        bgTran.add(R.id.cl_shop_content, shopFragment)
        bgTran.commit()

    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_shop_cart
    }
}
