/*
 * Screen where a seller creates a discount activity from a name, discount rate, remark, date
 * range, usage condition and one image. The date range is picked in a bottom sheet, the condition
 * on another screen, and the image from the gallery. Those choices are kept in linkId, startTime,
 * finishTime and image. The submit button checks the fields in a fixed order, uploads the image
 * through UpLoadImageUtil, and only when the upload listener reports success calls the presenter's
 * addActivity with the uploaded network path. The presenter answers through onSuccess with the
 * ADDACTIVITY flag, which returns RESULT_OK and closes the screen.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.Toast
import com.melbera.lib.commonutils.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.utils.UpLoadImageUtil
import kotlinx.android.synthetic.main.activity_edit.*
import java.text.SimpleDateFormat
import java.util.Calendar

class ActivityEditActivity : BaseActivity(), HXContract.View {
    override fun onDestroy() {
        super.onDestroy()
        uploadTask?.stop()
    }

    override fun onNetError(isNetError: Boolean) {
        if (isNetError)
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if (flag != null && flag == HXContract.ADDACTIVITY) {
            if (data != null) {
                data as String
                Toast.makeText(this, "活动添加成功", Toast.LENGTH_SHORT).show()
                // Returns RESULT_OK to whichever screen started this one for a result.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "添加折扣活动")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_edit
    }

    /**
     * initView passes present to UpLoadImageUtil, so present must be set before initView runs or
     * the upload task gets null.
     */
    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    private var present: HXPresent? = null
    private var loadingDialog: LoadingDialog? = null
    private var uploadTask: UpLoadImageUtil? = null
    private var storeId = ""
    private var timeBottomSheet: BottomSheetBehavior<View>? = null

    override fun initView() {
        loadingDialog = LoadingDialog(this)
        // The starting intent must carry storeId, because a missing extra cannot be assigned to
        // this non-null String field.
        storeId = intent.getStringExtra("storeId")
        uploadTask = UpLoadImageUtil(this, present)
        timeBottomSheet = BottomSheetBehavior.from<View>(bs_time_view)
        // initEvent registers the upload listener on uploadTask, so uploadTask must be created
        // before this call.
        initEvent()
    }

    /**
     * An empty value means the user has not chosen it yet, and bt_submit rejects it. linkId and
     * image are filled by onActivityResult, and startTime and finishTime by the sheet's add
     * button.
     */
    private var linkId: String = ""
    private var startTime: String = ""
    private var finishTime: String = ""
    private var image: String = ""

    private fun initEvent() {
        iv_time_close.setOnClickListener {
            timeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        v_empty_time.setOnClickListener {
            timeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // The picker labels are copied into startTime and finishTime only on this confirm. Closing
        // the sheet any other way keeps the earlier values, so moving the pickers alone never
        // counts as a choice.
        bt_time_add.setOnClickListener {
            startTime = tv_start_time.text.toString()
            finishTime = tv_end_time.text.toString()
            tv_discount_time.text = startTime + " - " + finishTime
            timeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Both pickers and their labels start at today. Calendar.MONTH is zero-based, matching
        // what the DatePicker callbacks pass.
        val initYear = Calendar.getInstance().get(Calendar.YEAR)
        val initMonth = Calendar.getInstance().get(Calendar.MONTH)
        val initDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        initStartDate(initYear, initMonth, initDay)
        initEndDate(initYear, initMonth, initDay)
        dp_start.init(initYear, initMonth, initDay) { _, year, monthOfYear, dayOfMonth ->
            initStartDate(year, monthOfYear, dayOfMonth)
        }
        dp_end.init(initYear, initMonth, initDay) { _, year, monthOfYear, dayOfMonth ->
            initEndDate(year, monthOfYear, dayOfMonth)
        }
        ll_time.setOnClickListener {
            timeBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Request code 6002 sends the reply to the linkId branch of onActivityResult.
        ll_discount_condition.setOnClickListener {
            val mainIntent = Intent(this, DiscountConditionActivity::class.java)
            mainIntent.putExtra("storeId", storeId)
            mainIntent.putExtra("type", 1)
            startActivityForResult(mainIntent, 6002)
        }
        // Single selection under request code 1001, and onActivityResult keeps the compressed path
        // of the first item.
        iv_activity_img.setOnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(2)// 多选 or 单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .maxSelectNum(1)
                .isCamera(true)// 是否显示拍照按钮 ture or false
                .cropWH(100, 100)
                .compress(true)// 是否压缩
                .withAspectRatio(1, 1)//设置裁剪比例
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .forResult(1001)
        }
        bt_submit.setOnClickListener {
            if (et_discount_name.text.isEmpty()) {
                Toast.makeText(this, "请输入活动名称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (linkId.isEmpty()) {
                Toast.makeText(this, "请选择使用条件", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_discount_rate.text.isEmpty()) {
                Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Counts the digits after the dot: length minus the index of '.' minus one. "8.555"
            // gives 5-1-1=3 and is rejected, while "8.5" gives 1. With no dot, indexOf returns -1,
            // so the count equals the whole length.
            if (et_discount_rate.text.toString().length - et_discount_rate.text.toString().indexOf(".") - 1 > 2) {
                Toast.makeText(this, "商品折扣不能超过两位小数", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (startTime.isEmpty()) {
                Toast.makeText(this, "请输入开始时间", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (finishTime.isEmpty()) {
                Toast.makeText(this, "请输入结束时间", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Parses the labels in the same yyyy-MM-dd form that initStartDate and initEndDate
            // produce. The >= test also rejects equal days, so the end must be at least one day
            // after the start.
            val date1 = SimpleDateFormat("yyyy-MM-dd").parse(startTime)
            val date2 = SimpleDateFormat("yyyy-MM-dd").parse(finishTime)
            if (date1.getTime() >= date2.getTime()) {
                Toast.makeText(this, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (image.isEmpty()) {
                Toast.makeText(this, "请上传活动图片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Wraps the single path in the nested list shape that UpLoadImageUtil takes. The
            // listener later reads element [0] of the outer list and [0] of its imageList.
            val uploadImgs = ArrayList<UpLoadImageData>()
            val imgList = ArrayList<UpLoadImageList>()
            imgList.add(UpLoadImageList(image))
            uploadImgs.add(UpLoadImageData(imgList, 1, "LOGO"))
            uploadTask?.addImagesToSources(uploadImgs)
            // The activity is not submitted here. addActivity waits for the upload listener below.
            uploadTask?.start()
            showProgressDialog()
        }
        // The dialog closes on both outcomes, and a failed upload does nothing more here. Form
        // fields are read when the upload finishes, so edits made during the upload are sent.
        uploadTask?.setOnUploadImageResultListener { isSuccessful, imgList ->
            closeProgressDialog()
            if (isSuccessful) {
                val imgUrl = imgList[0].imageList[0].netPath
                present?.addActivity(
                    et_discount_name.text.toString(),
                    et_discount_rate.text.toString(),
                    startTime,
                    finishTime,
                    imgUrl,
                    linkId,
                    et_remark_content.text.toString()
                )
            }
        }
    }

    private fun initStartDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Pads the month and day to two digits. For example, monthOfYear 2 and day 5 give
        // "-03-05", because the month is shifted from zero-based first.
        tv_start_time.text = year.toString() + "-" + (if (monthOfYear + 1 < 10) "0" + (monthOfYear + 1) else (monthOfYear + 1)) + "-" + if (dayOfMonth < 10) "0" + dayOfMonth else dayOfMonth
    }

    private fun initEndDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Same formatting as initStartDate, written to the end-date label.
        tv_end_time.text = year.toString() + "-" + (if (monthOfYear + 1 < 10) "0" + (monthOfYear + 1) else (monthOfYear + 1)) + "-" + if (dayOfMonth < 10) "0" + dayOfMonth else dayOfMonth
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the earlier image and linkId stay in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1001 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // The compressed path is stored because compress(true) was requested, and this
                    // path is what submit uploads.
                    image = selectList[0].compressPath
                    GlideImageLoader().displayImage(this, selectList[0].compressPath, iv_activity_img)
                }
                6002 -> {
                    // The label shows only a generic marker. linkId is what submit actually
                    // checks.
                    linkId = data!!.getStringExtra("linkId")
                    tv_discount_condition.text = "已选择"
                }
            }
        }
    }

    private fun showProgressDialog() {
        loadingDialog?.showLoading("上传中...")
    }

    /**
     * Called from the upload listener whether the upload succeeded or failed.
     */
    private fun closeProgressDialog() {
        loadingDialog?.dismiss()
    }
}
