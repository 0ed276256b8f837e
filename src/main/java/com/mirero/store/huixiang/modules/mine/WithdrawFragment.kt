/*
 * Collects a withdrawal amount and a payout account and submits them through HXPresent. The values
 * packed by newInstance are copied into fields in initView, where type decides which input rows
 * are shown. When the submit button is tapped, type also picks the validation branch, and for
 * types 1 and 2 from picks between userWithdraw and storeWithdrawal. In bank card mode the default
 * card comes from the presenter's card list and can be replaced by one returned from
 * SelectBankCardActivity. Results come back through the HXContract.View callbacks: on success an
 * event is posted and the host activity is finished.
 */
package com.mirero.store.huixiang.modules.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.BankCardBean
import com.mirero.store.huixiang.event.WithdrawResultEvent
import com.mirero.store.huixiang.modules.seller.SelectBankCardActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import org.greenrobot.eventbus.EventBus

class WithdrawFragment : BaseFragment(), HXContract.View {

    /**
     * Created in beForInitView; every request uses a safe call, so nothing is sent while this is
     * still null.
     */
    private var present: HXPresent? = null

    /**
     * Used twice: initView uses it to choose the visible rows, and the submit handler uses it to
     * choose the validation branch.
     */
    private var type: Int = 0
    /**
     * Only read for types 1 and 2: 0 routes to userWithdraw and 1 routes to storeWithdrawal. Any
     * other value sends nothing.
     */
    private var from: Int = 0
    /**
     * Empty until a card is picked, either from the card list callback or from onActivityResult;
     * while empty, a type 0 submission is refused.
     */
    private var bankId: String = ""
    /**
     * Upper bound for the entered amount; if it is not positive, the fee preview is never updated.
     */
    private var money: Double = 0.0
    /**
     * Lower bound for the entered amount; an amount exactly equal to it passes.
     */
    private var limit: Double = 0.0
    /**
     * Multiplier for the fee preview; zero or negative hides the info row and turns the preview
     * off.
     */
    private var rate: Double = 0.0
    /**
     * Only affects the amount field's hint when it is positive.
     */
    private var multiple: Int = 0

    companion object {
        /**
         * Keys must match the ones read in initView; total is only displayed and is not kept in a
         * field.
         */
        fun newInstance(type: Int, total: Double, money: Double, limit: Double,
                        rate: Double, from: Int, multiple: Int): WithdrawFragment {
            val fragment = WithdrawFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putDouble("money", money)
            bundle.putDouble("limit", limit)
            bundle.putDouble("total", total)
            bundle.putDouble("rate", rate)
            bundle.putInt("from", from)
            bundle.putInt("multiple", multiple)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_withdraw
    }

    /**
     * Passes this fragment to the presenter as the contract View, so the responses are handled by
     * onSuccess, onFailed and onNetError below.
     */
    override fun beForInitView() {
        present = HXPresent(this)
    }

    /**
     * Needs non-null arguments and a created view, since both are dereferenced with !!; a fragment
     * not built through newInstance would crash here.
     */
    override fun initView() {
        type = arguments!!.getInt("type")
        from = arguments!!.getInt("from")
        money = arguments!!.getDouble("money")
        limit = arguments!!.getDouble("limit")
        rate = arguments!!.getDouble("rate")
        multiple = arguments!!.getInt("multiple")
        val total = arguments!!.getDouble("total")

        // 0: bank card, 1: Alipay, 2: WeChat
        when (type) {
            // Hides the free-text account rows and requests the saved cards; the card label and
            // bankId are filled in later, in onSuccess under GETBANKCARDLIST.
            0 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_account).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_account_name).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_bank_card).visibility = View.VISIBLE
                present?.getBankCardList()
            }
            // Reuses the same account rows that the other types hide, relabelling them and setting
            // hints for this channel.
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_account_name).text = "账户名"
                view!!.findViewById<EditText>(R.id.et_account_name).hint = "请输入支付宝账户名"
                view!!.findViewById<EditText>(R.id.et_account).hint = "请输入支付宝账号"
                view!!.findViewById<LinearLayout>(R.id.ll_account).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_account_name).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_bank_card).visibility = View.GONE
            }
            // Only the amount field stays visible, so this branch's submit checks look at the
            // amount alone; a type outside 0 to 2 keeps the layout defaults.
            2 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_account).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_account_name).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_bank_card).visibility = View.GONE
            }
        }
        // Plain Double.toString with a unit suffix; for example, 100 shows as "100.0元".
        view!!.findViewById<TextView>(R.id.tv_total_money).text = total.toString() + "元"
        view!!.findViewById<TextView>(R.id.tv_withdraw_money).text = money.toString() + "元"

        if (rate <= 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_withdraw_info).visibility = View.GONE
        }
        // Only the hint shows the multiple; for example, multiple 100 puts 100 into the prompt
        // text.
        if (multiple > 0) {
            view!!.findViewById<EditText>(R.id.et_withdraw_money).hint = "请输入" + multiple + "的整数倍"
        }
        // Runs last because the listeners read the fields assigned above.
        initEvent()
    }

    private fun initEvent() {
        view!!.findViewById<LinearLayout>(R.id.ll_bank_card).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Request code 1003 must match the check in onActivityResult, otherwise the picked
                // card is ignored.
                val intent = Intent(activity, SelectBankCardActivity::class.java)
                intent.putExtra("isWithdraw", true)
                startActivityForResult(intent, 1003)
            }
        })

        view!!.findViewById<EditText>(R.id.et_withdraw_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Recomputes the fee preview on every edit; for example, rate 0.5 and input 200 shows
            // "100.0元". Text that does not parse as a number leaves the previous preview in place.
            override fun afterTextChanged(s: Editable) {
                if (money > 0) {
                    if (rate > 0 && s.toString().toDoubleOrNull() != null) {
                        view!!.findViewById<TextView>(R.id.tv_rate_money).text = (s.toString()
                                .toDouble() * rate).toString() + "元"
                    }
                }
            }
        })

        view!!.findViewById<Button>(R.id.bt_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In every branch the checks run in a fixed order, and the first one that fails
                // shows a toast and returns, so no request is sent.
                when (type) {
                    0 -> {
                        if (bankId.isEmpty()) {
                            activity?.run {
                                Toast.makeText(activity, "请选择银行卡", Toast.LENGTH_SHORT).show()
                            }
                            return
                        }
                        if (view!!.findViewById<EditText>(R.id.et_withdraw_money).text.isEmpty()) {
                            activity?.run {
                                Toast.makeText(activity, "请输入提现金额", Toast.LENGTH_SHORT).show()
                            }
                            return
                        }

                        if ((view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString()
                                        .toDoubleOrNull() ?: 0.0) <= 0) {
                            activity?.run {
                                Toast.makeText(activity, "提现金额不能为0", Toast.LENGTH_SHORT).show()
                            }
                            return
                        }

                        // For example, with money 50 an input of 60 is refused, while 50 itself
                        // passes.
                        if (view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString()
                                        .toDouble() > money) {
                            activity?.run {
                                Toast.makeText(activity, "提现金额不能超出可提现金额", Toast.LENGTH_SHORT)
                                        .show()
                            }
                            return
                        }

                        // For example, with limit 10 an input of 5 is refused and 10 passes.
                        if (view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString()
                                        .toDouble() < limit) {
                            activity?.run {
                                Toast.makeText(activity, "提现金额不能低于" + limit + "元", Toast.LENGTH_SHORT)
                                        .show()
                            }
                            return
                        }

                        // Passes the raw amount text, the literal "3" and bankId, with empty
                        // strings for the two account fields.
                        present?.run {
                            storeWithdrawal(view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString(),
                                    "3", bankId, "", "")
                        }
                    }

                    1 -> {
                        // The account name and account are checked before any of the amount
                        // checks.
                        if (view!!.findViewById<EditText>(R.id.et_account_name).text.isEmpty()) {
                            activity?.run {
                                Toast.makeText(activity, "请输入支付宝账户名", Toast.LENGTH_SHORT).show()
                            }
                            return
                        }
                        if (view!!.findViewById<EditText>(R.id.et_account).text.isEmpty()) {
                            activity?.run {
                                Toast.makeText(activity, "请输入支付宝账号", Toast.LENGTH_SHORT).show()
                            }
                            return
                        }

                        if (view!!.findViewById<EditText>(R.id.et_withdraw_money).text.isEmpty()) {
                            activity?.run {
                                Toast.makeText(activity, "请输入提现金额", Toast.LENGTH_SHORT).show()
                            }
                            return
                        }

                        if ((view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString()
                                        .toDoubleOrNull() ?: 0.0) <= 0) {
                            activity?.run {
                                Toast.makeText(activity, "提现金额不能为0", Toast.LENGTH_SHORT).show()
                            }
                            return
                        }

                        if (view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString()
                                        .toDouble() > money) {
                            activity?.run {
                                Toast.makeText(activity, "提现金额不能超出可提现金额", Toast.LENGTH_SHORT)
                                        .show()
                            }
                            return
                        }

                        if (view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString()
                                        .toDouble() < limit) {
                            activity?.run {
                                Toast.makeText(activity, "提现金额不能低于" + limit + "元", Toast.LENGTH_SHORT)
                                        .show()
                            }
                            return
                        }

                        // The amount checks above match the ones in branches 0 and 2; only the
                        // request sent differs, depending on from.
                        when (from) {
                            0 -> {
                                present?.run {
                                    userWithdraw("alipay", view!!.findViewById<EditText>(R.id.et_account_name).text.toString(),
                                            view!!.findViewById<EditText>(R.id.et_account).text.toString(),
                                            view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString())
                                }
                            }
                            1 -> {
                                present?.run {
                                    // Argument order differs from userWithdraw: the account comes
                                    // before the account name here.
                                    storeWithdrawal(view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString(),
                                            "1", "", view!!.findViewById<EditText>(R.id.et_account).text.toString(),
                                            view!!.findViewById<EditText>(R.id.et_account_name).text.toString())
                                }
                            }
                        }

                    }

                    // No account fields are checked, because initView hides every account row for
                    // this type.
                    2 -> {
                        if (view!!.findViewById<EditText>(R.id.et_withdraw_money).text.isEmpty()) {
                            activity?.run {
                                Toast.makeText(activity, "请输入提现金额", Toast.LENGTH_SHORT).show()
                            }
                            return
                        }

                        if ((view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString()
                                        .toDoubleOrNull() ?: 0.0) <= 0) {
                            activity?.run {
                                Toast.makeText(activity, "提现金额不能为0", Toast.LENGTH_SHORT).show()
                            }
                            return
                        }

                        if (view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString()
                                        .toDouble() > money) {
                            activity?.run {
                                Toast.makeText(activity, "提现金额不能超出可提现金额", Toast.LENGTH_SHORT)
                                        .show()
                            }
                            return
                        }

                        if (view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString()
                                        .toDouble() < limit) {
                            activity?.run {
                                Toast.makeText(activity, "提现金额不能低于" + limit + "元", Toast.LENGTH_SHORT)
                                        .show()
                            }
                            return
                        }

                        // from 0 sends userWithdraw with empty account fields, and from 1 sends
                        // storeWithdrawal with the literal "2".
                        when (from) {
                            0 -> {
                                present?.run {
                                    userWithdraw("wechat", "", "", view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString())
                                }
                            }
                            1 -> {
                                present?.run {
                                    storeWithdrawal(view!!.findViewById<EditText>(R.id.et_withdraw_money).text.toString(),
                                            "2", "", "", "")
                                }
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * Shows the message as-is; the !! throws if the presenter reports a null message.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        activity?.run { Toast.makeText(activity, string!!, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Dispatches on the request flag; any flag not listed here is ignored.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETBANKCARDLIST -> {
                // Walks the whole list, and each card with selected == 1 overwrites the labels and
                // bankId, so the last such card wins. If no card is marked, bankId stays empty.
                data?.run {
                    for (bank in this as List<BankCardBean>) {
                        if (bank.selected == 1) {
                            view!!.findViewById<TextView>(R.id.tv_bank_name).text = bank.bank_name
                            view!!.findViewById<TextView>(R.id.tv_bank_card_number).text = bank.card
                            view!!.findViewById<TextView>(R.id.tv_bank_card_number).visibility = View.VISIBLE
                            bankId = bank.id
                        }
                    }
                }
            }

            // Both withdrawal flags are handled alike, but only when data is non-null. The event
            // lets other screens react, and then the host activity is finished, closing this
            // screen.
            HXContract.STOREWITHDRAWAL, HXContract.USERWITHDRAW -> {
                data?.run {
                    EventBus.getDefault().post(WithdrawResultEvent(true))
                    activity?.run { Toast.makeText(activity, "提现成功", Toast.LENGTH_SHORT).show() }
                    activity?.run { this.finish() }
                }
            }
        }
    }

    override fun onNetError(isNetError: Boolean) {
        // Only a network error raises a toast; other failures pass silently.
        if (isNetError) {
            activity?.run { Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * A card picked in SelectBankCardActivity replaces whatever the card list callback chose. The
     * cast throws if the result has no "bank" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val bank = data.getSerializableExtra("bank") as BankCardBean
                view!!.findViewById<TextView>(R.id.tv_bank_name).text = bank.bank_name
                view!!.findViewById<TextView>(R.id.tv_bank_card_number).text = bank.card
                view!!.findViewById<TextView>(R.id.tv_bank_card_number).visibility = View.VISIBLE
                bankId = bank.id
            }
        }
    }
}
