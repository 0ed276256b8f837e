/*
 * Settings screen. It shows the current cache size and links to password change, help, and three
 * WebActivity pages chosen by an id extra. It also clears the cache and logs out. Cache clearing
 * runs through one DataCleanUtil instance, whose listener recomputes the size label after a
 * successful clear.
 */
package com.mirero.store.huixiang.modules.mine

import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.event.ComeHomeEvent
import com.mirero.store.huixiang.utils.DataCleanUtil
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SettingActivity : BaseActivity() {

    private var clearTask : DataCleanUtil? = null

    override fun getLayoutResource(): Int = R.layout.activity_setting

    override fun getTitleType(): BaseActivity.PublicTitleData = BaseActivity.PublicTitleData(1,"设置")

    override fun initView() {
        tv_cache_file.text = DataCleanUtil.getTotalCacheSize(this)
        // Must be assigned before initEvent runs. The listener is registered with ?., so it would
        // be silently skipped if clearTask were still null.
        clearTask = DataCleanUtil()
        initEvent()
    }

    private fun initEvent(){
        ll_modify_password.setOnClickListener {
            startActivity<PasswordActivity>()
        }
        bt_login_exit.setOnClickListener {
            // Logout clears the stored user data, posts ComeHomeEvent(3) on the default EventBus
            // and closes this screen, in that order.
            SharedPreferencesUtil.clearUserData(this)
            EventBus.getDefault().post(ComeHomeEvent(3))
            finish()
        }
        ll_user_ruler.setOnClickListener {
            startActivity<WebActivity>("title" to "用户协议","id" to "3")
        }
        ll_user_owner.setOnClickListener {
            startActivity<WebActivity>("title" to "隐私政策","id" to "1")
        }
        ll_about_us.setOnClickListener {
            startActivity<WebActivity>("title" to "关于我们","id" to "2")
        }
        ll_help_list.setOnClickListener {
            startActivity<HelpActivity>()
        }
        ll_clear_file.setOnClickListener {
            clearTask?.clearCacheThread(this)
        }
        clearTask?.setOnDataClearListener(object : DataCleanUtil.OnDataClearListener{
            override fun onDataClear(cleared: Boolean) {
                // The label is recomputed only when cleared is true. A failed clear leaves the old
                // size on screen.
                if (cleared){
                    toast("清理完成")
                    tv_cache_file.text = DataCleanUtil.getTotalCacheSize(this@SettingActivity)
                }
            }
        })
    }
}
