/*
 * Shows the user's delivery addresses in a swipe-refreshable list and lets them add, edit, delete
 * or set a default address. Every request goes through the HXPresent instance, and results come
 * back to onSuccess, which branches on the flag to tell requests apart. Setting a default or
 * deleting does not change the list locally; both reload the whole list. Adding or editing opens
 * AddressUpdateActivity with request code 3001, and an OK result reloads the list. The refresh
 * spinner turns on with each list request and turns off on a list result, a failure or a network
 * error.
 */
package com.mirero.store.huixiang.modules.mine

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.MyAddressAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.MyAddressBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import kotlinx.android.synthetic.main.activity_my_address.*

import org.jetbrains.anko.startActivityForResult

class MyAddressActivity : BaseActivity(), HXContract.View {

    /**
     * Every call uses a safe call, so if this is null, requests are skipped without error.
     */
    private var present: HXPresent? = null
    private lateinit var mAdapter: MyAddressAdapter
    /**
     * Read once in initView and sent with every set-default and delete request.
     */
    private var cityId = ""

    override fun getTitleType() = PublicTitleData(3, "收货地址", "新增地址", 0, "#FE605F")

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        cityId = SharedPreferencesUtil.getCommonString(this, "city_id")
        mAdapter = MyAddressAdapter()
        rcy_address_list.layoutManager = LinearLayoutManager(this)
        rcy_address_list.adapter = mAdapter
        getMyAddress()
        initEvent()
    }

    private fun initEvent() {
        ll_public_right.setOnClickListener {
            // With no extras, the editor opens for a new address; 3001 is the code that
            // onActivityResult checks.
            startActivityForResult<AddressUpdateActivity>(3001)
        }
        swipe_refresh_layout.setOnRefreshListener {
            getMyAddress()
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.ll_set_default -> {//设置默认地址
                    // A request goes out only when isdefaul equals "0"; tapping an item with any
                    // other value does nothing.
                    if (mAdapter.data[position].isdefaul == "0") {
                        present?.setAddressToDefault(cityId, mAdapter.data[position].id)
                    }
                }
                R.id.ll_address_edit -> {//编辑收货地址
                    // The edit path uses the same request code as the add path, so saving from
                    // either one triggers a reload.
                    startActivityForResult<AddressUpdateActivity>(3001,
                            "address" to mAdapter.data[position])
                }
                R.id.ll_address_delete -> {//删除收货地址
                    present?.deleteAddress(mAdapter.data[position].id, cityId)
                }
            }
        }
    }

    private fun getMyAddress() {
        present?.getAddressList("", false)
        // The spinner is also set on a pull-to-refresh, so each reload looks the same whether the
        // user or the code started it.
        swipe_refresh_layout.isRefreshing = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both checks are needed: a cancelled editor, or any other request code, leaves the list
        // as it is.
        if (resultCode == RESULT_OK && requestCode == 3001) {
            getMyAddress()
        }
    }

    override fun getLayoutResource() = R.layout.activity_my_address

    override fun onSuccess(flag: String?, data: Any?) {
        when(flag) {
            HXContract.GETADDRESSLIST -> {//收货地址
                // The spinner is cleared before the null check, so a null result still stops it.
                swipe_refresh_layout.isRefreshing = false
                if (data == null) return
                val addressList = data as MutableList<MyAddressBean>
                // setNewData replaces the whole adapter list rather than merging into it.
                mAdapter.setNewData(addressList)
            }
            HXContract.SETADDRESSTODEFAULT -> {//设置默认地址
                if (data == null) return
                getMyAddress()
            }
            HXContract.DELETEADDRESS -> {//删除收货地址
                if (data == null) return
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                getMyAddress()
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        // This handles failures for every flag, including set-default and delete.
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isError: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        // The spinner stops either way, but the toast appears only when isError is true.
        if (isError) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }
}
