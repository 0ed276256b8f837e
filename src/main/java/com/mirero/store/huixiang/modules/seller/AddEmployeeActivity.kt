/*
 * Collects an employee's phone number, checks it, and asks HXPresent to add that employee. The
 * presenter is created in beForSetContentView, and the submit listener set up in initView calls
 * addEmployee only after the number is non-empty and passes RegularUtil.isChinaPhoneLegal. The
 * presenter reports back through onSuccess, onFailed or onNetError; only an ADDEMPLOYEE success
 * with non-null data sets RESULT_OK and closes the screen.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.RegularUtil

class AddEmployeeActivity: BaseActivity(), HXContract.View {
    override fun getTitleType(): PublicTitleData = PublicTitleData(1, "添加员工")

    private var present: HXPresent? = null
    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {

        findViewById<Button>(R.id.bt_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //入参检测
                if(findViewById<EditText>(R.id.et_user_phone).text.length == 0) {
                    Toast.makeText(this@AddEmployeeActivity, "请输入员工手机号", Toast.LENGTH_SHORT).show()
                    return
                }
                if(!RegularUtil.isChinaPhoneLegal(findViewById<EditText>(R.id.et_user_phone).text.toString())) {
                    Toast.makeText(this@AddEmployeeActivity, "员工手机号不正确", Toast.LENGTH_SHORT).show()
                    return
                }

                // If present is still null, the safe call drops the request without any message.
                present?.addEmployee(findViewById<EditText>(R.id.et_user_phone).text.toString())//添加员工
            }
        })

    }

    /**
     * Null data on an ADDEMPLOYEE flag keeps the screen open and shows nothing.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        flag?.let {
            when(flag) {
                HXContract.ADDEMPLOYEE -> {
                    data?.let {
                        // the result is expected to be a String
                        it as String
                        Toast.makeText(this, "员工添加成功", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                else -> {}
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * Stays silent when netFlag is false.
     */
    override fun onNetError(netFlag: Boolean) {
        if(netFlag) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLayoutResource(): Int = R.layout.activity_add_employee
}
