/*
 * Loads the store's profile through the presenter, fills the form with it and saves edits back. A
 * save starts in checkStoreData, which requires four fields. If a new logo was picked, it uploads
 * the logo and saves once the upload listener returns the remote path; otherwise it saves at once
 * with an empty logo path. The picked image, map address and coordinates arrive in
 * onActivityResult and stay in fields until the next save. storeData, set by the GETSTOREDATA
 * callback, gates the bank card row and supplies fallback coordinates.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast

import com.melbera.lib.commonutils.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.StoreDataBean
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.utils.UpLoadImageUtil

import kotlinx.android.synthetic.main.activity_store_center_info.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 店铺信息管理
 */
class StoreCenterInfoActivity : BaseActivity(), HXContract.View {

    /**
     * Holds the local compressed path of the newly picked image. While it is empty, a save skips
     * the upload and sends an empty logo path.
     */
    private var logo = ""
    private var present: HXPresent? = null
    private var loadingDialog: LoadingDialog? = null
    private var storeData: StoreDataBean? = null
    /**
     * Holds the coordinates from the map picker. 0.0 means none were picked, and upLoadStoreData
     * then falls back to the loaded storeData values.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var uploadTask: UpLoadImageUtil? = null

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(3, "店铺信息管理", "保存", 0, "#FE605F")
    }

    /**
     * initView passes present into UpLoadImageUtil and calls getStoreData on it, so present must
     * already exist when initView runs.
     */
    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        loadingDialog = LoadingDialog(this)
        // This must come before initEvent, which registers the upload listener through
        // uploadTask?; if uploadTask were still null, that registration would be silently skipped.
        uploadTask = UpLoadImageUtil(this, present)

        present?.getStoreData()

        initEvent()

    }

    private fun initEvent() {
        // Only one image can be chosen and compression is on, so onActivityResult for 1001 reads
        // selectList[0].compressPath.
        iv_store_logo.setOnClickListener {
            //设置头像
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .imageSpanCount(3)// 每行显示个数
                    .selectionMode(2)// 多选 or 单选
                    .maxSelectNum(1)// 最大图片选择数量
                    .isCamera(true)
                    .cropWH(100, 100)
                    .compress(true)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(false)
                    .forResult(1001)
        }

        ll_public_right.setOnClickListener {
            checkStoreData()
        }

        //银行卡列表
        ll_bank_card.setOnClickListener {
            // storeData stays null until GETSTOREDATA succeeds, so taps before that only show a
            // toast.
            if (storeData == null) {
                Toast.makeText(this@StoreCenterInfoActivity, "网络异常，请重试", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // With at least one card the list screen opens. With none, the add screen opens for
            // result 1002, and its RESULT_OK runs checkStoreData again.
            if (storeData!!.bank_card_total > 0) {
                startActivity<SelectBankCardActivity>()
            } else {
                startActivityForResult<AddBankCardActivity>(1002)
            }

        }

        ll_address_select.setOnClickListener {
            startActivityForResult<MapAddressActivity>(9001)
        }

        // The dialog is closed on either outcome. On success the save uses netPath of the first
        // image of the first group, which is the single LOGO group built in checkStoreData. On
        // failure nothing is saved and logo keeps its value, so the next save uploads again.
        uploadTask?.setOnUploadImageResultListener { isSuccess, resultImages ->
            closeProgressDialog()
            if (isSuccess) {
                upLoadStoreData(resultImages[0].imageList[0].netPath)
            }
        }
    }


    //检查输入数据并提交
    private fun checkStoreData() {
        // The checks stop at the first empty field, each with its own toast. The description and
        // the coordinates are not required.
        if (et_store_name.text.isEmpty()) {
            Toast.makeText(this@StoreCenterInfoActivity, "请输入店铺名称", Toast.LENGTH_SHORT).show()
            return
        }

        if (et_user_name.text.isEmpty()) {
            Toast.makeText(this@StoreCenterInfoActivity, "请输入法人姓名", Toast.LENGTH_SHORT).show()
            return
        }

        if (et_user_phone.text.isEmpty()) {
            Toast.makeText(this@StoreCenterInfoActivity, "请输入联系电话", Toast.LENGTH_SHORT).show()
            return
        }

        if (tv_address_detail.text.isEmpty()) {
            Toast.makeText(this@StoreCenterInfoActivity, "请输入详细地址", Toast.LENGTH_SHORT).show()
            return
        }

        // The dialog opens after start and is closed only by the upload listener.
        if (logo.isNotEmpty()) {
            //上传Logo
            val images = ArrayList<UpLoadImageData>()
            val list = ArrayList<UpLoadImageList>()
            list.add(UpLoadImageList(logo))
            images.add(UpLoadImageData(list, 1, "LOGO"))
            uploadTask?.addImagesToSources(images)
            uploadTask?.start()
            showProgressDialog()
        } else {
            upLoadStoreData("")
        }
    }

    /**
     * Example: if the map was never used, latitude is 0.0 and storeData?.latitude is sent as a
     * string; after picking 31.2 on the map, "31.2" is sent instead.
     */
    private fun upLoadStoreData(logoPath: String) {
        present?.updateStoreData(
                et_store_name.text.toString(),
                et_user_name.text.toString(),
                et_user_phone.text.toString(),
                tv_address_detail.text.toString(),
                logoPath,
                et_store_details.text.toString(),
                if (latitude == 0.0) storeData?.latitude.toString() else latitude.toString(),
                if (longitude == 0.0) storeData?.longitude.toString() else longitude.toString()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the fields keep their earlier values.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1001 -> {
                    //选择图片结果
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // The image is only shown and remembered here; it is uploaded at the next
                    // save.
                    logo = selectList[0].compressPath
                    GlideImageLoader().displayImage(this, selectList[0].compressPath, iv_store_logo)
                }
                1002 -> {
                    // After a card is added, the current form is checked and resubmitted.
                    checkStoreData()
                }
                9001 -> {
                    // If the result has no coordinates, getDoubleExtra gives 0.0, and
                    // upLoadStoreData falls back to the stored values.
                    if (data != null) {
                        tv_address_detail.text = data.getStringExtra("address")
                        latitude = data.getDoubleExtra("latitude", 0.0)
                        longitude = data.getDoubleExtra("longitude", 0.0)
                    }
                }
            }
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        flag?.run {
            when (this) {
                HXContract.GETSTOREDATA -> {
                    if (data != null) {
                        storeData = data as StoreDataBean
                        GlideImageLoader().displayStoreHeadImage(this@StoreCenterInfoActivity,
                                storeData!!.logo, iv_store_logo)
                        GlideImageLoader().displayImage(this@StoreCenterInfoActivity, storeData!!.license, iv_store_license)
                        tv_sale_type.text = storeData!!.sale_type_name
                        tv_address_detail.text = storeData!!.address
                        et_store_name.setText(storeData!!.name)
                        et_user_name.setText(storeData!!.corp_contact)
                        et_user_phone.setText(storeData!!.corp_phone)
                        et_store_details.setText(storeData!!.description)
                        // The hint is visible only while the store has no bank cards.
                        tv_bank_card.visibility = if (storeData!!.bank_card_total > 0) View.GONE else View.VISIBLE
                    }
                }
                HXContract.UPDATESTOREDATA -> {
                    Toast.makeText(this@StoreCenterInfoActivity, "修改成功", Toast.LENGTH_SHORT).show()
                    // The store data is loaded again, so a card just added counts in the bank card
                    // row. The caller is marked as updated, but this screen stays open.
                    present?.getStoreData()
                    setResult(RESULT_OK)
                }
                else -> {
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this@StoreCenterInfoActivity, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        // Only a true flag is reported; false shows nothing.
        if (isNetError) {
            Toast.makeText(this@StoreCenterInfoActivity, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showProgressDialog() {
        loadingDialog?.showLoading("上传中...")
    }

    private fun closeProgressDialog() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // uploadTask is created by this activity in initView and is stopped with it.
        uploadTask?.stop()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_store_center_info
    }
}
