/*
 * Shows one lottery mode's goods in two tabs, ongoing and ended, above a scrolling banner of
 * recent winners. initView reads the mode that newInstance put in the arguments and builds the
 * child pages. It then asks the presenter for the matching winner feed, and the result comes back
 * through the HXContract.View callbacks.
 */
package com.mirero.store.huixiang.modules.home

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.LotteryNoticeAdapter
import com.mirero.store.huixiang.bean.LopperNewsBean
import com.mirero.store.huixiang.bean.LotteryNoticeBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import kotlinx.android.synthetic.main.fragment_lottery_commodity.*
import org.jetbrains.anko.toast

class LotteryCommodityFragment : BaseFragment(), HXContract.View {

    /**
     * Created in beForInitView and called with ?., so the request is skipped while it is null.
     */
    private var present: HXPresent? = null

    private var fragments = ArrayList<Fragment>()

    /**
     * Titles match the pages in fragments by index: status 1 is the ongoing tab and status 2 the
     * ended tab.
     */
    private var pagerTitle = arrayListOf("正在进行", "已结束")

    private var lotteryType = "0"

    override fun getLayoutResource(): Int = R.layout.fragment_lottery_commodity


    override fun beForInitView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // Needs the bundle from newInstance; without it the !! check throws.
        lotteryType = arguments!!.getString("lotteryType")
        initFragment()
        // Mode "0" requests the "objectnews" feed; every other mode, including "1", requests
        // "zeronews".
        if (lotteryType == "0") present?.getLopperNewsList("objectnews")
        else present?.getLopperNewsList("zeronews")
    }


    private fun initFragment() {
        fragments.clear()
        fragments.add(LotteryFragment.newInstance(1, lotteryType))
        fragments.add(LotteryFragment.newInstance(2, lotteryType))
        vp_lottery_page.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getPageTitle(position: Int): CharSequence? {
                return pagerTitle[position]
            }
        }
        // Linking after the adapter is set lets each tab take its label from getPageTitle.
        tl_lottery_type.setupWithViewPager(vp_lottery_page)
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETLOPPERNEWSLIST -> {
                // A null result leaves the banner's visibility unchanged, while an empty list
                // hides it.
                if (data != null) {
                    if ((data as List<*>).isNotEmpty()) {
                        bv_lottery_notice.visibility = View.VISIBLE
                        val list = arrayListOf<LotteryNoticeBean>()
                        (data as List<LopperNewsBean>).forEach {
                            // Each winner becomes one banner line, e.g. name A and goods B give "A
                            // 免费抽中B", shown with the item's image.
                            list.add(LotteryNoticeBean("${it.name} 免费抽中${it.goodsname}", it.image))
                        }
                        bv_lottery_notice.setAdapter(LotteryNoticeAdapter(activity, list))
                    } else {
                        bv_lottery_notice.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        activity?.toast(message!!)
    }

    override fun onNetError(showToast: Boolean) {
        // Network errors stay silent unless the caller asks for a toast.
        if (showToast) {
            activity?.toast("请检查网络连接")
        }
    }

    companion object {
        fun newInstance(lotteryType: String): LotteryCommodityFragment {
            val fragment = LotteryCommodityFragment()
            val bundle = Bundle()
            bundle.putString("lotteryType", lotteryType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
