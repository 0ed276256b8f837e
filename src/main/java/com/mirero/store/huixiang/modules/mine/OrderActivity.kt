/*
 * Shows the user's orders as five tabbed pages in a ViewPager, each an OrderPagerFragment created
 * with a status code, and lets any page ask to dial the shop's phone. initView builds the pages
 * and wires a bottom sheet: a fragment calls onCallPhone, which fills in the number and expands
 * the sheet. Tapping the call row hides the sheet and, if the number is non-empty, requests
 * CALL_PHONE before starting ACTION_CALL. The current page's order list is reloaded in onResume
 * and whenever a page is selected. The fragments list is shared state indexed by pager position.
 */
package com.mirero.store.huixiang.modules.mine

import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : BaseActivity(), OrderPagerFragment.OnCallPhoneListener{


    // Null until initView runs, so every use goes through a safe call.
    private var phoneDialog:BottomSheetBehavior<View>? = null

    private var fragments = ArrayList<OrderPagerFragment>()

    // Indexed by pager position in getPageTitle, so it must hold at least as many entries as
    // fragments.
    private var pagerTitle = arrayListOf("全部", "待支付", "待发货", "待收货", "待评价")


    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "我的订单")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_order
    }



    override fun initView() {

        // BottomSheetBehavior.from throws if bs_phone_view is not a CoordinatorLayout child
        // carrying a bottom sheet behavior.
        phoneDialog = BottomSheetBehavior.from<View>(findViewById(R.id.bs_phone_view))
        //初始化fragment
        initFragment()
        //点击隐藏dialog控件
        bs_phone_view.setOnClickListener {
            phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        //点击拨号
        ll_call_phone.setOnClickListener {
            phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            val homePhone = tv_call_phone.text
            // The TextView text is a CharSequence; an empty number shows a toast instead of
            // requesting permission.
            if(homePhone.isNullOrEmpty()){
                //判断拨号信息是否存在
                val toast = Toast.makeText(this@OrderActivity,"店铺电话不存在",Toast.LENGTH_SHORT)
                toast.show()
            }else{
                //check 权限
                checkPermission()
            }

        }

    }


    /**
     * 检查拨号权限
     */
    private fun checkPermission(){
        // On denial nothing happens and the sheet stays hidden.
        AndPermission.with(this)
                .runtime()
                .permission(android.Manifest.permission.CALL_PHONE)
                .onGranted {
                    //拨号
                    val intent = Intent(Intent.ACTION_CALL)
                    // The number is read from the TextView when permission is granted, not when
                    // the row was tapped.
                    val data = Uri.parse("tel:${tv_call_phone.text}")
                    intent.data = data
                    startActivity(intent)

                }
                .onDenied {
                }.start()
    }


    /**
     * 初始化fragment
     */
    private fun initFragment(){
        // Clearing first keeps repeated calls from appending a second set of pages.
        fragments.clear()
        // The status code differs from the position: position 2 ("待发货") passes 7, and positions 3
        // and 4 pass 2 and 3.
        fragments.add(OrderPagerFragment.newInstance(0))
        fragments.add(OrderPagerFragment.newInstance(1))
        fragments.add(OrderPagerFragment.newInstance(7))
        fragments.add(OrderPagerFragment.newInstance(2))
        fragments.add(OrderPagerFragment.newInstance(3))
        keepRestoredPages(R.id.vp_order_page, fragments)
        //=====================初始化FragmentAdapter==============
        vp_order_page.adapter = object :FragmentPagerAdapter(supportFragmentManager){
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
        // Tab labels come from the adapter's getPageTitle.
        tl_order_type.setupWithViewPager(vp_order_page)
        //====================根据传入的type定位页面=========================
        vp_order_page.currentItem = intent.getIntExtra("type",0)
        //===================标记当前页为首次显示================================
        fragments[vp_order_page.currentItem].setIsFirstShow(true)
        //===================监听viewpager选择的位置========================
        vp_order_page.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The starting page is set before this listener is added, so it gets no
                // onPageSelected; onResume loads it instead.
                setOrderPagerRefresh(position)
            }

        })
        //===============设置拨打电话接口回掉========================
        for (orderPagerFragment in fragments) {
            // Every page reports call requests back to this activity.
            orderPagerFragment.setOnCallPhoneListener(this)
        }
    }

    override fun onCallPhone(phone:String) {
        //显示拨号弹窗
            tv_call_phone.text = phone
            // The number is written before expanding, so the sheet never shows a stale one.
            phoneDialog?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onResume() {
        super.onResume()
        //刷新当前页订单
        val curPager = vp_order_page.currentItem
        setOrderPagerRefresh(curPager)

    }


    // The position indexes fragments directly and must lie within 0 to fragments.size - 1.
    private fun setOrderPagerRefresh(position:Int){
        fragments[position].getOrderList(true)

    }
}
