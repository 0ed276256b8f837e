/*
 * Collects a store-opening application (store name, contact, phone, sale type, city, map address
 * with coordinates, logo and licence images), checks it, and submits it through HXPresent. When
 * started with a "storeInfo" extra, the screen is in reapply mode: it fills the form and keeps the
 * server image URLs in netLogo and netLicense. The sale-type and city pickers share one
 * bottom-sheet list, and the shared pickerType field decides which list is shown and which field
 * bt_ok fills. On submit, any newly picked images go through uploadTask first, and its listener
 * then calls applyStore. If no image changed in reapply mode, applyStore is called directly. A
 * successful APPLYSTORE response closes this screen and opens CheckResultActivity.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.view.View

import com.melbera.lib.commonutils.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.OrdinaryBean
import com.mirero.store.huixiang.bean.SaleTypeBean
import com.mirero.store.huixiang.bean.StoreDataBean
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.utils.UpLoadImageUtil

import kotlinx.android.synthetic.main.activity_open_store.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 开店申请
 */
class OpenStoreActivity : BaseActivity(),HXContract.View{

    /**
     * Created in beForSetContentView, so it already exists when initView passes it to
     * UpLoadImageUtil.
     */
    private var present:HXPresent?=null
    /**
     * Its result listener is registered once in initEvent, and it is stopped in onDestroy.
     */
    private var uploadTask: UpLoadImageUtil? = null
    /**
     * Bottom sheet holding lv_list; the close icon, the empty overlay and bt_ok all set it to
     * hidden.
     */
    private var mBottomSheet:BottomSheetBehavior<View>?=null

    //是否为重新进行开店申请
    private var isOpened=false
    //当前选择的是那个 1:销售模式，2：城市
    private var pickerType=1
    //logo图片路径
    private var logo=""
    //营业执照图片路径
    private var license=""
    //上传成功的 logo图片地址
    private var netLogo=""
    //上传成功的 营业执照图片地址
    private var netLicense=""
    //销售模式id
    private var saleTypeId=""
    //所在城市id
    private var cityId=""
    //销售模式列表
    private val saleTypeList=ArrayList<SaleTypeBean>()
    //城市列表
    private val cityList=ArrayList<OrdinaryBean>()
    //经纬度信息
    private var latitude=0.0
    private var longitude=0.0
    /**
     * Shown while images upload and dismissed by the upload listener whether or not the upload
     * succeeded.
     */
    private var loadingDialog: LoadingDialog?=null
    override fun getLayoutResource(): Int = R.layout.activity_open_store

    override fun getTitleType(): PublicTitleData = PublicTitleData(1,"开店申请")

    override fun beForSetContentView() {
        present= HXPresent(this)
    }

    /**
     * In reapply mode, logo and license stay empty until the user picks new images. checkStoreData
     * relies on that to tell which images changed.
     */
    override fun initView() {
        //重新申请进入时，显示初始数据
        if (intent!=null&&intent.hasExtra("storeInfo")){
            isOpened=true
            // The cast assumes the extra was put as a StoreDataBean.
            val bean=intent.getSerializableExtra("storeInfo") as StoreDataBean
            cityId=bean.city_id
            saleTypeId=bean.sale_type
            netLogo=bean.logo
            netLicense=bean.license
            latitude=bean.latitude
            longitude=bean.longitude
            GlideImageLoader().displayStoreHeadImage(this,bean.logo, cv_store_head)
            GlideImageLoader().displayStoreHeadImage(this,bean.license, cv_store_license)
            et_store_name.setText(bean.name)
            et_user_name.setText(bean.corp_contact)
            et_store_phone.setText(bean.corp_phone)
            tv_sale_type.text = bean.sale_type_name
            tv_store_city.text = bean.city_name
            et_store_address.text = bean.address

        }
        loadingDialog= LoadingDialog(this)
        uploadTask= UpLoadImageUtil(this,present)
        // bs_looper_view must carry a bottom-sheet behaviour in the layout, or from() cannot
        // attach to it.
        mBottomSheet=BottomSheetBehavior.from(bs_looper_view)
        initEvent()
    }

    private fun initEvent() {
        bt_submit.setOnClickListener {
            checkStoreData()
        }
        //上传logo图片
        cv_store_head.setOnClickListener {
            // Request code 1001 marks the logo in onActivityResult. maxSelectNum(1) means only
            // index 0 of the result is read.
            PictureSelector.create(this@OpenStoreActivity)//主页面
                    .openGallery(PictureMimeType.ofImage())  //相册
                    .imageSpanCount(3) //图片列表每行个数
                    .selectionMode(2)
                    .maxSelectNum(1)  //最大选择数量
                    .isCamera(true)  //是否可拍照
                    .cropWH(100,100)
                    .compress(true)  //是否压缩
                    .withAspectRatio(1, 1)  //裁剪框比例
                    .hideBottomControls(false) //是否显示底部图库工具
                    .forResult(1001)
        }
        //上传营业执照
        cv_store_license.setOnClickListener {
            // Request code 1002 marks the licence. Unlike the logo, it sets no cropWH.
            PictureSelector.create(this@OpenStoreActivity)//主页面
                    .openGallery(PictureMimeType.ofImage())  //相册
                    .imageSpanCount(3) //图片列表每行个数
                    .selectionMode(2)
                    .maxSelectNum(1)  //最大选择数量
                    .isCamera(true)  //是否可拍照
                    .compress(true)  //是否压缩
                    .withAspectRatio(1, 1)  //裁剪框比例
                    .hideBottomControls(false) //是否显示底部图库工具
                    .forResult(1002)
        }
        //销售模式
        ll_sale_type.setOnClickListener {
            //如果销售模式列表不为空，直接显示列表，否则去请求网络
            if (saleTypeList.isNotEmpty()){
                // pickerType must be set before showTypeOrCity, because it picks which list is
                // rendered. bt_ok reads it again to know which field to fill.
                pickerType=1
                showTypeOrCity()
            }else{
                // When the list is empty, only the request is sent. onSuccess sets pickerType and
                // opens the sheet once the data arrives.
                present?.getSaleType()
            }
        }
        //城市选择
        ll_store_city.setOnClickListener {
            if (cityList.isNotEmpty()){
                pickerType=2
                showTypeOrCity()
            }else{
                // Same lazy load as the sale types, answered in onSuccess under GETAPPLYCITYLIST.
                present?.getApplyCityList()
            }
        }
        //底部弹框关闭
        iv_lopper_close.setOnClickListener {
            mBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
        }
        view_open_empty.setOnClickListener {
            mBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
        }
        //详细地址
        et_store_address.setOnClickListener {
            // The result for 9001 brings back the address text plus latitude and longitude, read
            // in onActivityResult.
            startActivityForResult<MapAddressActivity>(9001)
        }
        //底部弹框确定事件
        bt_ok.setOnClickListener {
            // lv_list.selectedItem is used as an index. It lines up because showTypeOrCity builds
            // the label list in the same order as the source list.
            if (pickerType==1){
                // Reads from the list that pickerType selected, which is the same list
                // showTypeOrCity rendered into lv_list.
                saleTypeId=saleTypeList[lv_list.selectedItem].value
                tv_sale_type.text = saleTypeList[lv_list.selectedItem].label
            }else{
                // Cities store their id field, while sale types store value.
                cityId=cityList[lv_list.selectedItem].id
                tv_store_city.text = cityList[lv_list.selectedItem].name
            }
            mBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
        }

        //图片上传
        uploadTask?.setOnUploadImageResultListener { isSuccess, result ->
            closeProgressDialog()
            // On failure nothing is submitted and the picked paths are kept, so pressing submit
            // again retries the upload.
            if (isSuccess){
                // Type 1 is the logo and type 2 the licence, as tagged in checkStoreData. If only
                // one image changed in reapply mode, the other net path keeps its prefilled value.
                for (item in result) {
                    if (item.type==1){
                        netLogo=item.imageList[0].netPath
                    }else if (item.type==2){
                        netLicense=item.imageList[0].netPath
                    }
                }
                //上传成功后，提交资料
                present?.applyStore(et_store_name.text.toString(),et_user_name.text.toString(),
                        et_store_phone.text.toString(),cityId,et_store_address.text.toString(),netLogo,netLicense,saleTypeId
                ,latitude.toString(),longitude.toString())
            }
        }

    }

    /**检查输入信息*/
    private fun checkStoreData() {
        // A picked logo is needed only on a first application; reapply falls back to the prefilled
        // netLogo.
        if (!isOpened&&logo.isEmpty()){
            toast("请上传LOGO")
            return
        }
        if (et_store_name.text.isEmpty()){
            toast("请输入店铺名称")
            return
        }
        if (saleTypeId.isEmpty()){
            toast("请选择销售类型")
            return
        }

        if (et_user_name.text.isEmpty()){
            toast("请输入法人姓名")
            return
        }
        if (et_store_phone.text.isEmpty()){
            toast("请输入联系电话")
            return
        }
        if (cityId.isEmpty()){
            toast("请选择城市")
            return
        }

        if (et_store_address.text.isEmpty()){
            toast("请输入详细地址")
            return
        }
        // Same rule for the licence: reapply may keep the prefilled netLicense.
        if (!isOpened&&license.isEmpty()){
            toast("请上传营业执照")
            return
        }
        if (isOpened){
            // Example: only a new logo was picked, so logo is set and license is empty. This takes
            // the else branch, uploads only the type-1 entry, and submits with the existing
            // netLicense.
            if (logo.isEmpty()&&license.isEmpty()){//两张图片都没有更改
                present?.applyStore(et_store_name.text.toString(),et_user_name.text.toString(),
                        et_store_phone.text.toString(),cityId,et_store_address.text.toString(),netLogo,netLicense,saleTypeId,latitude
                        .toString(),longitude.toString())
            }else{
                val images=ArrayList<UpLoadImageData>()
                var logoImages=ArrayList<UpLoadImageList>()
                var licenseImages=ArrayList<UpLoadImageList>()
                // Both single-item lists are built even for an empty path, but each is added to
                // images only when its path is non-empty.
                logoImages.add(UpLoadImageList(logo))
                licenseImages.add(UpLoadImageList(license))
                if (logo.isNotEmpty()){
                    images.add(UpLoadImageData(logoImages,1,"LOGO"))
                }
                if (license.isNotEmpty()){
                    images.add(UpLoadImageData(licenseImages,2,"营业执照"))
                }
                //开启图片上传任务
                uploadTask?.addImagesToSources(images)
                uploadTask?.start()
                showProgressDialog()
            }

        }else{
            // A first application has passed both image checks, so both images are always
            // uploaded.
            val images=ArrayList<UpLoadImageData>()
            val logoImages=ArrayList<UpLoadImageList>()
            val licenseImages=ArrayList<UpLoadImageList>()
            logoImages.add(UpLoadImageList(logo))
            licenseImages.add(UpLoadImageList(license))
            images.add(UpLoadImageData(logoImages,1,"LOGO"))
            images.add(UpLoadImageData(licenseImages,2,"营业执照"))
            //开启图片上传任务
            uploadTask?.addImagesToSources(images)
            uploadTask?.start()
            showProgressDialog()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks leave all fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (requestCode==1001){
                // compressPath is used because both pickers enable compress(true).
                logo=selectList[0].compressPath
                GlideImageLoader().displayImage(this,selectList[0].compressPath,cv_store_head)
            }else if (requestCode==1002){
                license=selectList[0].compressPath
                GlideImageLoader().displayImage(this,selectList[0].compressPath,cv_store_license)
            }else if (requestCode==9001&&data!=null){
                et_store_address.setText(data.getStringExtra("address"))
                // If an extra is missing, the value falls back to 0.0.
                latitude=data.getDoubleExtra("latitude",0.0)
                longitude=data.getDoubleExtra("longitude",0.0)
            }
        }
    }

    /**显示底部弹框*/
    private fun showTypeOrCity(){
        // Builds display labels from whichever list pickerType selects: label for sale types, name
        // for cities.
        val list= ArrayList<String>()
        if (pickerType==1){
            for (bean in saleTypeList) {
                list.add(bean.label)
            }
        }else{
            for (bean in cityList) {
                list.add(bean.name)
            }
        }
        lv_list.setItems(list)
        mBottomSheet?.state=BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Dispatches presenter results by flag. The two list flags also open the picker, because the
     * user's tap only started the request.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when(flag){
            HXContract.GETSALETYPE->{
                if (data!=null){
                    saleTypeList.clear()
                    // Unchecked cast: the presenter is expected to deliver a List<SaleTypeBean>
                    // for this flag.
                    saleTypeList.addAll(data as List<SaleTypeBean>)
                    // Set here because the request can finish after the other picker was used, and
                    // bt_ok reads this value later.
                    pickerType=1
                    showTypeOrCity()
                }
            }

            HXContract.GETAPPLYCITYLIST->{
                if (data!=null){
                    cityList.clear()
                    cityList.addAll(data as List<OrdinaryBean>)
                    pickerType=2
                    showTypeOrCity()
                }
            }

            // Any non-null response counts as success. The screen finishes and CheckResultActivity
            // is started with state -1.
            HXContract.APPLYSTORE->{
                if (data!=null){
                    finish()
                    startActivity<CheckResultActivity>("state" to -1)
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        toast(string!!)
    }

    /**
     * The toast appears only when the presenter asks for the error to be shown.
     */
    override fun onNetError(showError: Boolean) {
        if (showError) {
            toast("请检查网络连接")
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
        // Stops uploadTask after the base class has run its own onDestroy.
        uploadTask?.stop()
    }

}
