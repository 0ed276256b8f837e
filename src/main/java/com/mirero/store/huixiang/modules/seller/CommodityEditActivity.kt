/*
 * Lets a seller edit an existing commodity. It loads the commodity by id, fills the form with its
 * banner images, detail images, specs, categories and attributes, then sends the edited values
 * back. Loading runs from initView through the presenter to onSuccess and resetUploadView. Saving
 * runs from the submit button through checkCommodityData and the image upload task to its result
 * listener, which calls updateCommodity; onSuccess then closes the screen. Image grids are backed
 * by photo-item lists kept in step with lists of picked local media, spec rows are rebuilt views
 * parallel to specDataList, and attribute choices carry a draft flag and a committed flag.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melbera.lib.commonutils.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.AttributeListAdapter
import com.mirero.store.huixiang.adapter.SelectImageAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CommodityEditBean
import com.mirero.store.huixiang.bean.FiltrateListBean
import com.mirero.store.huixiang.bean.SelectPhotoItemBean
import com.mirero.store.huixiang.bean.SpecUpLoadBean
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.ArabicNumToChineseNumUtil
import com.mirero.store.huixiang.utils.UpLoadImageUtil
import com.mirero.store.huixiang.view.dialog.NoticeDialog

import kotlinx.android.synthetic.main.activity_commodity_edit.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Acts as the presenter's view: results of both the load and the update request arrive in
 * onSuccess, told apart by flag.
 */
class CommodityEditActivity : BaseActivity(), HXContract.View{
    /**
     * Banner grid adapter over listImg; its view type 2 tile opens the picker and its view type 1
     * tiles offer deletion.
     */
    private lateinit var cAdapter : BaseMultiItemQuickAdapter<SelectPhotoItemBean, BaseViewHolder>
    /**
     * Detail grid adapter over listDetail, with the same tile types but no count limit.
     */
    private lateinit var dAdapter : BaseMultiItemQuickAdapter<SelectPhotoItemBean, BaseViewHolder>
    private lateinit var attrAdapter : AttributeListAdapter
    private lateinit var noticeDialog : NoticeDialog
    private var loadingDialog : LoadingDialog? = null
    /**
     * Uploads newly picked local images before the update request; the listener set in initEvent
     * sends the update, and onDestroy stops it.
     */
    private var uploadTask : UpLoadImageUtil? = null
    private var present : HXPresent? = null
    private var attributeBottomSheet : BottomSheetBehavior<View>? = null

    /**
     * Banner grid entries. Entries with type 1 carry a path that is sent as it is, while entries
     * with type 0 hold picked LocalMedia.
     */
    private val listImg  = ArrayList<SelectPhotoItemBean>()
    /**
     * Local media currently picked for the banner. It is handed back to the picker as its
     * preselection and supplies the files uploaded on submit.
     */
    private val listLocalImg = ArrayList<LocalMedia>()
    /**
     * Same roles as listImg and listLocalImg, for the detail images.
     */
    private val listDetail  = ArrayList<SelectPhotoItemBean>()
    private val listLocalDetail = ArrayList<LocalMedia>()
    /**
     * Inflated spec rows, index-matched with specDataList; updateSpecList rebuilds this list from
     * specDataList.
     */
    private val specViewList = ArrayList<View>()
    private val specDataList = ArrayList<SpecUpLoadBean>()
    /**
     * Attribute groups with children; each child's selected flag is the draft shown in the bottom
     * sheet, and realSelected is the confirmed choice used for display and upload.
     */
    private val attributeList = ArrayList<FiltrateListBean>()

    /**
     * Filled from the loaded commodity and from TypeSelectActivity results; an empty value means
     * nothing is chosen yet, which validation and the attribute row test for.
     */
    private var commodityId = ""
    private var storeTypeId = ""
    private var commodityTypeId = ""
    private var prefectureId = ""
    private var attributeStr = ""

    override fun getLayoutResource(): Int {
        return R.layout.activity_commodity_edit
    }

    override fun getTitleType(): BaseActivity.PublicTitleData {
        return BaseActivity.PublicTitleData(1,"编辑商品")
    }

    /**
     * The presenter must exist before initView, which passes it to the upload task and uses it to
     * load the commodity.
     */
    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // Id of the commodity to edit, read from the launching intent and sent with both the load
        // and the update request.
        commodityId = intent.getStringExtra("id")

        loadingDialog = LoadingDialog(this)
        noticeDialog = NoticeDialog(this)
        attributeBottomSheet = BottomSheetBehavior.from(bs_recycle_view)

        uploadTask = UpLoadImageUtil(this,present)

        // Adapters are built here before initEvent attaches listeners to them, because the
        // lateinit fields would throw if the order were swapped. The 8 matches the banner limit
        // used in the picker.
        cAdapter = SelectImageAdapter(listImg, 8)
        rcy_img_list.layoutManager = GridLayoutManager(this,4)
        rcy_img_list.addItemDecoration(GridSpacingItemDecoration(4,5,false))
        rcy_img_list.adapter = cAdapter

        dAdapter = SelectImageAdapter(listDetail, Int.MAX_VALUE)
        rcy_details_list.layoutManager = GridLayoutManager(this,4)
        rcy_details_list.addItemDecoration(GridSpacingItemDecoration(4,5,false))
        rcy_details_list.adapter = dAdapter

        attrAdapter = AttributeListAdapter()
        rcy_attribute_list.layoutManager = LinearLayoutManager(this)
        rcy_attribute_list.adapter = attrAdapter

        // The form stays empty until this load result reaches onSuccess and resetUploadView.
        present?.getCommodityEditInfo(commodityId)

        initEvent()
    }

    private fun initEvent(){
        ll_add_spec.setOnClickListener {
            addSpec()
        }
        bt_submit.setOnClickListener {
            checkCommodityData()
        }
        // Both category rows open the same picker with request 1003. The item extra (0 for
        // storeTypeId, 1 for commodityTypeId) comes back in the result and tells onActivityResult
        // which field to set.
        ll_store_type.setOnClickListener {
            startActivityForResult<TypeSelectActivity>(1003,"item" to 0)
        }
        ll_commodity_type.setOnClickListener {
            startActivityForResult<TypeSelectActivity>(1003,"item" to 1)
        }
        // The sheet opens only once storeTypeId and prefectureId are set and attributes have been
        // loaded; prefectureId is set only in resetUploadView.
        ll_attribute_select.setOnClickListener {
            if (storeTypeId.isEmpty()){
                toast("请选择商城分类")
            }else if (prefectureId.isEmpty()){
                toast("请选择所属专区")
            }else {
                if (attributeList.isNotEmpty()){
                    showAttributeList()
                }else {
                    toast("未发现属性")
                }
            }
        }
        // Closing without confirming leaves realSelected untouched, so draft changes are dropped
        // the next time showAttributeList copies realSelected back into selected.
        iv_recycle_close.setOnClickListener {
            attributeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        view_recycle_empty.setOnClickListener {
            attributeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Confirm commits every draft flag into realSelected and refreshes the summary text.
        bt_select_ok.setOnClickListener {
            for (i in 0 until attributeList.size){
                for (j in attributeList[i].children){
                    j.realSelected = j.selected
                }
            }
            setAttributeListToStr()
            attributeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Only the view type 2 tile opens the picker. Entries of type 1 count against the limit of
        // 8, so with 3 such images kept the picker allows 5 more. The current local picks are
        // preselected, so the result replaces them as a whole.
        cAdapter.setOnItemClickListener { _, _, position ->
            val type = cAdapter.getItemViewType(position)
            if (type == 2){
                var num = 0
                for (i in listImg){
                    if (i.type == 1){
                        num++
                    }
                }
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .maxSelectNum(8 - num)
                    .selectionMedia(listLocalImg)
                    .isCamera(true)
                    .compress(true)
                    .withAspectRatio(1,1)
                    .hideBottomControls(false)
                    .forResult(1001)
            }
        }
        // Deleting a tile removes its entry and rebuilds listLocalImg from the remaining picked
        // entries, so a deleted local photo is neither preselected again nor uploaded.
        cAdapter.setOnItemChildClickListener { _, view, position ->
            val type = cAdapter.getItemViewType(position)
            if (type == 1){
                when(view.id){
                    R.id.img_del -> {
                        listImg.removeAt(position)
                        listLocalImg.clear()
                        for (i in listImg){
                            if (i.type == 0 && i.item == 1 && i.data != null){
                                listLocalImg.add(i.data!!)
                            }
                        }
                        cAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // Same as the banner picker, but with no limit and request 1002.
        dAdapter.setOnItemClickListener { _, _, position ->
            val type = dAdapter.getItemViewType(position)
            if (type == 2){
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .maxSelectNum(Int.MAX_VALUE)
                    .selectionMedia(listLocalDetail)
                    .isCamera(true)
                    .compress(true)
                    .withAspectRatio(1,1)
                    .hideBottomControls(false)
                    .forResult(1002)
            }
        }
        // Same deletion logic as the banner grid, rebuilding listLocalDetail.
        dAdapter.setOnItemChildClickListener { _, view, position ->
            val type = dAdapter.getItemViewType(position)
            if (type == 1){
                when(view.id){
                    R.id.img_del -> {
                        listDetail.removeAt(position)
                        listLocalDetail.clear()
                        for (i in listDetail){
                            if (i.type == 0 && i.item == 1 && i.data != null){
                                listLocalDetail.add(i.data!!)
                            }
                        }
                        dAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // Runs after the upload finishes. The dialog closes whether or not it succeeded, and on
        // failure no update is sent. Each final image list holds the kept type 1 paths first and
        // then the new addresses; result[0] is the banner group and result[1] the detail group,
        // because checkCommodityData adds them in that order.
        uploadTask?.setOnUploadImageResultListener { isSuccess, result ->
            closeProgressDialog()
            if (isSuccess){
                val listBanner = ArrayList<String>()
                val listBody  = ArrayList<String>()
                for (i in listImg){
                    if (i.type == 1){
                        listBanner.add(i.path!!)
                    }
                }
                for (i in result[0].imageList){
                    listBanner.add(i.netPath)
                }
                for (i in listDetail){
                    if (i.type == 1){
                        listBody.add(i.path!!)
                    }
                }
                for (i in result[1].imageList){
                    listBody.add(i.netPath)
                }

                // Spec fields and the attribute parameter are read from the screen right before
                // the request, so the latest edits are sent.
                viewIntoData()
                setAttributeListToParam()

                present?.updateCommodity(commodityId,storeTypeId,commodityTypeId,et_name.text.toString(),et_info.text.toString(),listBanner,listBody,et_spec_title.text.toString(),specDataList,attributeStr)
            }
        }
    }

    /**
     * Builds the attribute parameter from confirmed choices. Each group with at least one
     * realSelected child becomes groupId:childId:childId, and groups are joined by a bar. For
     * group 5 with children 7 and 9 chosen and group 6 with child 2, childIds goes from "7:9:" to
     * "7:9", giving "5:7:9|6:2" once the trailing bar is cut. Groups with nothing chosen are
     * skipped, and no choices at all give an empty string.
     */
    private fun setAttributeListToParam(){
        val stringBuilder = StringBuilder()
        for (i in 0 until attributeList.size){
            var childIds = ""
            for (k in attributeList[i].children){
                if (k.realSelected){
                    childIds += "${k.id}:"
                }
            }
            if (childIds.isNotEmpty()){
                val str = childIds.substring(0,childIds.length-1)
                stringBuilder.append("${attributeList[i].id}:$str|")
            }
        }
        attributeStr = if (stringBuilder.isNotEmpty()){
            stringBuilder.substring(0,stringBuilder.length-1)
        }else {
            ""
        }
    }

    /**
     * Shows the confirmed child names joined by commas with the trailing comma removed; when
     * nothing is chosen the text is empty.
     */
    private fun setAttributeListToStr(){
        val stringBuilder = StringBuilder()
        for (i in 0 until attributeList.size){
            for (k in attributeList[i].children){
                if (k.realSelected){
                    stringBuilder.append("${k.name},")
                }
            }
        }
        tv_attribute_list.text = if (stringBuilder.isNotEmpty()){
            stringBuilder.substring(0,stringBuilder.length-1)
        }else {
            ""
        }
    }

    /**
     * Discards and re-inflates every spec row from specDataList, so callers must save typed text
     * with viewIntoData first. Titles use the index plus one. Each delete button captures its
     * index i, which stays correct because any add or remove rebuilds all rows.
     */
    private fun updateSpecList(){
        ll_spec_list.removeAllViews()
        specViewList.clear()
        for (i in 0 until specDataList.size){
            val view = View.inflate(this, R.layout.item_spec_add,null)
            val title = view.findViewById<TextView>(R.id.tv_spec_title)
            title.text = "规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i + 1)}"
            view.findViewById<EditText>(R.id.et_name).setText(specDataList[i].name)
            view.findViewById<EditText>(R.id.et_old).setText(specDataList[i].marketPrice)
            view.findViewById<EditText>(R.id.et_now).setText(specDataList[i].storePrice)
            view.findViewById<EditText>(R.id.et_stock).setText(specDataList[i].stock)
            view.findViewById<LinearLayout>(R.id.iv_delete).setOnClickListener {
                subSpec(i)
            }
            ll_spec_list.addView(view)
            specViewList.add(view)
        }
    }

    /**
     * Copies the four text fields of each row into the matching spec. It relies on specViewList
     * and specDataList having the same size, which updateSpecList keeps. The id set while loading
     * is not touched.
     */
    private fun viewIntoData(){
        for (i in 0 until specViewList.size){
            specDataList[i].name = specViewList[i].findViewById<EditText>(R.id.et_name).text.toString()
            specDataList[i].marketPrice = specViewList[i].findViewById<EditText>(R.id.et_old).text.toString()
            specDataList[i].storePrice = specViewList[i].findViewById<EditText>(R.id.et_now).text.toString()
            specDataList[i].stock = specViewList[i].findViewById<EditText>(R.id.et_stock).text.toString()
        }
    }

    /**
     * The new spec starts blank; saving first keeps the text typed into the other rows.
     */
    private fun addSpec(){
        viewIntoData()

        specDataList.add(SpecUpLoadBean())
        updateSpecList()
    }

    /**
     * position is the row index captured in updateSpecList.
     */
    private fun subSpec(position : Int){
        viewIntoData()

        specDataList.removeAt(position)
        updateSpecList()
    }

    /**
     * Resets each draft flag to its confirmed value before opening, so the sheet starts from the
     * last confirmed state.
     */
    private fun showAttributeList(){
        for (i in 0 until attributeList.size){
            for (k in attributeList[i].children){
                k.selected = k.realSelected
            }
        }
        attrAdapter.notifyDataSetChanged()
        attributeBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Checks run in form order and stop at the first problem, showing a toast. A list size of one
     * or less counts as no images. Spec rows are checked through their views, indexed by the size
     * of specDataList because both lists are kept the same length.
     */
    private fun checkCommodityData(){
        if (listImg.size <= 1){
            toast("请上传商品图片")
        }else if (et_name.text.isEmpty()){
            toast("请输入商品名称")
        }else if (et_info.text.isEmpty()){
            toast("请输入商品描述")
        }else if (storeTypeId.isEmpty()){
            toast("请选择商城分类")
        }else if (commodityTypeId.isEmpty()){
            toast("请选择店铺分类")
        }else if (et_spec_title.text.isEmpty()){
            toast("请输入规格标题")
        }else if (specDataList.size <= 0){
            toast("请添加规格")
        }else {
            var next = true
            for (i in 0 until specDataList.size){
                if (specViewList[i].findViewById<EditText>(R.id.et_name).text.isEmpty()){
                    toast("请输入规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i + 1)}名称")
                    next = false
                    break
                }else if (specViewList[i].findViewById<EditText>(R.id.et_old).text.isEmpty()){
                    toast("请输入规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i + 1)}原价")
                    next = false
                    break
                }else if (specViewList[i].findViewById<EditText>(R.id.et_now).text.isEmpty()){
                    toast("请输入规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i + 1)}售价")
                    next = false
                    break
                }else if (specViewList[i].findViewById<EditText>(R.id.et_stock).text.isEmpty()){
                    toast("请输入规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i + 1)}库存")
                    next = false
                    break
                }
            }
            // A spec field is empty and its toast has already been shown.
            if (!next){

            } else if (listDetail.size <= 1){
                toast("请上传商品详情")
            }else {
                // Only locally picked images are uploaded, by compressed path; images already
                // present are reused through their paths in the upload listener. The banner group
                // goes first and the detail group second, the order in which the listener reads
                // them back.
                val list = ArrayList<UpLoadImageData>()
                val uploadList = ArrayList<UpLoadImageList>()
                val uploadDetails =  ArrayList<UpLoadImageList>()
                for (i in listLocalImg){
                    uploadList.add(UpLoadImageList(i.compressPath))
                }
                for (i in listLocalDetail){
                    uploadDetails.add(UpLoadImageList(i.compressPath))
                }
                list.add(UpLoadImageData(uploadList,1,"商品图片"))
                list.add(UpLoadImageData(uploadDetails,2,"商品详情"))
                uploadTask?.addImagesToSources(list)
                uploadTask?.start()

                // Closed in the upload listener.
                showProgressDialog()
            }
        }
    }

    /**
     * Fills the form from the loaded commodity. Existing image addresses are appended to listImg
     * and listDetail, each list followed by an entry built with null. Specs keep the loaded id,
     * and the loaded selected flags are committed as realSelected. The lists are appended to, not
     * cleared.
     */
    private fun resetUploadView(comBean : CommodityEditBean){
        storeTypeId = comBean.category_id
        commodityTypeId = comBean.store_category_id
        prefectureId = comBean.prefecture_id

        for (i in comBean.slider_images){
            listImg.add(SelectPhotoItemBean(1,i))
        }
        listImg.add(SelectPhotoItemBean(2,null))
        cAdapter.setNewData(listImg)

        for (i in comBean.body_images){
            listDetail.add(SelectPhotoItemBean(1,i))
        }
        listDetail.add(SelectPhotoItemBean(2,null))
        dAdapter.setNewData(listDetail)

        for (i in comBean.specs){
            val data = SpecUpLoadBean()
            data.id = i.id
            data.name = i.name
            data.storePrice = i.store_price
            data.marketPrice = i.market_price
            data.stock = i.stock
            specDataList.add(data)
        }
        updateSpecList()

        attributeList.addAll(comBean.attr_nodes)
        for (i in 0 until attributeList.size){
            for (k in attributeList[i].children){
                k.realSelected = k.selected
            }
        }
        attrAdapter.setNewData(attributeList)

        et_name.setText(comBean.name)
        et_info.setText(comBean.subtitle)
        et_spec_title.setText(comBean.spec_title)
        tv_store_type.text = comBean.category_name
        tv_commodity_type.text = comBean.store_category_name
        tv_prefecture_name.text = comBean.prefecture_name
        tv_attribute_list.text = comBean.attr_text
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker leaves the lists unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                // The picker returns the whole new selection because it was preselected with
                // listLocalImg. Type 0 entries are therefore removed and the selection is appended
                // after the remaining entries.
                1001 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)

                    listLocalImg.clear()
                    listLocalImg.addAll(selectList)
                    val iterator = listImg.iterator()
                    while (iterator.hasNext()){
                        if (iterator.next().type == 0){
                            iterator.remove()
                        }
                    }
                    for (i in selectList){
                        listImg.add(SelectPhotoItemBean(1,i))
                    }
                    listImg.add(SelectPhotoItemBean(2,null))

                    Log.e("Test","banner--------->${listImg.size}")
                    cAdapter.setNewData(listImg)
                }
                // Same replacement for the detail grid.
                1002 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)

                    listLocalDetail.clear()
                    listLocalDetail.addAll(selectList)
                    val iterator = listDetail.iterator()
                    while (iterator.hasNext()){
                        if (iterator.next().type == 0){
                            iterator.remove()
                        }
                    }
                    for (i in selectList){
                        listDetail.add(SelectPhotoItemBean(1,i))
                    }
                    listDetail.add(SelectPhotoItemBean(2,null))

                    Log.e("Test","body--------->${listDetail.size}")
                    dAdapter.setNewData(listDetail)
                }
                // item echoes the extra sent when the picker was opened and decides which category
                // id and label to update.
                1003 -> {
                    if (data != null){
                        val typeStr = data.getStringExtra("name")
                        val typeId = data.getStringExtra("id")
                        val item = data.getIntExtra("item",0)

                        when(item){
                            0 -> {
                                storeTypeId = typeId
                                tv_store_type.text = typeStr
                            }
                            1 -> {
                                commodityTypeId = typeId
                                tv_commodity_type.text = typeStr
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The load result fills the form; the update result shows success, returns RESULT_OK to the
     * caller and closes the screen.
     */
    override fun onSuccess(flag: String?, result: Any?) {
        when(flag){
            HXContract.GETCOMMODITYEDITINFO -> {
                resetUploadView(result as CommodityEditBean)
            }
            HXContract.UPDATECOMMODITY -> {
                toast("修改成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onFailed(message: String?, flag: Boolean) {
        toast(message!!)
    }

    /**
     * Shows a toast only when flag is true.
     */
    override fun onNetError(flag: Boolean) {
        if (flag){
            toast("请检查网络连接")
        }
    }

    /*
    弹窗提示
     */
    private fun showProgressDialog(){
        loadingDialog?.showLoading("上传中...")
    }
    private fun closeProgressDialog(){
        loadingDialog?.dismiss()
    }

    /**
     * Tells the upload task to stop when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        uploadTask?.stop()
    }
}
