/*
 * Shows the user's bank cards in a swipeable list where each card can be added, edited, deleted or
 * picked, with every server call going through HXPresent and every reply coming back into
 * onSuccess, sorted by its flag. The list loads in initView and reloads after an add or edit
 * screen returns OK, after a delete, and after a pick made outside withdrawal. When the screen is
 * opened with isWithdraw true, a confirmed pick returns that card to the caller and closes the
 * screen. selectPosition carries the tapped row from the click to the later SELECTBANKCARD reply.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.SelectBankAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.BankCardBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.SwipeItemLayout

import kotlinx.android.synthetic.main.activity_select_bank_card.*
import org.jetbrains.anko.startActivityForResult

/**
 * Describe:选择银行卡页面
 */
class SelectBankCardActivity : BaseActivity(), HXContract.View {

    /**
     * Created in beForSetContentView, so it exists before initView and initEvent use it.
     */
    private var present: HXPresent? = null
    private lateinit var mAdapter: SelectBankAdapter //列表适配器

    private var isWithdraw = false //是否提现页面跳转
    /**
     * Set on a row tap and read only when the SELECTBANKCARD reply arrives, as an index into
     * mAdapter.data at that moment.
     */
    private var selectPosition = 0

    override fun getLayoutResource(): Int {
        return R.layout.activity_select_bank_card
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(3, "选择银行卡", "添加")
    }

    /**
     * Describe:在setContentView前调用的方法
     */
    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    /**
     * Describe:初始化布局ui
     */
    override fun initView() {
        // Defaults to false, so a caller that omits the extra gets a list reload after a pick, not
        // a returned card.
        isWithdraw = intent.getBooleanExtra("isWithdraw", false)

        mAdapter = SelectBankAdapter()
        rcy_bank_list.layoutManager = LinearLayoutManager(this)
        rcy_bank_list.adapter = mAdapter
        // The anonymous subclass overrides nothing; registering it lets SwipeItemLayout's listener
        // handle swipe gestures on the rows.
        rcy_bank_list.addOnItemTouchListener(object : SwipeItemLayout.OnSwipeItemTouchListener(this) {
        })

        // The adapter stays empty until the GETBANKCARDLIST reply fills it.
        present?.getBankCardList()

        initEvent()
    }

    /**
     * 初始化事件
     */
    private fun initEvent() {
        // The title's right-hand area opens the add screen with request 1002, the same code
        // editing uses, so onActivityResult treats both alike.
        findViewById<LinearLayout>(R.id.ll_public_right).setOnClickListener {
            startActivityForResult<AddBankCardActivity>(1002)
        }

        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.ll_bank_view -> {
                        selectPosition = position
                        // Only the card id goes to the server; the card object is read back
                        // through selectPosition once the server confirms.
                        present?.selectBankCard(mAdapter.data[position].id)
                    }
                    R.id.tv_del_address -> present?.deleteBankCard(mAdapter.data[position].id)
                    // The whole BankCardBean is passed as "card", unlike delete and select, which
                    // send only its id.
                    R.id.tv_edit_address -> startActivityForResult<AddBankCardActivity>(1002, Pair("card", mAdapter.data[position]))
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1002 is shared by adding and editing a card, so
        // both reload the list only when they return OK. A cancelled screen leaves the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            present?.getBankCardList()
        }
    }

    /**
     * Describe:数据请求成功回调[flag]接口标识；[data]返回数据，可直接转化为bean
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETBANKCARDLIST -> {
                if (data != null) {
                    // Unchecked cast; setNewData replaces the whole list, while a null payload
                    // leaves the old list on screen.
                    mAdapter.setNewData(data as MutableList<BankCardBean>)
                }
            }
            HXContract.DELETEBANKCARD -> {
                if (data != null) {
                    // The cast result is not used; a payload that is not a String throws
                    // ClassCastException here before the reload.
                    data as String
                    present?.getBankCardList()
                }
            }
            HXContract.SELECTBANKCARD -> {
                if (data != null) {
                    data as String
                    if (isWithdraw) {//是提现页面直接拿走数据结束页面
                        val intent = Intent()
                        // For example, tapping the third row sets selectPosition to 2, and this
                        // returns mAdapter.data[2] under "bank".
                        intent.putExtra("bank", mAdapter.data[selectPosition])
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        present?.getBankCardList()
                    }
                }
            }
        }
    }

    /**
     * Describe:数据请求失败回调[string]失败提示信息
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The !! throws NullPointerException if a failure is reported with a null message.
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * Describe:网络连接失败回调，[isShowTips]为true时弹出提示
     */
    override fun onNetError(isShowTips: Boolean) {
        if (isShowTips) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }
}
