/*
 * Shows the user's voucher balance, taken from the money extra, above a tabbed list of voucher
 * records, using its own title bar instead of the base one. Three SpecialDiscountFragment pages
 * are built once and paired by index with the tab titles. Tapping the rules link calls
 * HXPresent.getWebUrl("6"). The reply arrives in onSuccess under GETWEBURL, and its info is shown
 * in the LotteryRulerDialog.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.gyf.immersionbar.ImmersionBar
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.WebUrlBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.dialog.LotteryRulerDialog
import kotlinx.android.synthetic.main.activity_special_discount.*
import org.jetbrains.anko.toast
import java.util.ArrayList

class SpecialDiscountActivity : BaseActivity(), HXContract.View {

    private var present : HXPresent? = null
    private var rulerDialog : LotteryRulerDialog? = null

    private var fragments : ArrayList<Fragment> = ArrayList()
    /**
     * Must keep the same length and order as fragments: index 0 pairs with the "" fragment, 1 with
     * "1" and 2 with "0".
     */
    private var pagerTitle : ArrayList<String> = arrayListOf<String>("全部","收入","消费")

    override fun getLayoutResource(): Int = R.layout.activity_special_discount

    /**
     * Type 0 with an empty title, because this screen sets tv_public_title and wires
     * ll_public_back itself.
     */
    override fun getTitleType(): BaseActivity.PublicTitleData = BaseActivity.PublicTitleData(0,"")

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        rulerDialog = LotteryRulerDialog(this)
        tv_public_title.text = "我的惠享券"
        tv_hx_money.text = intent.getStringExtra("money")
        initFragment()
        ll_public_back.setOnClickListener {
            finish()
        }
        tv_use_ruler.setOnClickListener {
            present?.getWebUrl("6")
        }
    }

    private fun initFragment(){
        // Without the clear, a repeated call would grow the list to six pages while pagerTitle
        // still has three, so getPageTitle would index past its end.
        fragments.clear()
        fragments.add(SpecialDiscountFragment.newInstance(""))
        fragments.add(SpecialDiscountFragment.newInstance("1"))
        fragments.add(SpecialDiscountFragment.newInstance("0"))
        vp_special_discount.adapter = object : FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
            override fun getPageTitle(position: Int): CharSequence = pagerTitle[position]
        }
        tl_discounts_type.setupWithViewPager(vp_special_discount)
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when(flag){
            HXContract.GETWEBURL -> {
                data?.let {
                    // The payload is cast to WebUrlBean without a check, and its info is shown in
                    // the dialog already built in initView.
                    val bean = it as WebUrlBean
                    rulerDialog?.showContent(3,bean.info)
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        toast(string!!)
    }

    override fun onNetError(isError: Boolean) {
        if (isError){
            toast("请检查网络连接")
        }
    }
}
