/*
 * Edits one existing seller banner received through the intent and saves it through the presenter.
 * initView fills the form from the banner and, by type, shows either the URL field (type 1) or the
 * linked-commodity row (type 2). The picker and commodity screens report back through
 * onActivityResult into photo and banner.goodsid. On submit, a newly chosen picture is uploaded
 * first and its network path is sent with the update; otherwise the stored image URL is reused.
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
import com.mirero.store.huixiang.bean.BannerManageBean
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.utils.UpLoadImageUtil
import kotlinx.android.synthetic.main.activity_banner_edit.*

class BannerEditActivity : BaseActivity(), HXContract.View {

    // Created in beForSetContentView, so it exists before initView hands it to the upload helper.
    private var present: HXPresent? = null
    private var loadingDialog: LoadingDialog? = null
    // Assigned from the "banner" extra in initView; any read before that, such as getTitleType,
    // throws.
    private lateinit var banner: BannerManageBean
    private var uploadTask: UpLoadImageUtil? = null

    // Local compressed path of a newly picked image; empty means the banner keeps its current
    // imgurl.
    private var photo = ""

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, when (banner.type) {
            1 -> "广告Banner"
            2 -> "商品Banner"
            else -> ""
        })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_banner_edit
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        loadingDialog = LoadingDialog(this)
        banner = intent.getSerializableExtra("banner") as BannerManageBean

        // Must be created before initEvent runs, because initEvent registers the result listener
        // on it.
        uploadTask = UpLoadImageUtil(this, present)

        et_sort_num.setText(banner.sort)

        GlideImageLoader().displayImage(this, banner.imgurl, iv_banner_select)
        // Other types leave both rows' visibility unchanged.
        when (banner.type) {
            1 -> {
                ll_url_link.visibility = View.VISIBLE
                ll_link_commodity.visibility = View.GONE

                et_url_link.setText(banner.hrefurl)
            }
            2 -> {
                ll_url_link.visibility = View.GONE
                ll_link_commodity.visibility = View.VISIBLE

                tv_commodity_name.setText(banner.linkremark)
            }
        }

        initEvent()
    }

    private fun initEvent() {
        iv_banner_select.setOnClickListener {
            // Request code 1001 is matched in onActivityResult to take the single picked image.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(3)
                    .selectionMode(2)
                    .maxSelectNum(1)
                    .isCamera(true)
                    .cropWH(1680, 360)
                    .compress(true)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(false)
                    .forResult(1001)
        }
        ll_link_commodity.setOnClickListener {
            // Request code 6002 brings back the chosen commodity's id and name; this screen's
            // storeId extra is passed on.
            startActivityForResult(Intent(this,DiscountConditionActivity::class.java).putExtra("storeId",intent.getStringExtra("storeId")),6002)
        }
        bt_submit.setOnClickListener {
            // Type 1 needs a sort number and URL, type 2 a sort number and a chosen commodity; any
            // other type skips validation.
            when(banner.type) {
                1 -> {
                    if (et_sort_num.text.isEmpty()) {
                        Toast.makeText(this, "请输入序号", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    if (et_url_link.text.isEmpty()) {
                        Toast.makeText(this, "请输入链接地址", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }
                2 -> {
                    if (et_sort_num.text.isEmpty()) {
                        Toast.makeText(this, "请输入序号", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    if (banner.goodsid.isEmpty()) {
                        Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }
            }
            // Type 1 sends an empty objectStoreid and type 2 the selected goodsid, while hrefUrl
            // is always the URL field text.
            if (photo.isEmpty()) {
                present?.updateSellerBanner(id = banner.id,
                        imgUrl = banner.imgurl,
                        sort = et_sort_num.text.toString(),
                        type = banner.type.toString(),
                        hrefUrl = et_url_link.text.toString(),
                        objectStoreid = if(banner.type == 1){"" }else banner.goodsid)
            } else {
                // Queues the one local path as a single Banner image group; the listener below
                // sends the update once the upload reports back.
                uploadTask?.addImagesToSources(arrayListOf(UpLoadImageData(arrayListOf(UpLoadImageList(photo)), type = 1, imageType = "Banner")))
                uploadTask?.start()
                showProgressDialog()
            }
        }
        uploadTask?.setOnUploadImageResultListener(object : UpLoadImageUtil.OnUploadImageResultListener {
            override fun onResult(isSuccess: Boolean, resultImagesList: List<UpLoadImageData>) {
                closeProgressDialog()
                // On failure the dialog closes and no update or message follows.
                if (isSuccess) {
                    // Only one image was queued, so the first entry of the first group holds its
                    // uploaded path.
                    val img = resultImagesList[0].imageList[0].netPath

                    present?.updateSellerBanner(id = banner.id,
                            imgUrl = img,
                            sort = et_sort_num.text.toString(),
                            type = banner.type.toString(),
                            hrefUrl = et_url_link.text.toString(),
                            objectStoreid = if(banner.type == 1){"" }else banner.goodsid)
                }
            }
        })
    }

    /**
     * 图片选择器与商品选择的返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, so photo and goodsid keep their previous values.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1001 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    //一张图片
                    photo = selectList[0].compressPath
                    GlideImageLoader().displayImage(this, selectList[0].compressPath, iv_banner_select)
                }
                6002->{
                    // Writes into banner itself, which both the submit check and the update
                    // request read.
                    banner.goodsid = data!!.getStringExtra("linkId")
                    tv_commodity_name.setText(data.getStringExtra("linkName"))
                }
            }
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.UPDATESELLERBANNER -> {
                data as String
                Toast.makeText(this, "Banner修改成功", Toast.LENGTH_SHORT).show()
                // Tells the calling screen the banner changed before closing.
                setResult(Activity.RESULT_OK)
                this.finish()
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        Toast.makeText(this, message!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isShow: Boolean) {
        // Network errors are shown only when the presenter asks for it.
        if (isShow) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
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

        // Stops the upload helper in case an upload is still running when the screen goes away.
        uploadTask?.stop()
    }
}
