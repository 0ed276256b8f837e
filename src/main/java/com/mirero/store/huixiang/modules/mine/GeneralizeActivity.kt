/*
 * Shows a header with a balance, a referrer's name and avatar, and three tabs, each holding a list
 * fragment and a count in its title. initView reads the "account" extra, registers with EventBus,
 * wires the clicks, and starts two independent requests. Their results come back through
 * onSuccess, keyed by flag and in either order. The generalize-info result fills the header and
 * the tab titles, then builds the pager. The withdraw-info result is kept for the withdraw button.
 * A successful WithdrawResultEvent asks for the generalize info again, which rebuilds the header
 * and the tabs.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.AccountBean
import com.mirero.store.huixiang.bean.GeneralizeInfoBean
import com.mirero.store.huixiang.bean.WithdrawInfoBean
import com.mirero.store.huixiang.event.WithdrawResultEvent
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader

import kotlinx.android.synthetic.main.activity_generalize.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class GeneralizeActivity : BaseActivity(), HXContract.View {

    /**
     * Set in beForSetContentView; every request goes through it with ?., so a null presenter
     * silently skips the call.
     */
    private var present: HXPresent? = null

    /**
     * Stays null until a withdraw-info response arrives; the withdraw click checks it before
     * opening WithdrawActivity.
     */
    private var withdrawInfo: WithdrawInfoBean? = null

    private var fragments = ArrayList<Fragment>()

    /**
     * Copied from the latest generalize-info response and passed to WithdrawActivity; it is 0.0
     * until then.
     */
    private var balance: Double = 0.0

    /**
     * Refilled before each initFragment call; the pager adapter reads it by position, so it must
     * hold one title per fragment.
     */
    private var pagerTitle = ArrayList<String>()

    private var account: AccountBean? = null

    override fun getLayoutResource(): Int {
        return R.layout.activity_generalize
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(0, "")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // A missing or differently typed "account" extra makes this cast throw.
        account = intent.getSerializableExtra("account") as AccountBean

        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        tv_public_title.text = "我的推广"
        iv_public_right.visibility = View.VISIBLE
        iv_public_right.setImageResource(R.mipmap.ic_code_black)

        initEvent()

        // Both responses land in onSuccess, told apart by flag.
        present?.getGeneralizeInfo()
        present?.getWithdrawInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event:WithdrawResultEvent){
        if (event.getResult()){
            present?.getGeneralizeInfo()
        }
    }

    /**
     * Runs on every generalize-info success, so each refresh makes three new fragments and a new
     * adapter; indices 0, 1 and 2 become each fragment's type and match the three titles.
     */
    private fun initFragment() {
        fragments.clear()
        for (i in 0..2) {
            fragments.add(GeneralizeFragment.newInstance(i))
        }
        vp_generalize_discount.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getPageTitle(position: Int): CharSequence {
                return pagerTitle[position]
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // Tab labels come from the adapter's getPageTitle.
        tl_generalize_type.setupWithViewPager(vp_generalize_discount)
    }

    private fun initEvent() {
        ll_public_back.setOnClickListener {
            finish()
        }
        tv_withdraw.setOnClickListener {
            // Blocks the tap while withdraw info has not arrived, so WithdrawActivity never starts
            // without it.
            if (withdrawInfo == null) {
                val toast = Toast.makeText(this, "网络异常,请稍后重试", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            startActivity<WithdrawActivity>("balance" to balance, "withdraw" to withdrawInfo)
        }
        ll_public_right.setOnClickListener {
            startActivity<MyCodeActivity>("account" to account)
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETGENERALIZEINFO -> {
                // Null data leaves the header and the tabs as they were.
                data ?: return
                val bean = data as GeneralizeInfoBean
                balance = bean.balance
                tv_money.text = bean.balance.toString()
                tv_user_name.text = bean.referrer.user_name
                GlideImageLoader()
                    .displayHeadImage(this, bean.referrer.avatar, iv_user_head)
                pagerTitle.clear()
                // Each title embeds a count from ext_data; for example, a total of 5 gives a label
                // ending in "(5)".
                pagerTitle.add("全部(${bean.ext_data.total})")
                pagerTitle.add("会员(${bean.ext_data.member})")
                pagerTitle.add("店铺(${bean.ext_data.store})")
                initFragment()
            }
            HXContract.GETWITHDRAWINFO -> withdrawInfo = data as WithdrawInfoBean

        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        val toast = Toast.makeText(this, string!!, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun onNetError(showToast: Boolean) {
        if (showToast) {
            val toast = Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
