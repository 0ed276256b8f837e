/*
 * Launch screen that picks a route from the stored "isUsed" flag. A returning user goes to
 * MainActivity after two seconds. A first-time user sees the agreement dialog. Agreeing saves the
 * flag and opens MainActivity. Declining shows the notice dialog, and confirming it reopens the
 * agreement, so the two dialogs alternate until the user agrees. The listeners are attached in the
 * same initView call as show(), so they are in place before any tap is handled.
 */
package com.mirero.store.huixiang

import android.os.Handler
import com.gyf.immersionbar.ImmersionBar
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.modules.home.MainActivity
import com.mirero.store.huixiang.view.dialog.AgreementDialog
import com.mirero.store.huixiang.view.dialog.LoadInNoticeDialog
import org.jetbrains.anko.startActivity

class GuideActivity : BaseActivity() {

    private var agreeDialog: AgreementDialog? = null
    private var noticeDialog: LoadInNoticeDialog? = null

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(0, "")
    }

    override fun getLayoutResource(): Int {

        return R.layout.activity_guide
    }


    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarView(R.id.guide_view)
            .init()
        agreeDialog = AgreementDialog(this)
        noticeDialog = LoadInNoticeDialog(this)
        //判断是否是首次使用
        if (SharedPreferencesUtil.getCommonBoolean(this, "isUsed")) {

            // finish() removes this screen from the back stack, so Back from MainActivity does not
            // return here.
            Handler().postDelayed({
                startActivity<MainActivity>()
                finish()
            }, 2000)

        } else {
            agreeDialog?.show()

        }
        noticeDialog?.setOnNoticeConfirmListener(object : LoadInNoticeDialog.OnNoticeConfirmListener {
            override fun onConfirm() {
                agreeDialog?.show()
            }

        })

        agreeDialog?.setOnButtonClickListener(object : AgreementDialog.OnButtonClickListener {
            // isAgree picks one of two branches: true ends onboarding, false starts the
            // notice-and-retry loop.
            override fun onDismissState(isAgree: Boolean) {

                if (isAgree) {
                    // The flag is written only on agreement, so a user who leaves without agreeing
                    // sees the agreement again on the next launch.
                    SharedPreferencesUtil.putCommonBoolean(this@GuideActivity, "isUsed", true)
                    startActivity<MainActivity>()
                    finish()
                } else {
                    noticeDialog?.show()
                }

            }

        })
    }
}
