/*
 * Lets the user create a new delivery address or edit an existing one, submits it through
 * HXPresent and closes with RESULT_OK on success. When the launching intent carries an address,
 * the form is prefilled and the address id is kept, which later routes the save to updateMyAddress
 * instead of addAddress. The area picker is a bottom sheet whose list is fetched on the first tap
 * of the city row; the presenter answers through onSuccess with the GETADDRESSAREA flag, which
 * stores the areas and opens the sheet. The city id from shared preferences, the chosen area id
 * and the form fields are checked in checkAddressInfo before any request is sent.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.Toast

import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.MyAddressBean
import com.mirero.store.huixiang.bean.MyCityAreaBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.RegularUtil
import kotlinx.android.synthetic.main.activity_address_update.*

class AddressUpdateActivity : BaseActivity(), HXContract.View {

    override fun getTitleType(): PublicTitleData {
        // The title only says whether an "address" extra is present; it does not check the extra's
        // contents.
        return if (intent != null && intent.hasExtra("address")) {
            PublicTitleData(1, "编辑地址")
        } else PublicTitleData(1, "新增地址")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_address_update
    }


    override fun beForSetContentView() {
        // Created before the content view, so the presenter exists before initView wires any click
        // listener that calls it.
        present = HXPresent(this)

    }

    private var present: HXPresent? = null

    private var areaList = arrayListOf<MyCityAreaBean>()
    private var cityId = ""
    private var areaId = ""
    private var addressId = ""

    override fun initView() {
        cityId = SharedPreferencesUtil.getCommonString(this, "city_id")
        if (intent.extras != null) {
            // an existing address is passed in when editing
            val address = intent.getSerializableExtra("address") as MyAddressBean

            // A non-empty addressId is what later makes checkAddressInfo send an update instead of
            // an add.
            addressId = address.id
            areaId = address.areaid
            tv_city_area.text = address.areaname
            et_user_name.setText(address.name)
            et_user_phone.setText(address.mobile)
            et_address_detail.setText(address.address)
            // A stored flag of "1" selects rb_default_1; any other value selects rb_default_2,
            // which saves back as "0".
            rg_address_default.check(if (address.isdefaul == "1") R.id.rb_default_1 else R.id.rb_default_2)

        }
        // Must be set before initEvent, because the listeners below change this sheet's state.
        areaBottomSheet = BottomSheetBehavior.from(bs_looper_view)
        initEvent()
    }

    private var areaBottomSheet: BottomSheetBehavior<View>? = null
    private fun initEvent() {

        bt_ok.setOnClickListener {
            // The picker position is used directly as an index into areaList, which holds because
            // showCityAreaList builds the picker items in the same order.
            areaId = areaList[lv_list.selectedItem].id
            tv_city_area.text = areaList[lv_list.selectedItem].name
            areaBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        iv_lopper_close.setOnClickListener {
            areaBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        view_open_empty.setOnClickListener {
            areaBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        ll_city.setOnClickListener {
            // The areas are requested only while the list is empty; the sheet then opens from
            // onSuccess once the response arrives, not here.
            if (areaList.isEmpty()) {
                present?.getAddressArea(cityId)
            } else {
                showCityAreaList()
            }
        }
        bt_save.setOnClickListener {
            checkAddressInfo()
        }
    }

    // The checks run in a fixed order, and the first failure shows its toast and stops, so at most
    // one message appears per tap.
    private fun checkAddressInfo() {
        val userName = et_user_name.text
        if (userName.isEmpty()) {
            Toast.makeText(this, "请输入收件人姓名", Toast.LENGTH_SHORT).show()
            return
        }
        val userTel = et_user_phone.text

        if (userTel.isEmpty()) {
            Toast.makeText(this, "请输入收件人联系电话", Toast.LENGTH_SHORT).show()
            return
        }
        if (!RegularUtil.isChinaPhoneLegal(et_user_phone.text.toString())) {
            Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show()
            return
        }

        if (areaId.isEmpty()) {
            Toast.makeText(this, "请选择市区", Toast.LENGTH_SHORT).show()
            return
        }
        val userAddress = et_address_detail.text

        if (userAddress.isEmpty()) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show()
            return
        }
        // The default radio button is sent as "1" or "0" in both branches.
        if (addressId.isNotEmpty()) {
            present?.updateMyAddress(
                    addressId,
                    cityId,
                    areaId,
                    et_user_name.text.toString(),
                    et_user_phone.text.toString(),
                    et_address_detail.text.toString(),
                    if (rb_default_1.isChecked) {
                        "1"
                    } else "0"

            )
        } else
            present?.addAddress(
                    cityId,
                    areaId,
                    et_user_name.text.toString(),
                    et_user_phone.text.toString(),
                    et_address_detail.text.toString(),
                    if (rb_default_1.isChecked) {
                        "1"
                    } else "0"
            )
    }

    private fun showCityAreaList() {
        val dataList = arrayListOf<String>()
        for (area in areaList) {
            dataList.add(area.name)
        }
        lv_list.apply {
            setItems(dataList)
        }

        areaBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED

    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETADDRESSAREA -> {
                data?.let {
                    areaList.clear()
                    // Replaces the list rather than appending, so a repeated response cannot
                    // duplicate areas.
                    areaList.addAll(it as List<MyCityAreaBean>)
                    showCityAreaList()
                }
            }
            HXContract.ADDADDRESS -> {
                // A null payload is ignored, leaving the screen open with no toast.
                data?.let {
                    Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                }
            }
            HXContract.UPDATEMYADDRESS -> {

                data?.let {
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The message is force-unwrapped, so a null message throws instead of showing a toast.
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        // Nothing is shown when the flag is false.
        if (isNetError) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }
}
