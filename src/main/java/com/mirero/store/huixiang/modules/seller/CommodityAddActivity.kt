/*
 * Builds the add-product form for a seller: product images, detail images, category picks, a zone,
 * attribute tags and a dynamic list of specs, then uploads the images and submits the product. The
 * image grids keep a display list and a parallel list of LocalMedia, and the spec area keeps a
 * list of inflated views and a parallel list of beans, so each pair must change together. Picker
 * screens return through onActivityResult, and presenter calls return through onSuccess, which is
 * keyed by flag. Submission runs in a fixed order: checkCommodityData validates and starts
 * uploadTask, its listener gets the uploaded net paths and calls upLoadCommodity, and the success
 * notice finishes the screen when it is dismissed.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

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
import com.mirero.store.huixiang.bean.FiltrateListBean
import com.mirero.store.huixiang.bean.PrefectureBean
import com.mirero.store.huixiang.bean.SelectPhotoItemBean
import com.mirero.store.huixiang.bean.SpecUpLoadBean
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.ArabicNumToChineseNumUtil
import com.mirero.store.huixiang.utils.UpLoadImageUtil
import com.mirero.store.huixiang.view.dialog.NoticeDialog
import com.weigan.loopview.LoopView

import org.jetbrains.anko.startActivityForResult

/**
 * Acts as the HXContract.View for HXPresent, so every network result for this screen comes back
 * through onSuccess, onFailed or onNetError.
 */
class CommodityAddActivity : BaseActivity(),HXContract.View{

    /**
     * Created in beForSetContentView, so it exists before initView hands it to UpLoadImageUtil.
     */
    private var present: HXPresent? = null
    private lateinit var cAdapter: BaseMultiItemQuickAdapter<SelectPhotoItemBean, BaseViewHolder>
    private lateinit var dAdapter: BaseMultiItemQuickAdapter<SelectPhotoItemBean, BaseViewHolder>
    /**
     * Holds one type-1 item per picked product image plus a trailing type-2 add tile, so index i
     * here matches index i in listLocalImg.
     */
    private var listImg = ArrayList<SelectPhotoItemBean>()
    /**
     * The picked product images in picker order; their compressPath values are what gets uploaded.
     */
    private var listLocalImg = ArrayList<LocalMedia>()
    /**
     * Works the same way as listImg, paired with listLocalDetail for the detail images.
     */
    private var listDetail = ArrayList<SelectPhotoItemBean>()
    private var listLocalDetail = ArrayList<LocalMedia>()
    /**
     * Holds the inflated spec rows, index-aligned with specDataList; validation and viewIntoData
     * read the typed text from here.
     */
    private var specViewList = ArrayList<View>()
    /**
     * Holds one bean per spec row; it is the copy that survives each rebuild of the rows.
     */
    private var specDataList = ArrayList<SpecUpLoadBean>()
    /**
     * Filled once from GETPREFECTURELIST and reused on later opens of the zone picker.
     */
    private val prefectureList: ArrayList<PrefectureBean> = ArrayList()
    /**
     * Attribute groups whose children carry both a pending selected flag and a committed
     * realSelected flag.
     */
    private val attributeList: ArrayList<FiltrateListBean> = ArrayList()
    private lateinit var attrAdapter: AttributeListAdapter
    private var prefectureBottomSheet: BottomSheetBehavior<View>? = null
    private var attributeBottomSheet: BottomSheetBehavior<View>? = null
    /**
     * An empty string means nothing has been chosen yet; the click handlers and checkCommodityData
     * test these ids with isEmpty.
     */
    private var storeTypeId = ""
    private var commodityTypeId = ""
    private var prefectureId = ""
    /**
     * Holds the committed attribute picks as groupId:childId:childId, with groups joined by "|".
     */
    private var attributeStr = ""
    private var noticeDialog: NoticeDialog? = null
    private var loadingDialog: LoadingDialog? = null
    private var uploadTask: UpLoadImageUtil? = null
    //设置标题内容
    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1,"添加商品")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_commodity_edit
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        loadingDialog = LoadingDialog(this)
        noticeDialog = NoticeDialog(this)
        prefectureBottomSheet = BottomSheetBehavior.from(findViewById(R.id.bs_looper_view))
        attributeBottomSheet = BottomSheetBehavior.from(findViewById(R.id.bs_recycle_view))
        uploadTask = UpLoadImageUtil(this,present)
        // Passes 8 as the limit for product images, the same number that maxSelectNum gets when
        // the gallery opens for request 1001.
        cAdapter = SelectImageAdapter(listImg,8)
        //展示商品图片列表
        with(findViewById<RecyclerView>(R.id.rcy_img_list)){
            layoutManager = GridLayoutManager(this@CommodityAddActivity,4)
            addItemDecoration(GridSpacingItemDecoration(4,5,false))
            adapter = cAdapter
        }
        //默认添加一个展示图
        listImg.add(SelectPhotoItemBean(2,null))
        cAdapter.setNewData(listImg)
        // Int.MAX_VALUE passes the detail grid an effectively unbounded limit, matching the picker
        // call for request 1002.
        dAdapter = SelectImageAdapter(listDetail,Int.MAX_VALUE)
        //展示商品详情图片列表
        with(findViewById<RecyclerView>(R.id.rcy_details_list)){
            layoutManager = GridLayoutManager(this@CommodityAddActivity,4)
            addItemDecoration(GridSpacingItemDecoration(4,5,false))
            adapter = dAdapter
        }
        //默认添加一个详情图
        listDetail.add(SelectPhotoItemBean(2,null))
        dAdapter.setNewData(listDetail)
        //展示属性列表
        attrAdapter = AttributeListAdapter()
        with(findViewById<RecyclerView>(R.id.rcy_attribute_list)){
            layoutManager = LinearLayoutManager(this@CommodityAddActivity)
            adapter = attrAdapter
        }
        initEvent()

    }
    //点击事件
    private fun initEvent(){
        //新增商品规格
        findViewById<LinearLayout>(R.id.ll_add_spec).setOnClickListener {
            addSpec()
        }
        //确认发布
        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            checkCommodityData()
        }
        //店铺类型选择
        findViewById<LinearLayout>(R.id.ll_store_type).setOnClickListener {
            // Both type rows open the same selector with request 1003, and the "item" extra tells
            // onActivityResult which field the result fills: 0 for the store type, 1 for the
            // commodity type.
            startActivityForResult<TypeSelectActivity>(1003,"item" to 0)
        }
        //商品类型
        findViewById<LinearLayout>(R.id.ll_commodity_type).setOnClickListener {
            startActivityForResult<TypeSelectActivity>(1003,"item" to 1)
        }
        //所属专区选择
        findViewById<LinearLayout>(R.id.ll_prefecture_select).setOnClickListener {
            // The zone list is fetched on the first tap only; onSuccess then fills prefectureList
            // and opens the picker itself.
            if (prefectureList.isNotEmpty())
                showPrefectureList()
            else
                present?.getPrefectureList()
        }
        //选择所属专区关闭
        findViewById<LinearLayout>(R.id.iv_lopper_close).setOnClickListener {
            prefectureBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<View>(R.id.view_open_empty).setOnClickListener {
            prefectureBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        //所属专区确定
        findViewById<Button>(R.id.bt_ok).setOnClickListener {
            // selectedItem is an index into the strings built by showPrefectureList, and those
            // keep the order of prefectureList, so the same index gives both the id and the name.
            prefectureId = prefectureList[findViewById<LoopView>(R.id.lv_list).selectedItem].id
            findViewById<TextView>(R.id.tv_prefecture_name).text = prefectureList[findViewById<LoopView>(R.id.lv_list).selectedItem].name
            prefectureBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        //属性列表
        findViewById<LinearLayout>(R.id.ll_attribute_select).setOnClickListener {
            // Attribute params are requested for a store type and zone pair, so both must be set
            // before the first fetch.
            if (storeTypeId.isEmpty()){
                Toast.makeText(this,"请选择商城分类",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (prefectureId.isEmpty()){
                Toast.makeText(this,"请选择所属专区",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Once attributeList is filled it is shown again without a new request.
            if (attributeList.isNotEmpty())
                showAttributeList()
            else
                present?.getTypeParams(storeTypeId,prefectureId,true)
        }
        //关闭属性列表
        findViewById<LinearLayout>(R.id.iv_recycle_close).setOnClickListener {
            attributeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<View>(R.id.view_recycle_empty).setOnClickListener {
            attributeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        //属性列表确定
        findViewById<Button>(R.id.bt_select_ok).setOnClickListener {
            // Commits the pending checkbox states, and showAttributeList copies realSelected back
            // into selected on each open, so closing the sheet without this button discards the
            // edits.
            for (i in 0 until attributeList.size){
                for (j in attributeList[i].children){
                    j.realSelected = j.selected
                }
            }
            // sb collects the display names and cb the id string. For example, if group g1 has
            // children a and b picked and group g2 has c picked, cStr becomes "a:b:" and then
            // "c:", so cb ends as "g1:a:b|g2:c".
            val sb = StringBuilder()
            val cb = StringBuilder()
            var cStr: String
            for (i in 0 until attributeList.size){
                cStr = ""
                for (j in attributeList[i].children){
                    if (j.realSelected){
                        sb.append(j.name+",")
                        cStr += j.id+":"
                    }
                }
                // Groups with no picked child are left out entirely, and substring drops the
                // trailing ':' from cStr.
                if (cStr.length > 0){
                    if (cb.isNotEmpty())
                        cb.append("|")
                    cb.append(attributeList[i].id).append(":")
                    cb.append(cStr.substring(0,cStr.length-1))
                }
            }
            // Drops the trailing comma from the joined names, or clears the label when nothing is
            // picked.
            findViewById<TextView>(R.id.tv_attribute_list).text = if (sb.isNotEmpty()) sb.substring(0,sb.length-1) else ""
            attributeStr = cb.toString()
            attributeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        //展示图 添加图片
        cAdapter.setOnItemClickListener { adapter, view, position ->
            when(adapter.getItemViewType(position)){
                // The current picks are passed through selectionMedia, so the picker returns the
                // full new selection, and onActivityResult replaces the lists instead of appending
                // to them.
                2 -> PictureSelector.create(this@CommodityAddActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .maxSelectNum(8)
                        .selectionMedia(listLocalImg)
                        .isCamera(true)
                        .compress(true)
                        .withAspectRatio(1, 1)
                        .hideBottomControls(false)
                        .forResult(1001)
            }
        }
        //展示图删除或预览
        cAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(adapter.getItemViewType(position)){
                // Only picture items (type 1) have delete and preview children, and they sit
                // before the add tile, so one position is valid in both listImg and listLocalImg.
                1 -> when(view.id){
                    R.id.img_del -> {
                        // Both parallel lists must lose the same index; removing from just one
                        // would shift every later preview and upload path.
                        listImg.removeAt(position)
                        listLocalImg.removeAt(position)
                        cAdapter.notifyDataSetChanged()
                    }
                        // Previews open on listLocalImg, since the adapter position equals the
                        // media index.
                        R.id.img_evaluation -> {
                            PictureSelector.create(this@CommodityAddActivity)
                                    .themeStyle(R.style.picture_default_style)
                                    .openExternalPreview(position,listLocalImg)
                        }
                }
            }
        }
        //展示详情图 添加图片
        dAdapter.setOnItemClickListener { adapter, view, position ->
            when(adapter.getItemViewType(position)){
                // Matches the product-image flow, but with no selection cap and request code 1002.
                2 -> PictureSelector.create(this@CommodityAddActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .maxSelectNum(Int.MAX_VALUE)
                        .selectionMedia(listLocalDetail)
                        .isCamera(true)
                        .compress(true)
                        .withAspectRatio(1, 1)
                        .hideBottomControls(false)
                        .forResult(1002)
            }
        }
        //展示详情图 删除或预览
        dAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(adapter.getItemViewType(position)){
                1 -> when(view.id){
                    R.id.img_del -> {
                        // Keeps listDetail and listLocalDetail aligned, as for the product images.
                        listDetail.removeAt(position)
                        listLocalDetail.removeAt(position)
                        dAdapter.notifyDataSetChanged()
                    }
                    R.id.img_evaluation -> {
                        PictureSelector.create(this@CommodityAddActivity)
                                .themeStyle(R.style.picture_default_style)
                                .openExternalPreview(position,listLocalDetail)
                    }
                }
            }
        }
        // isSuccess is false when the upload fails. The dialog is closed either way, and the commodity
        // is submitted only on success.
        uploadTask?.setOnUploadImageResultListener { isSuccess, sourceList ->
            closeProgressDialog()
            // Index 0 holds the product images and index 1 the detail images, the same order
            // checkCommodityData adds them to the upload sources.
            if (isSuccess){
                val commodityImageList = ArrayList<String>()
                val detailImageList = ArrayList<String>()
                sourceList[0].imageList.forEach {
                    commodityImageList.add(it.netPath)
                }
                sourceList[1].imageList.forEach {
                    detailImageList.add(it.netPath)
                }
                // Copies the text typed in the spec rows into specDataList, which is what gets
                // submitted.
                viewIntoData()
                present?.upLoadCommodity(storeTypeId,commodityTypeId,prefectureId,findViewById<EditText>(R.id.et_name).text.toString(),findViewById<EditText>(R.id.et_info).text.toString(),commodityImageList,detailImageList,findViewById<EditText>(R.id.et_spec_title).text.toString(),specDataList,attributeStr)

            }
        }
        // The notice is shown after a successful submit, so dismissing it closes the screen with
        // the RESULT_OK already set in onSuccess.
        noticeDialog?.setOnDismissListener {
            finish()
        }
    }
    //更新商品规格列表
    private fun updateSpecList(){
        findViewById<LinearLayout>(R.id.ll_spec_list).removeAllViews()
        specViewList.clear()
        for (i in 0 until specDataList.size){
            val v = View.inflate(this,R.layout.item_spec_add,null)
            v.findViewById<TextView>(R.id.tv_spec_title).text = "规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i+1)}"
            v.findViewById<EditText>(R.id.et_name).setText(specDataList[i].name)
            v.findViewById<EditText>(R.id.et_old).setText(specDataList[i].marketPrice)
            v.findViewById<EditText>(R.id.et_now).setText(specDataList[i].storePrice)
            v.findViewById<EditText>(R.id.et_stock).setText(specDataList[i].stock)
            v.findViewById<LinearLayout>(R.id.iv_delete).setOnClickListener {
                // Captures the index i at build time; each removal rebuilds all rows, so the
                // captured indices stay in line with specDataList.
                subSpec(i)
            }
            findViewById<LinearLayout>(R.id.ll_spec_list).addView(v)
            specViewList.add(v)
        }
    }
    //将输入框数据存储到集合中
    private fun viewIntoData(){
        for (i in 0 until specViewList.size){
            val bean = specDataList[i]
            val v = specViewList[i]
            bean.name = v.findViewById<EditText>(R.id.et_name).text.toString()
            bean.marketPrice= v.findViewById<EditText>(R.id.et_old).text.toString()
            bean.storePrice = v.findViewById<EditText>(R.id.et_now).text.toString()
            bean.stock = v.findViewById<EditText>(R.id.et_stock).text.toString()

        }
    }
    //添加商品规格
    private fun addSpec(){
        // Saves the typed text first, then appends an empty bean, then rebuilds, so existing rows
        // keep their input.
        viewIntoData()
        specDataList.add(SpecUpLoadBean())
        updateSpecList()
    }
    //删除商品规格
    private fun subSpec(position: Int){
        // Saves the typed text before removal, so the rows after the deleted one keep their values
        // once the indices shift down by one.
        viewIntoData()
        specDataList.removeAt(position)
        updateSpecList()
    }
    //专区列表选择器
    private fun showPrefectureList(){
        val strList = ArrayList<String>()
        prefectureList.forEach {
            strList.add(it.name)
        }
        // The names follow the order of prefectureList, which the OK handler relies on when it
        // reads selectedItem.
        findViewById<LoopView>(R.id.lv_list).setItems(strList)
        prefectureBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }
    //展示属性列表
    private fun showAttributeList(){
        // Resets the pending flags to the committed ones before the sheet appears, which undoes
        // any edits from a sheet closed without OK.
        for (i in 0 until attributeList.size){
            for (j in attributeList[i].children){
                j.selected = j.realSelected
            }
        }
        attrAdapter.notifyDataSetChanged()
        attributeBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }
    /**
     * Stops at the first failed check and shows a toast for it. Images, name, description, both
     * type ids, spec title and the spec rows are checked, then the detail images, and only then
     * does the upload start.
     */
    private fun checkCommodityData(){
        if (listLocalImg.size <= 0){
            Toast.makeText(this,"请上传商品图片",Toast.LENGTH_SHORT).show()
            return
        }
        if (findViewById<EditText>(R.id.et_name).text.isEmpty()){
            Toast.makeText(this,"请输入商品名称",Toast.LENGTH_SHORT).show()
            return
        }
        if (findViewById<EditText>(R.id.et_info).text.isEmpty()){
            Toast.makeText(this,"请输入商品描述",Toast.LENGTH_SHORT).show()
            return
        }
        if (storeTypeId.isEmpty()){
            Toast.makeText(this,"请选择商城分类",Toast.LENGTH_SHORT).show()
            return
        }
        if (commodityTypeId.isEmpty()){
            Toast.makeText(this,"请选择店铺分类",Toast.LENGTH_SHORT).show()
            return
        }
        if (findViewById<EditText>(R.id.et_spec_title).text.isEmpty()){
            Toast.makeText(this,"请输入规格标题",Toast.LENGTH_SHORT).show()
            return
        }
        if (specDataList.size <= 0){
            Toast.makeText(this,"请添加规格",Toast.LENGTH_SHORT).show()
            return
        }
        var isPass = true
        // Reads the live EditText rows rather than specDataList, because the beans are only
        // refreshed by viewIntoData.
        for (i in 0 until specDataList.size){
            val v = specViewList[i]
            if (v.findViewById<EditText>(R.id.et_name).text.isEmpty()){
                Toast.makeText(this,"请输入规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i+1)}名称",Toast.LENGTH_SHORT).show()
                isPass = false
                break
            }
            if (v.findViewById<EditText>(R.id.et_old).text.isEmpty()){
                Toast.makeText(this,"请输入规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i+1)}原价",Toast.LENGTH_SHORT).show()
                isPass = false
                break
            }
            if (v.findViewById<EditText>(R.id.et_now).text.isEmpty()){
                Toast.makeText(this,"请输入规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i+1)}售价",Toast.LENGTH_SHORT).show()
                isPass = false
                break
            }
            if (v.findViewById<EditText>(R.id.et_stock).text.isEmpty()){
                Toast.makeText(this,"请输入规格${ArabicNumToChineseNumUtil.arabicNumToChineseNum(i+1)}库存",Toast.LENGTH_SHORT).show()
                isPass = false
                break
            }
        }
        if (!isPass)
            return
        if (listLocalDetail.size <= 0){
            Toast.makeText(this,"请上传商品详情",Toast.LENGTH_SHORT).show()
            return
        }
        //上传图片实现
        val uSourceList = ArrayList<UpLoadImageData>()
        val uList = ArrayList<UpLoadImageList>()
        val uDetailList = ArrayList<UpLoadImageList>()
        listLocalImg.forEach {
            uList.add(UpLoadImageList(it.compressPath))
        }
        listLocalDetail.forEach {
            uDetailList.add(UpLoadImageList(it.compressPath))
        }
        uSourceList.add(UpLoadImageData(uList,1,"商品图片"))
        uSourceList.add(UpLoadImageData(uDetailList,2,"商品详情"))
        uploadTask?.addImagesToSources(uSourceList)
        // The loading dialog stays up until the upload listener calls closeProgressDialog, on
        // success or failure.
        uploadTask?.start()
        showProgressDialog()
    }
    //重置相关数据
    private fun resetUploadView(){
        storeTypeId = ""
        commodityTypeId = ""
        prefectureId = ""
        attributeStr = ""
        listImg.clear()
        listLocalImg.clear()
        listImg.add(SelectPhotoItemBean(2,null))
        cAdapter.setNewData(listImg)
        listDetail.clear()
        listLocalDetail.clear()
        listDetail.add(SelectPhotoItemBean(2,null))
        dAdapter.setNewData(listDetail)
        specViewList.clear()
        specDataList.clear()
        updateSpecList()
        for (i in 0 until attributeList.size){
            for (j in attributeList[i].children){
                j.selected = false
            }
        }
        attrAdapter.setNewData(attributeList)
        findViewById<EditText>(R.id.et_name).setText("")
        findViewById<EditText>(R.id.et_info).setText("")
        findViewById<EditText>(R.id.et_spec_title).setText("")
        findViewById<TextView>(R.id.tv_store_type).text = ""
        findViewById<TextView>(R.id.tv_commodity_type).text = ""
        findViewById<TextView>(R.id.tv_prefecture_name).text = ""
        findViewById<TextView>(R.id.tv_attribute_list).text = ""
    }
    //返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled; a cancelled picker or selector leaves all current
        // state unchanged.
        when(resultCode){
            Activity.RESULT_OK -> when(requestCode){
                1001 -> {
                    // Replaces both parallel lists with the returned selection, then adds the add
                    // tile again as the last item so position indices still match listLocalImg.
                    val temp = PictureSelector.obtainMultipleResult(data)

                    listLocalImg.clear()
                    listLocalImg.addAll(temp)
                    listImg.clear()
                    temp.forEach {

                        listImg.add(SelectPhotoItemBean(1,it))
                    }

                    listImg.add(SelectPhotoItemBean(2,null))
                    cAdapter.setNewData(listImg)

                }
                1002 -> {
                    // Works the same way as 1001 for the detail image lists.
                    val temp = PictureSelector.obtainMultipleResult(data)

                    listLocalDetail.clear()
                    listLocalDetail.addAll(temp)
                    listDetail.clear()
                    temp.forEach {

                        listDetail.add(SelectPhotoItemBean(1,it))
                    }

                    listDetail.add(SelectPhotoItemBean(2,null))
                    dAdapter.setNewData(listDetail)
                }
                //商城分类或店铺分类
                1003 -> {
                    if (data != null){
                        val name = data.getStringExtra("name")
                        val id = data.getStringExtra("id")
                        // The selector sends back the "item" it was launched with; a missing value
                        // falls back to 0 and so updates the store type.
                        val item = data.getIntExtra("item", 0)
                        if (item == 0){
                            storeTypeId = id
                            findViewById<TextView>(R.id.tv_store_type).text = name
                        }else if (item == 1){
                            commodityTypeId = id
                            findViewById<TextView>(R.id.tv_commodity_type).text = name
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes each presenter success by flag: zones open the picker, type params fill the attribute
     * sheet, and a product upload shows the notice.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when(flag){
            HXContract.GETPREFECTURELIST -> {
                prefectureList.clear()
                // The presenter's payload for this flag is cast to a list of PrefectureBean
                // without a check.
                prefectureList.addAll(data as List<PrefectureBean>)
                showPrefectureList()
            }
            HXContract.GETTYPEPARAMS -> {
                if (data != null){
                    // The cast smart-casts data, so the lines below use it as a list; an empty
                    // list shows a toast and leaves attributeList as it was.
                    data as List<FiltrateListBean>
                    if (data.isNotEmpty()){
                        attributeList.clear()
                        attributeList.addAll(data)
                        attrAdapter.setNewData(attributeList)
                        showAttributeList()
                    }else{
                        Toast.makeText(this,"未发现分类",Toast.LENGTH_SHORT).show()
                    }
                }
            }
            HXContract.UPLOADCOMMODITY -> {
                if (data != null){
                    data as String
                    // Shows the notice and sets RESULT_OK, so the caller sees success once the
                    // dismiss listener finishes this screen.
                    noticeDialog?.showNotice(3)
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    override fun onFailed(errorMsg: String?, isRefreshList: Boolean) {

        // Presenter errors surface only as a toast; form state and the loaded lists are kept so
        // the user can retry.
        Toast.makeText(this,errorMsg!!,Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetCon: Boolean) {
        // A toast is shown only when isNetCon is true.
        if (isNetCon)
            Toast.makeText(this,"请检查网络连接",Toast.LENGTH_SHORT).show()
    }
    //展示上传图片Dialog
    private fun showProgressDialog(){
        loadingDialog?.showLoading("上传中...")
    }
    //上传完毕关闭等待上传图片Dialog
    private fun closeProgressDialog(){
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any upload still running once the screen is gone.
        uploadTask?.stop()
    }
}
