/*
 * Lets a seller add a new bank card or edit an existing one on a single form. When the launching
 * intent carries a BankCardBean under "card", initView fills the four fields from it, and submit
 * sends an update keyed by that card's id; otherwise submit sends an add. Requests go through the
 * HXPresent built in beForSetContentView, which answers through the HXContract.View callbacks
 * below. A success callback tagged with the matching flag sets RESULT_OK and closes the screen,
 * while failures and network errors only show a toast.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.BankCardBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.RegularUtil

class AddBankCardActivity: BaseActivity(), HXContract.View {

    /**
     * Card being edited, or null in add mode; whether it is set decides the title, the prefilled
     * fields and whether submit updates or adds.
     */
    private var bankCardData: BankCardBean? = null

    /**
     * Title type 1 with edit or add text, chosen from bankCardData at the moment of the call, so
     * it shows the edit text only when called after initView has set the field.
     */
    override fun getTitleType(): PublicTitleData = if(bankCardData != null) PublicTitleData(1, "修改银行卡") else PublicTitleData(1, "添加银行卡")

    /**
     * Presenter that performs the network calls; it stays null until beForSetContentView, and the
     * safe calls on it skip the request while it is null.
     */
    private var present: HXPresent? = null

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // The extra is read and cast only when the first read is non-null, so a missing "card"
        // extra keeps add mode; an extra of another type would fail the cast.
        intent.getSerializableExtra("card")?.let {
            run {
                bankCardData = intent.getSerializableExtra("card") as BankCardBean
            }
        }
        if(bankCardData != null) {
            (findViewById<EditText>(R.id.et_bank_card)).setText(bankCardData?.card)
            (findViewById<EditText>(R.id.et_user_name)).setText(bankCardData?.cardholder)
            (findViewById<EditText>(R.id.et_user_phone)).setText(bankCardData?.phone)
            (findViewById<EditText>(R.id.et_open_bank)).setText(bankCardData?.bank_name)
        }

        // Checks run in field order and stop at the first failure with a single toast, so the
        // presenter is called only when all four fields are filled and the phone passes
        // RegularUtil.isChinaPhoneLegal.
        findViewById<Button>(R.id.bt_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //入参检测
                if(findViewById<EditText>(R.id.et_bank_card).text.length == 0) {
                    Toast.makeText(this@AddBankCardActivity, "请输入银行卡号", Toast.LENGTH_SHORT).show()
                    return
                }
                if(findViewById<EditText>(R.id.et_user_name).text.length == 0) {
                    Toast.makeText(this@AddBankCardActivity, "请输入持卡人姓名", Toast.LENGTH_SHORT).show()
                    return
                }
                if(findViewById<EditText>(R.id.et_user_phone).text.length == 0) {
                    Toast.makeText(this@AddBankCardActivity, "请输入银行预留手机号", Toast.LENGTH_SHORT).show()
                    return
                }
                if(!RegularUtil.isChinaPhoneLegal(findViewById<EditText>(R.id.et_user_phone).text.toString())) {
                    Toast.makeText(this@AddBankCardActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show()
                    return
                }
                if(findViewById<EditText>(R.id.et_open_bank).text.length == 0) {
                    Toast.makeText(this@AddBankCardActivity, "请输入开户行名称", Toast.LENGTH_SHORT).show()
                    return
                }

                if(bankCardData != null) {  //更新银行卡
                    // Update passes the original card's id and its selected value turned into a
                    // string, so the form cannot change which card is selected; the remaining
                    // arguments go in the order bank name, card number, holder, phone.
                    bankCardData?.let { present?.updateBankCard(it.id, findViewById<EditText>(R.id.et_open_bank).text.toString(), findViewById<EditText>(R.id.et_bank_card).text.toString(), findViewById<EditText>(R.id.et_user_name).text.toString(), findViewById<EditText>(R.id.et_user_phone).text.toString(), it.selected.toString()) }
                }else { //添加银行卡
                    present?.addBankCard(findViewById<EditText>(R.id.et_open_bank).text.toString(), findViewById<EditText>(R.id.et_bank_card).text.toString(), findViewById<EditText>(R.id.et_user_name).text.toString(), findViewById<EditText>(R.id.et_user_phone).text.toString())
                }
            }
        })

    }

    /**
     * Dispatches on the flag the presenter reports; flags other than add and update are ignored,
     * and null data leaves the screen open with no toast.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        flag?.let {
            when(flag) {
                HXContract.ADDBANKCARD -> {
                    data?.let {
                        // the result is expected to be a String
                        it as String
                        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()
                        // RESULT_OK is set before finish so the launching screen receives it when
                        // this one closes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                HXContract.UPDATEBANKCARD -> {
                    data?.let {
                        // the result is expected to be a String
                        it as String
                        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Shows the failure message as given; the message is asserted non-null.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only shows the connectivity toast when netFlag is true; false is silent.
     */
    override fun onNetError(netFlag: Boolean) {
        if(netFlag) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLayoutResource(): Int = R.layout.activity_add_bank_card
}
