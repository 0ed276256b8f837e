/*
 * Shows and edits the user's profile (nickname, phone, card number and avatar), starting from an
 * AccountBean passed in the launching intent. Tapping the avatar opens PictureSelector with
 * request 1001, and the compressed local path it returns is kept in photo. Saving either sends
 * only the nickname through the presenter, or first uploads photo with UpLoadImageUtil and then
 * sends the returned network path. A successful update is written into shared preferences. Phone
 * changes arrive as UserChangeEvent over EventBus, which is registered in initView and
 * unregistered in onDestroy.
 */
package com.mirero.store.huixiang.modules.mine

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import com.melbera.lib.commonutils.LoadingDialog
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.AccountBean
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.event.UserChangeEvent
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.utils.UpLoadImageUtil

import kotlinx.android.synthetic.main.activity_account.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * @package com.mirero.store.huixiang.modules.mine
 * @FileName AccountActivity
 * description：个人信息
 */

class AccountActivity : BaseActivity(), HXContract.View {
    override fun getLayoutResource(): Int {
        return R.layout.activity_account
    }

    private var present: HXPresent? = null
    /**
     * Local compressed path of an avatar picked on this screen; while it is empty, saving skips
     * the upload and sends an empty avatar.
     */
    private var photo = ""
    /**
     * Filled only by a successful upload, and saved under "avatar" once the profile update
     * succeeds.
     */
    private var netPhoto = ""
    private var loadingDialog: LoadingDialog? = null
    private var uploadTask: UpLoadImageUtil? = null
    private var account: AccountBean? = null

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(3, "个人信息", "保存")
    }

    override fun beForSetContentView() {
        // Created before initView runs, because initView passes it to UpLoadImageUtil.
        present = HXPresent(this)
    }

    override fun initView() {
        loadingDialog = LoadingDialog(this)
        // The cast is non-null, so starting this screen without an "account" extra throws here.
        account = intent.getSerializableExtra("account") as AccountBean
        EventBus.getDefault().register(this)
        uploadTask = UpLoadImageUtil(this,present)
        GlideImageLoader().displayHeadImage(this,account?.avatar_url,iv_user_head)
        et_user_name.setText(account?.nick_name)
        et_user_phone.setText(account?.phone)
        tv_recommend_num.setText(account?.card_num)
        initEvent()
    }

    private fun initEvent() {
        ll_my_phone.setOnClickListener {
            val phone = account?.phone
            startActivity<MyPhoneActivity>("phone" to phone)
        }
        ll_address.setOnClickListener {
            startActivity<MyAddressActivity>()
        }
        iv_user_head.setOnClickListener {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(3)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)
                    .maxSelectNum(1)
                    .isCamera(true)
                    .cropWH(100, 100)
                    .compress(true)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(false)
                    .forResult(1001)
        }
        // Save button: an empty nickname only shows a toast. With no new photo, the nickname is
        // sent at once. Otherwise the upload starts and the update waits for the result listener
        // below.
        ll_public_right.setOnClickListener {
            val userNameLength = et_user_name.text.length
            when {
                 userNameLength== 0 -> {
                     Toast.makeText(this,"请输入用户昵称",Toast.LENGTH_SHORT).show()
                 }
                photo.isEmpty() -> {
                    present?.updateUserInfo("",et_user_name.text.toString())
                }
                else -> {
                    // Wraps the single picked path as one image inside one upload group, which is
                    // the shape addImagesToSources takes.
                    val sources = ArrayList<UpLoadImageData>()
                    val imagePaths = ArrayList<UpLoadImageList>()
                    imagePaths.add(UpLoadImageList(photo))
                    sources.add(UpLoadImageData(imagePaths, 1, "头像"))
                    uploadTask?.addImagesToSources(sources)
                    uploadTask?.start()
                    showProgressDialog()
                }
            }
        }
        // The dialog closes on both outcomes, and only success goes on. The network path is read
        // from the first image of the first group, matching the single group built above.
        uploadTask?.setOnUploadImageResultListener { isSuccess, data ->
            closeProgressDialog()
            if (isSuccess){
                data!![0].imageList[0].netPath.also { netPhoto = it }
                present?.updateUserInfo(netPhoto,et_user_name.text.toString())
            }
        }
    }

    /**
     * Runs on the main thread because it writes to the EditText. The new phone is also stored
     * under the "username" key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event : UserChangeEvent){
        et_user_phone.setText(event.userPhone)
        SharedPreferencesUtil.putUserString(this,"username",event.userPhone)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches forResult(1001). Because maxSelectNum is 1, index 0 is the only picked image.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001){
            val resultList = PictureSelector.obtainMultipleResult(data)
            // The compressed path is used because the selector was opened with compress(true).
            photo = resultList[0].compressPath
            GlideImageLoader().displayImage(this,resultList[0].compressPath,iv_user_head)
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        // Only the nickname/avatar update result is handled here. Other flags are ignored.
        if (flag != null && flag == HXContract.UPDATEUSERINFO){
            Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show()
            SharedPreferencesUtil.putUserString(this,"nickname",et_user_name.text.toString())
            // A non-empty photo means this save went through the upload, so netPhoto holds the
            // matching network path.
            if (photo.isNotEmpty()){
                SharedPreferencesUtil.putUserString(this,"avatar",netPhoto)
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this,string!!,Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        // Shows the toast only when the presenter reports a network error.
        if (isNetError){
            Toast.makeText(this,"请检查网络连接",Toast.LENGTH_SHORT).show()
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
        // Balances the register call in initView, and stops any upload that is still running.
        EventBus.getDefault().unregister(this)
        uploadTask?.stop()
    }
}
