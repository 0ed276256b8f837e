/*
 * Lets a user apply for a refund, or a refund with goods return, on an order passed in through the
 * launching intent, either for the whole order or for one of its items. One bottom sheet holding a
 * LoopView serves two pickers: the return reasons, fetched once from HXPresent, and the fixed
 * arrival-state list. showType tells the shared confirm button which of the two lists to read.
 * Photos chosen with PictureSelector are kept in listLocalMedia and mirrored as grid items in
 * listItem, followed by a single add-photo tile. On submit without photos the apply request goes
 * straight to the presenter; with photos, UpLoadImageUtil uploads them first and its result
 * listener sends the request with the joined network paths. Presenter replies arrive in onSuccess,
 * which either opens the reason sheet or, after a successful apply, posts OrderReturnEvent and
 * closes the screen.
 */
package com.mirero.store.huixiang.modules.mine

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melbera.lib.commonutils.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.ReturnListAdapter
import com.mirero.store.huixiang.adapter.SelectImageAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.OrderDetailBean
import com.mirero.store.huixiang.bean.OrderInfo
import com.mirero.store.huixiang.bean.ReturnReasonBean
import com.mirero.store.huixiang.bean.SelectPhotoItemBean
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.event.OrderReturnEvent
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.UpLoadImageUtil
import com.mirero.store.huixiang.view.NoScrollLayoutManager
import com.weigan.loopview.LoopView

import org.greenrobot.eventbus.EventBus

class SaleServiceActivity : BaseActivity(), HXContract.View {

    /**
     * Presenter for the reason list and the return request; created in beForSetContentView and
     * also handed to uploadTask in initView, so it must exist before initView runs.
     */
    private var present: HXPresent? = null
    private lateinit var orderAdapter: ReturnListAdapter
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<SelectPhotoItemBean, BaseViewHolder>
    /**
     * Grid items: one type-1 entry per picked photo, in the same order as listLocalMedia, then
     * exactly one type-2 add tile at the end.
     */
    private var listItem = ArrayList<SelectPhotoItemBean>()
    /**
     * Photos returned by the picker; index i here matches index i of listItem, which the delete
     * handler relies on.
     */
    private var listLocalMedia = ArrayList<LocalMedia>()
    private var reasonList = ArrayList<ReturnReasonBean>()
    /**
     * Options for the arrival-state picker; the text of the confirmed entry is what is sent as the
     * state argument of userApplyReturn.
     */
    private var stateList = arrayListOf("未到货", "已到货")
    private var mBottomSheet: BottomSheetBehavior<View>? = null
    /**
     * 1 is a refund only, 2 a refund with goods return; replaced by the intent extra in initView
     * and also sent to the server as a string.
     */
    private var returnType = 1
    /**
     * -1 means the whole order; any other value is the index in order.orderinfo of the single item
     * being returned.
     */
    private var position = -1
    private var showType = 1               //1--reason 2--state
    private lateinit var order: OrderDetailBean
    /**
     * Id of the chosen reason; it stays empty until the picker is confirmed in reason mode, and
     * submit refuses to send while it is empty.
     */
    private var reasonId = ""
    private var loadingDialog: LoadingDialog? = null
    private var uploadTask: UpLoadImageUtil? = null

    override fun getLayoutResource(): Int {
        return R.layout.activity_sale_service
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, when (returnType) {
            1 -> "我要退款"
            2 -> "我要退货退款"
            else -> ""
        })
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        loadingDialog = LoadingDialog(this)
        returnType = intent.getIntExtra("returnType", 1)
        position = intent.getIntExtra("position", -1)
        // The cast throws if the extra is missing or not an OrderDetailBean, so callers must
        // always put the order in the intent.
        order = intent.getSerializableExtra("order") as OrderDetailBean
        // Created before initEvent runs, because initEvent registers the upload result listener on
        // it; with a null uploadTask that registration would be skipped.
        uploadTask = UpLoadImageUtil(this, present)
        // Refund-only hides the return-way row and return-and-refund hides the goods-state row, so
        // each mode shows only its own inputs.
        when (returnType) {
            1 -> findViewById<LinearLayout>(R.id.ll_back_way).visibility = View.GONE
            2 -> findViewById<LinearLayout>(R.id.ll_commodity_state).visibility = View.GONE
        }
        mBottomSheet = BottomSheetBehavior.from(findViewById(R.id.bs_looper_view))
        orderAdapter = ReturnListAdapter()
        findViewById<RecyclerView>(R.id.rcy_return_list).layoutManager = NoScrollLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_return_list).adapter = orderAdapter

        mAdapter = SelectImageAdapter(listItem, 6)
        findViewById<RecyclerView>(R.id.rcy_images).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rcy_images).addItemDecoration(GridSpacingItemDecoration(4, 5, false))
        findViewById<RecyclerView>(R.id.rcy_images).adapter = mAdapter
        // The grid starts with only the add tile so the user can open the picker.
        listItem.add(SelectPhotoItemBean(2, null))
        mAdapter.setNewData(listItem)

        // The refundable amount comes from the order model for a whole-order return, or from the
        // chosen item; for example, position 1 shows orderinfo[1].canbackmoney.
        if (position == -1) {
            orderAdapter.setNewData(order.orderinfo)
            findViewById<TextView>(R.id.tv_back_money).text = "¥${order.model.canbackmoney}"
            findViewById<TextView>(R.id.tv_back_money_info).text = "不可修改,最多可退¥${order.model.canbackmoney},含发货运费¥0.00"
        } else {
            val list = ArrayList<OrderInfo>()
            list.add(order.orderinfo[position])
            orderAdapter.setNewData(list)
            findViewById<TextView>(R.id.tv_back_money).text = "¥${order.orderinfo[position].canbackmoney}"
            findViewById<TextView>(R.id.tv_back_money_info).text = "不可修改,最多可退¥${order.orderinfo[position].canbackmoney},含发货运费¥0.00"
        }
        initEvent()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.ll_back_reason).setOnClickListener {
            showType = 1
            // Reasons are requested only on the first tap; onSuccess then fills reasonList and
            // opens the sheet itself, and later taps reuse the cached list.
            if (reasonList.isEmpty()) {
                present?.getReturnReasonList()
            } else {
                val list = ArrayList<String>()
                for (bean in reasonList)
                    list.add(bean.content)
                findViewById<LoopView>(R.id.lv_list).setItems(list)
                findViewById<TextView>(R.id.tv_lopper_title).text = "选择退款原因"
                mBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        findViewById<LinearLayout>(R.id.ll_commodity_state).setOnClickListener {
            showType = 2
            findViewById<LoopView>(R.id.lv_list).setItems(stateList)
            findViewById<TextView>(R.id.tv_lopper_title).text = "货物状态"
            mBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        findViewById<LinearLayout>(R.id.iv_lopper_close).setOnClickListener {
            mBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<View>(R.id.v_empty_looper).setOnClickListener {
            mBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // selectedItem indexes whatever list was last passed to setItems, and showType records
        // whether that was the reason texts or stateList.
        findViewById<Button>(R.id.bt_lopper_ok).setOnClickListener {
            when (showType) {
                1 -> {
                    reasonId = reasonList[findViewById<LoopView>(R.id.lv_list).selectedItem].id
                    findViewById<TextView>(R.id.tv_return_reason).text = reasonList[findViewById<LoopView>(R.id.lv_list).selectedItem].content
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_commodity_state).text = stateList[findViewById<LoopView>(R.id.lv_list).selectedItem]
                }
            }
            mBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Only the add tile opens the gallery. Passing listLocalMedia preselects the current
        // photos, so the returned result is the whole selection, capped at 6. Request code 188 is
        // matched in onActivityResult.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            when (adapter.getItemViewType(position)) {
                // "add photo" item
                2 -> {
                    PictureSelector.create(this@SaleServiceActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .imageSpanCount(4)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .maxSelectNum(6)
                            .selectionMedia(listLocalMedia)
                            .isCamera(true)
                            .compress(true)
                            .withAspectRatio(1, 1)
                            .hideBottomControls(false)
                            .forResult(188)
                }
            }
        }
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (adapter.getItemViewType(position)) {
                // selected photo item
                1 -> {
                    when (view.id) {
                        R.id.img_del -> {
                            // Removing at the same index from both lists keeps them aligned. Only
                            // type-1 items reach this branch, so position is a photo index and
                            // never the trailing add tile.
                            listItem.removeAt(position)
                            listLocalMedia.removeAt(position)
                            mAdapter.notifyDataSetChanged()
                        }
                        R.id.img_evaluation -> {
                            // Opens a full-screen preview starting at the tapped photo; because
                            // the lists are aligned, position also indexes listLocalMedia.
                            PictureSelector.create(this)
                                    .themeStyle(R.style.picture_default_style)
                                    .openExternalPreview(position, listLocalMedia)
                        }
                    }
                }
            }
        }
        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            // The checks run in order: goods state (refund-only mode), then reason. Without photos
            // the request is sent at once with an empty image string; otherwise control passes to
            // the upload, and the listener below sends the request.
            if (returnType == 1 && findViewById<TextView>(R.id.tv_commodity_state).text.isEmpty()) {
                Toast.makeText(this, "请选择货物状态", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (reasonId.isEmpty()) {
                Toast.makeText(this, "请选择退款原因", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (listLocalMedia.isEmpty()) {
                present?.userApplyReturn(
                        order.model.orderid,
                        order.model.sid,
                        reasonId,
                        returnType.toString(),
                        findViewById<TextView>(R.id.tv_commodity_state).text.toString(),
                        if (position == -1) "" else order.orderinfo[position].gid,
                        if (position == -1) "" else order.orderinfo[position].skuid,
                        findViewById<EditText>(R.id.et_return_remark).text.toString(),
                        "",
                        if (position == -1) order.model.canbackmoney else order.orderinfo[position].canbackmoney)
                return@setOnClickListener
            }
            // All photos go into a single upload group built from their compressed file paths,
            // which is why the listener reads its result from sources[0].
            val imageList = ArrayList<UpLoadImageData>()
            val list = ArrayList<UpLoadImageList>()
            for (media in listLocalMedia)
                list.add(UpLoadImageList(media.compressPath))
            imageList.add(UpLoadImageData(list, 2, "退款图片"))
            uploadTask?.addImagesToSources(imageList)
            uploadTask?.start()
            showProgressDialog()
        }
        // Called when the upload finishes. On failure only the loading dialog closes and nothing
        // is sent, so tapping submit again starts a new upload.
        uploadTask?.setOnUploadImageResultListener { isSuccess, sources ->
            closeProgressDialog()
            if (isSuccess) {
                // Network paths are joined with '|' and the trailing separator is cut off; for
                // example, paths a and b give a|b| and then a|b.
                val imagePaths = StringBuilder()
                for (item in sources[0].imageList)
                    imagePaths.append(item.netPath + "|")
                present?.userApplyReturn(
                        order.model.orderid,
                        order.model.sid,
                        reasonId,
                        returnType.toString(),
                        findViewById<TextView>(R.id.tv_commodity_state).text.toString(),
                        if (position == -1) "" else order.orderinfo[position].gid,
                        if (position == -1) "" else order.orderinfo[position].skuid,
                        findViewById<EditText>(R.id.et_return_remark).text.toString(),
                        if (imagePaths.isEmpty()) "" else imagePaths.substring(0, imagePaths.length - 1),
                        if (position == -1) order.model.canbackmoney else order.orderinfo[position].canbackmoney)
            }
        }
    }

    /**
     * Dispatches presenter results by flag; for either flag, a null data leaves the screen
     * unchanged.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETRETURNREASONLIST -> {
                if (data != null) {
                    // The cast is unchecked, so the presenter must deliver a list of
                    // ReturnReasonBean for this flag.
                    val reasons = data as List<ReturnReasonBean>
                    reasonList.clear()
                    reasonList.addAll(reasons)
                    val list = ArrayList<String>()
                    for (bean in reasonList)
                        list.add(bean.content)
                    findViewById<LoopView>(R.id.lv_list).setItems(list)
                    findViewById<TextView>(R.id.tv_lopper_title).text = "选择退款原因"
                    mBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            HXContract.USERAPPLYRETURN -> {
                if (data != null) {
                    Toast.makeText(this, when (returnType) {
                        1 -> "退款成功"
                        2 -> "退货退款成功"
                        else -> ""
                    }, Toast.LENGTH_SHORT).show()
                    // The event carries true when the whole order was returned and false for a
                    // single item.
                    EventBus.getDefault().post(OrderReturnEvent(position == -1))
                    finish()
                }
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        // The message is force-unwrapped, so a null message throws here instead of showing a
        // toast.
        Toast.makeText(this, message!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(netError: Boolean) {
        // Only a reported network error shows a toast; false is ignored.
        if (netError)
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both lists are rebuilt, not appended to, from the picker result, which already includes
        // the preselected photos; the add tile is then appended last.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            val list = PictureSelector.obtainMultipleResult(data)
            listLocalMedia.clear()
            listLocalMedia.addAll(list)
            listItem.clear()
            for (media in list)
                listItem.add(SelectPhotoItemBean(1, media))
            listItem.add(SelectPhotoItemBean(2, null))
            mAdapter.setNewData(listItem)
        }
    }

    private fun showProgressDialog() {
        // Shown while photos upload and closed by the upload result listener, whether the upload
        // succeeded or failed.
        loadingDialog?.showLoading("上传中...")
    }

    private fun closeProgressDialog() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running upload when the screen is destroyed.
        uploadTask?.stop()
    }
}
