/*
 * Builds the add-coupon screen as three tabbed DiscountEditFragment pages that share one bottom
 * sheet for picking dates. A fragment calls onTimeClick with its type, which records the page
 * index and expands the sheet. The two date pickers keep the start and end text views filled in
 * year-month-day form. The add button copies both strings into the fragment at the recorded index
 * and hides the sheet. Every page gets the same storeId from the intent.
 */
package com.mirero.store.huixiang.modules.seller

import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity

import java.util.Calendar

class DiscountEditActivity: BaseActivity(), DiscountEditFragment.OnTimeSelectListener {
    private var timeBottomSheet: BottomSheetBehavior<View>? = null
    /**
     * Index into fragments of the page that asked for dates. It works because each fragment is
     * created with type 0, 1 or 2 at that same list position.
     */
    private var timeSelectType = 0
    private var fragments: ArrayList<DiscountEditFragment> = ArrayList()
    /**
     * Tab titles in the same order as the fragments list; getPageTitle reads them by position.
     */
    private var pagerTitle: ArrayList<String> = arrayListOf("全店商品", "专区商品", "指定商品")

    override fun getTitleType(): PublicTitleData
            = PublicTitleData(1, "添加优惠券")

    override fun initView() {
        timeBottomSheet = BottomSheetBehavior.from(findViewById(R.id.bs_time_view))
        initFragment()
        initEvent()
    }

    private fun initFragment(){
        // Passed unchanged to all three pages, so a missing extra reaches each page as null.
        val storeId = intent!!.getStringExtra("storeId")
        fragments.clear()
        fragments.add(DiscountEditFragment.newInstance(0,storeId))
        fragments.add(DiscountEditFragment.newInstance(1,storeId))
        fragments.add(DiscountEditFragment.newInstance(2,storeId))
        // Listeners are attached afterwards, so they go to whatever instances the list holds after
        // this call.
        keepRestoredPages(R.id.vp_discount_page, fragments)
        for (fragment in fragments){
            fragment.setOnTimeSelectListener(this)
        }
        findViewById<ViewPager>(R.id.vp_discount_page).adapter = object : FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(index: Int): Fragment = fragments[index]

            override fun getCount(): Int = fragments.size

            override fun getPageTitle(position: Int): String = pagerTitle[position]
        }
        findViewById<TabLayout>(R.id.tl_discount_type).setupWithViewPager(findViewById(R.id.vp_discount_page))
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.iv_time_close).setOnClickListener {
            timeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<View>(R.id.v_empty_time).setOnClickListener {
            timeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<Button>(R.id.bt_time_add).setOnClickListener {
            // Sends the text shown in the two views, not the pickers' state, so the button passes
            // today's date for both until a picker is changed.
            val fragment = fragments[timeSelectType]
            fragment.setStartAndFinishTime(findViewById<TextView>(R.id.tv_start_time).text.toString(),
                    findViewById<TextView>(R.id.tv_end_time).text.toString())
            timeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Calendar months are zero-based, which is why the formatters add one before printing.
        val startYear = Calendar.getInstance().get(Calendar.YEAR)
        val startMonth = Calendar.getInstance().get(Calendar.MONTH)
        val startDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Fills both text views before any picker fires, so they start with today's date.
        initStartDate(startYear, startMonth, startDay)
        initEndDate(startYear, startMonth, startDay)
        // Each date change rewrites only the start text; dp_end does the same for the end text.
        findViewById<DatePicker>(R.id.dp_start).init(startYear, startMonth, startDay)
        { _, year, monthOfYear, dayOfMonth ->
            initStartDate(year, monthOfYear, dayOfMonth)
        }
        findViewById<DatePicker>(R.id.dp_end).init(startYear, startMonth, startDay)
        { _, year, monthOfYear, dayOfMonth ->
            initEndDate(year, monthOfYear, dayOfMonth)
        }
    }

    private fun initStartDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val date = StringBuilder()
        // Month and day are padded to two digits: monthOfYear 2 becomes "03", day 5 becomes "05",
        // and day 11 stays "11".
        date.append(year).append("-").append(if (monthOfYear + 1 < 10) "0" + (monthOfYear + 1) else monthOfYear + 1).append("-").append(if (dayOfMonth < 10) "0" + dayOfMonth else dayOfMonth)
        findViewById<TextView>(R.id.tv_start_time).text = date.toString()
    }

    /**
     * Same format as initStartDate, written to the end-time view.
     */
    private fun initEndDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val date = StringBuilder()
        date.append(year).append("-").append(if (monthOfYear + 1 < 10) "0" + (monthOfYear + 1) else monthOfYear + 1).append("-").append(if (dayOfMonth < 10) "0" + dayOfMonth else dayOfMonth)
        findViewById<TextView>(R.id.tv_end_time).text = date.toString()
    }

    /**
     * The type selects which page receives the dates when the add button is pressed.
     */
    override fun onTimeClick(type: Int) {
        timeSelectType = type
        timeBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun getLayoutResource(): Int = R.layout.activity_discount_edit
}
