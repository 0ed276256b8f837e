/*
 * Withdrawal screen with two tabs, each holding a WithdrawFragment, titled for payout to Alipay
 * and to the WeChat wallet. Both pages get the same balance, plus the charge and datum of the
 * WithdrawInfoBean taken from the intent. They differ only in their first argument, 1 or 2. The
 * right-hand item of the title bar opens IncomeActivity.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.widget.LinearLayout
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.WithdrawInfoBean
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.jetbrains.anko.startActivity

class WithdrawActivity : BaseActivity() {
    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(3,"提现","收支明细")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_withdraw
    }

    private var fragments = arrayListOf<Fragment>()
    /**
     * Titles are matched to fragments by index, so this order must follow the order of
     * fragments.add in initFragment.
     */
    private var pagerTitle = arrayListOf("提到支付宝","提到微信钱包")
    override fun initView() {
        initFragment()
        initEvent()
    }

    private fun initFragment() {
        val balance = intent!!.getDoubleExtra("balance",0.00)
        // Callers must pass this extra, because without it the cast to a non-null WithdrawInfoBean
        // throws. A missing balance falls back to 0.00.
        val withdraw = intent!!.getSerializableExtra("withdraw") as WithdrawInfoBean
        fragments.clear()
        fragments.add(WithdrawFragment.newInstance(1,balance,balance,0.00,withdraw.charge,0,withdraw.datum))
        fragments.add(WithdrawFragment.newInstance(2,balance,balance,0.00,withdraw.charge,0,withdraw.datum))
        vp_withdraw_discount.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
            override fun getPageTitle(position: Int): CharSequence {
                return pagerTitle[position]
            }
        }
        tl_withdraw_type.setupWithViewPager(vp_withdraw_discount)
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.ll_public_right).setOnClickListener {
            startActivity<IncomeActivity>("type" to 0)
        }
    }
}
