/*
 * Lets a seller create one banner, either linked to a URL (type 1) or to a commodity (type 2), as
 * chosen by the "type" intent extra. A picked image path and a chosen commodity id are kept in the
 * photo and goodId fields, filled in by onActivityResult for request codes 1001 and 6002.
 * Submitting checks the required fields, then uploads the image through UpLoadImageUtil. Its
 * result listener sends the returned network path and the form values to
 * HXPresent.addSellerBanner. When that succeeds, onSuccess sets RESULT_OK and clears the form but
 * leaves the screen open.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.melbera.lib.commonutils.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.utils.UpLoadImageUtil
import kotlinx.android.synthetic.main.activity_banner_add.*

class BannerAddActivity:BaseActivity(),HXContract.View {
    override fun getTitleType(): PublicTitleData {
       return PublicTitleData(1,findViewById<TextView>(R.id.tv_public_title).text.toString())
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_banner_add
    }

    // initView passes this presenter to UpLoadImageUtil, so it has to be set already when initView
    // runs.
    private var present: HXPresent?= null

    private var loadingDialog:LoadingDialog?= null

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    // Created in initView, given its result listener in initEvent, and stopped in onDestroy.
    private var uploadTask:UpLoadImageUtil?= null

    // 1 shows the URL row and 2 shows the commodity row. It is also sent to the server as a
    // string. Any other value matches neither branch, so the layout keeps its own visibilities.
    private var type = 1
    // Local path of the compressed picked image; empty means no image has been chosen yet.
    private var photo = ""
    // Filled from the commodity picker's "linkId"; for type 1 it stays empty and is sent as an
    // empty string.
    private var goodId = ""

    override fun initView() {
        loadingDialog = LoadingDialog(this)
        type = intent.getIntExtra("type",1)
        uploadTask = UpLoadImageUtil(this,present)
        when(type){
            1->{
                findViewById<TextView>(R.id.tv_public_title).text = "广告Banner"
                ll_url_link.visibility = View.VISIBLE
                ll_link_commodity.visibility = View.GONE
            }
            2->{
                findViewById<TextView>(R.id.tv_public_title).text = "商品Banner"
                ll_url_link.visibility = View.GONE
                ll_link_commodity.visibility = View.VISIBLE

            }
        }
        // Must run after uploadTask is created, because the listener is registered with a safe
        // call and would be skipped if uploadTask were still null.
        initEvent()

    }

    private fun initEvent(){
        iv_banner_select.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Allows one image, with the camera offered and compression on; the pick comes
                // back to onActivityResult under request code 1001.
                PictureSelector.create(this@BannerAddActivity)
                    .openGallery(PictureMimeType.ofImage())//全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .imageSpanCount(3)
                    .selectionMode(2)//多选 or 单选
                    .maxSelectNum(1)
                    .isCamera(true)
                    .cropWH(1680,360)
                    .compress(true)
                    .withAspectRatio(1, 1)//裁剪比例
                    .hideBottomControls(false)//是否隐藏uCrop工具栏
                    .forResult(1001)
            }

        })

        ll_link_commodity.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@BannerAddActivity,DiscountConditionActivity::class.java)
                // Passes on the storeId that this activity itself received, so the picker can show
                // that store's items.
                intent.putExtra("storeId",this@BannerAddActivity.intent.getStringExtra("storeId"))
                startActivityForResult(intent,6002)
            }

        })

        bt_submit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The checks run in order, and the first empty field shows a toast and stops the
                // submit. For example, type 2 with a number filled in but no commodity stops at
                // the goodId check before the photo check.
                when(type){
                    1->{
                        if (et_sort_num.text.isEmpty()){
                            Toast.makeText(this@BannerAddActivity, "请输入序号", Toast.LENGTH_SHORT).show()
                            return
                        }

                        if (et_url_link.text.isEmpty()){
                            Toast.makeText(this@BannerAddActivity, "请输入链接地址", Toast.LENGTH_SHORT).show()
                            return
                        }

                        if (photo.isEmpty()){
                            Toast.makeText(this@BannerAddActivity, "请上传图片", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                    2->{
                        if (et_sort_num.text.isEmpty()){
                            Toast.makeText(this@BannerAddActivity, "请输入序号", Toast.LENGTH_SHORT).show()
                            return
                        }

                        if (goodId.isEmpty()){
                            Toast.makeText(this@BannerAddActivity, "请选择商品", Toast.LENGTH_SHORT).show()
                            return
                        }

                        if (photo.isEmpty()){
                            Toast.makeText(this@BannerAddActivity, "请上传图片", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                }

                // Wraps the single local path as one group holding one image, which is why the
                // result listener reads index 0 of both lists.
                var images = ArrayList<UpLoadImageData>()
                val upLoadImageList = ArrayList<UpLoadImageList>()

                upLoadImageList.add(UpLoadImageList(photo))
                images.add(UpLoadImageData(upLoadImageList,1,"Banner"))
                uploadTask?.addImagesToSources(images)
                uploadTask?.start()
                // The dialog opens after the upload starts and is closed only by the result
                // listener.
                showProgressDialog()
            }

        })

        uploadTask?.setOnUploadImageResultListener(object :UpLoadImageUtil.OnUploadImageResultListener{
            override fun onResult(success: Boolean, images: List<UpLoadImageData>) {
                // The dialog closes on both outcomes; a failed upload does nothing else, so the
                // form keeps its values for a retry.
                closeProgressDialog()
                if (success){
                    // Reads the first group's first image, matching the single image queued at
                    // submit.
                    val thumb = images[0].imageList[0].netPath
                    // The URL text is sent even for type 2, where its row is hidden.
                    present?.addSellerBanner(thumb,et_sort_num.text.toString(),type.toString(),et_url_link.text.toString(),
                        goodId)
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, so an earlier image or commodity choice is kept.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                1001->{
                    var selectList : List<LocalMedia>  = PictureSelector.obtainMultipleResult(data)
                    // Uses the compressed file, since compress(true) was requested, and takes only
                    // the first item because at most one can be selected.
                    photo = selectList.get(0).compressPath
                    GlideImageLoader().displayImage(this, selectList.get(0).compressPath, iv_banner_select)

                }

                6002->{
                    // The commodity picker returns its choice under the "linkId" and "linkName"
                    // extras.
                    goodId = data!!.getStringExtra("linkId")
                    tv_commodity_name.text = data.getStringExtra("linkName")
                }
            }
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        flag?.let {
            // Only the banner-add response is handled; any other flag is ignored.
            if (flag == HXContract.ADDSELLERBANNER){
                data as String
                Toast.makeText(this, "Banner上传成功", Toast.LENGTH_SHORT).show()
                // The result is set but the activity stays open; clearing the fields lets another
                // banner of the same type be added.
                setResult(RESULT_OK)
                goodId = ""
                photo = ""
                et_sort_num.setText("")
                et_url_link.setText("")
                tv_commodity_name.text = ""
                iv_banner_select.setImageDrawable(null)
                return
            }
        }
    }

    override fun onFailed(errorMsg: String?, flag: Boolean) {
        Toast.makeText(this, errorMsg!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(flag: Boolean) {
        // Shows the toast only when flag is true.
        if (flag){
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
            return
        }
    }

    private fun showProgressDialog(){
        loadingDialog?.showLoading("上传中...")
    }
    private fun closeProgressDialog(){
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any upload that is still running so it doesn't report back to a destroyed screen.
        uploadTask?.stop()
    }
}
