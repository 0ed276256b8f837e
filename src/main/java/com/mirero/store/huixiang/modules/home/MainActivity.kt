/*
 * Hosts a four-tab home screen on a ViewPager and also checks for an app update and installs it.
 * initView fills the tab list from the saved city, wires the tab bar through select, and asks
 * HXPresent for update info once. onSuccess stores the download URL and the forced-update flag.
 * The update dialog then leads through checkDownloadPermission, the install-sources settings
 * screen and APKRefreshDownload to onComplete and openAPK. cityId and cityName are shared by tab
 * gating, fragment reloads and the city result in onActivityResult, and an EventBus subscription
 * lets other screens switch tabs.
 */
package com.mirero.store.huixiang.modules.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.FileProvider
import android.view.KeyEvent

import com.melbera.lib.base.BaseFragment
import com.melbera.lib.commonutils.AppUtils
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.UpdateInfoBean
import com.mirero.store.huixiang.event.ComeHomeEvent
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.modules.mine.MineFragment
import com.mirero.store.huixiang.modules.shop.ShopFragment
import com.mirero.store.huixiang.modules.type.TypeFragment
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.APKRefreshDownload
import com.mirero.store.huixiang.utils.DownloadUtils
import com.mirero.store.huixiang.view.dialog.ApkUpdateDialog
import com.mirero.store.huixiang.view.dialog.OpenAuthorityDialog
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

import java.io.File

import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MainActivity : BaseActivity(),HXContract.View, APKRefreshDownload.OnDownLoadCompleteListener {

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(0, "")
    }

    /**
     * Index order matters: select, showPager and the casts in showPager treat 0 as HomeFragment, 1
     * as TypeFragment, 2 as ShopFragment and 3 as MineFragment.
     */
    private var fragments = ArrayList<BaseFragment>()

    private var authorityDialog: OpenAuthorityDialog? = null

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * can never be within 2000 ms of it.
     */
    private var exitTime: Long = 0

    private var updateDialog: ApkUpdateDialog? = null

    /**
     * Built in beForSetContentView, so it already exists when initView asks it for update info.
     */
    private var present: HXPresent? = null
    //点击定位切换城市的城市code
    private var cityId = ""
    //点击定位切换城市的城市name
    private var cityName = ""
    //是否检测新版本
    private var isLoadUpdate = false

    /**
     * Empty until onSuccess reports an available upgrade; every download start reads it from here.
     */
    private var updateUrl = ""

    /**
     * Both are read by the update dialog's dismiss listener: a forced update that has not finished
     * downloading closes the activity.
     */
    private var isMustUpdate = false
    private var isUpdateComplete = false

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        updateDialog = ApkUpdateDialog(this)

        authorityDialog = OpenAuthorityDialog(this)

        cityId = SharedPreferencesUtil.getCommonString(this, "city_id")
        cityName = SharedPreferencesUtil.getCommonString(this, "city_name")

        initFragment()


        // The flag is restored from saved state in onCreate, so a recreated activity does not ask
        // for update info again.
        if (!isLoadUpdate) {
            //检测是否有新版本
            isLoadUpdate = true
            present?.getUpdateInfo(AppUtils.getVersionName(applicationContext))
        }

        //     如果需要更新，会弹出dialog
        updateDialog?.setOnApkDownloadConfirmListener(object : ApkUpdateDialog.OnApkDownloadConfirmListener {

            override fun onConfirmDownload(info: UpdateInfoBean) {
                checkDownloadPermission()
            }
        })
        updateDialog?.setOnDismissListener { if (isMustUpdate && !isUpdateComplete) finish() }

        //     8.0安卓如果没有开启应用安装权限，就开启
        authorityDialog?.setOnOpenAuthorityConfirmListener(object : OpenAuthorityDialog.OnOpenAuthorityConfirmListener {

            override fun onConfirm() {
                // Opens the system screen for the install-unknown-apps permission; whatever the
                // user does there, returning with request code 10003 starts the download in
                // onActivityResult.
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                startActivityForResult(intent, 10003)
            }
        })

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // With extras present but no "position", getIntExtra falls back to page 0.
        if (intent?.extras != null) {
            val position = intent.getIntExtra("position", 0)
            vp_home.currentItem = position
        }
    }

    private fun initFragment() {
        fragments.clear()
        fragments.add(HomeFragment.newInstance(cityId, cityName))
        fragments.add(TypeFragment.newInstance())
        fragments.add(ShopFragment.newInstance(cityId, false))
        fragments.add(MineFragment.newInstance())

        // Pages come straight from the fragments list, so its size (4) sets the page count.
        vp_home.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragments[position]

            override fun getCount() = fragments.size
        }
        // With four pages, a limit of 3 keeps every tab's fragment alive next to the current one.
        vp_home.offscreenPageLimit = 3

        ll_home.setOnClickListener { select(0) }
        ll_type.setOnClickListener { select(1) }
        ll_shop.setOnClickListener { select(2) }
        ll_mine.setOnClickListener { select(3) }

        select(0)
    }

    /**
     * Marks the chosen tab's icon and label as selected and jumps to its page without animation.
     * Tabs 1 to 3 need a city: with cityId "" or "0" a toast is shown and nothing changes, so only
     * tab 0 is always reachable.
     */
    private fun select(position: Int) {
        when (position) {
            0 -> {
                img_home.isSelected = true
                img_type.isSelected = false
                img_shop.isSelected = false
                img_mine.isSelected = false
                tv_home.isSelected = true
                tv_type.isSelected = false
                tv_shop.isSelected = false
                tv_mine.isSelected = false
                vp_home.setCurrentItem(0, false)
            }
            1 -> {
                if (cityId.isEmpty() || cityId == "0") {
                    toast("请选择已开通城市")
                    return
                }
                img_home.isSelected = false
                img_type.isSelected = true
                img_shop.isSelected = false
                img_mine.isSelected = false
                tv_home.isSelected = false
                tv_type.isSelected = true
                tv_shop.isSelected = false
                tv_mine.isSelected = false
                vp_home.setCurrentItem(1, false)
            }
            2 -> {
                if (cityId.isEmpty() || cityId == "0") {
                    toast("请选择已开通城市")
                    return
                }
                img_home.isSelected = false
                img_type.isSelected = false
                img_shop.isSelected = true
                img_mine.isSelected = false
                tv_home.isSelected = false
                tv_type.isSelected = false
                tv_shop.isSelected = true
                tv_mine.isSelected = false
                vp_home.setCurrentItem(2, false)
            }
            3 -> {
                if (cityId.isEmpty() || cityId == "0") {
                    toast("请选择已开通城市")
                    return
                }
                img_home.isSelected = false
                img_type.isSelected = false
                img_shop.isSelected = false
                img_mine.isSelected = true
                tv_home.isSelected = false
                tv_type.isSelected = false
                tv_shop.isSelected = false
                tv_mine.isSelected = true
                vp_home.setCurrentItem(3, false)
            }
        }
    }

    /**
     * Runs on the main thread, since showPager touches the ViewPager and fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: ComeHomeEvent) {
        showPager(event.position)
    }

    /**
     * Switches pages without select's city check and without updating the tab bar's selected
     * state. Position 0 also scrolls HomeFragment back to its top; position 3 calls backToHead on
     * MineFragment.
     */
    fun showPager(position: Int) {

        when (position) {
            0 -> {
                vp_home.currentItem = position
                (fragments[0] as HomeFragment).backToHead()
            }
            1 -> {
                vp_home.currentItem = position
            }
            2 -> {
                vp_home.currentItem = position
            }
            3 -> {
                (fragments[3] as MineFragment).backToHead()
            }
        }
    }

    /**
     * Pushes the current city into every tab fragment, in list order.
     */
    fun reLoadPagerData() {
        for (i in 0 until fragments.size) {
            fragments[i].initData(cityId, cityName)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A picked city is stored in preferences first, so the next initView reads the same
        // values, and then the tabs reload.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK && data != null) {
            cityId = data.getStringExtra("city_id")
            cityName = data.getStringExtra("city_name")
            SharedPreferencesUtil.putCommonString(this, "city_id", cityId)
            SharedPreferencesUtil.putCommonString(this, "city_name", cityName)
            reLoadPagerData()
        }

        if (requestCode == 10002 && resultCode == 161) {
            val bundle = data?.extras
            val scanResult = bundle!!.getString("qr_scan_result")!!

            // The product id is whatever follows the last '='. For example "x?a=1&id=42" gives
            // "42", and a result with no '=' gives the not-found toast.
            val equalsIndex = scanResult.lastIndexOf("=")

            if ((equalsIndex != -1)) {
                val id = scanResult.subSequence(equalsIndex + 1, scanResult.length).toString()
                startActivity<CommodityDetailsActivity>("id" to id)
            } else {
                toast("商品不存在")
            }
        }

        // Only request code is checked, so the download starts whether or not install permission
        // was granted in settings.
        if (requestCode == 10003) {
            APKRefreshDownload(this).startDownload(updateUrl, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back never closes the screen directly; exit decides between a toast and quitting.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * 两次点击退出程序
     */
    private fun exit() {
        // Two presses within 2000 ms quit. A press at 10000 ms after one at 9000 ms (1000 ms
        // apart) quits, while one at 12500 ms (3500 ms apart) only shows the toast again and
        // resets exitTime.
        if (System.currentTimeMillis() - exitTime <= 2000) {//连续快速点击
            //关闭所有页面
            finish()
            System.exit(0)
        } else {
            toast("再按一次退出程序")
            exitTime = System.currentTimeMillis()
        }
    }

    private fun checkDownloadPermission() {
        // Storage permission comes first. On API 26 and up the app must also be allowed to install
        // packages, otherwise the authority dialog asks for it; older versions download at once.
        AndPermission.with(this as Context)
                .runtime().permission(
                        Permission.WRITE_EXTERNAL_STORAGE
                        , Permission.READ_EXTERNAL_STORAGE)
                .onGranted { _ ->
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (packageManager.canRequestPackageInstalls()) {
                            APKRefreshDownload(this).startDownload(updateUrl, this@MainActivity)
                        } else {
                            authorityDialog?.showOpenAuthority()
                        }
                    } else {
                        APKRefreshDownload(this).startDownload(updateUrl, this@MainActivity)
                    }
                }
                .onDenied { _ -> toast("发现新版本，不授予相关权限无法更新应用") }
                .start()
    }

    /**
     * Stored before acting, so the dismiss listener can tell a finished forced update from an
     * unfinished one. A failed forced update closes the activity.
     */
    override fun onComplete(isComplete: Boolean) {
        isUpdateComplete = isComplete
        if (isComplete)
            openAPK()
        else {
            toast("新版本下载失败,请稍后重试")
            if (isMustUpdate) finish()
        }
    }

    private fun openAPK() {
        // Reads the file from the path DownloadUtils reports; it must match where
        // APKRefreshDownload saved the package.
        val file = File(DownloadUtils.getSaveFilePath())
        val intent = Intent(Intent.ACTION_VIEW)
        var data: Uri
        //判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            data = FileProvider.getUriForFile(this, "com.mirero.store.huixiang.fileprovider", file)
            //给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Added only on API 24 and up, together with the content URI from FileProvider; on
            // older versions a plain file URI is used.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            data = Uri.fromFile(file)
        }
        // This MIME type routes the intent to the system package installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        startActivity(intent)

        // The activity closes once the installer is launched.
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Saves only the update-check flag; city data is restored from preferences instead.
        outState?.putBoolean("isLoadUpdate", isLoadUpdate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored before super.onCreate runs, so any setup it triggers already sees the saved
        // flag.
        if (savedInstanceState != null) {
            isLoadUpdate = savedInstanceState.getBoolean("isLoadUpdate")
        }
        super.onCreate(savedInstanceState)
    }


    override fun onSuccess(flag: String?, data: Any?) {
        // Only the update-info request is handled here; other flags or a null payload are ignored.
        if (flag!=null&&flag==HXContract.GETUPDATEINFO&&data!=null) {
            //更新安装包
            val bean = data as UpdateInfoBean
            // isupgrade 1 means a newer package exists, and ismust 1 makes it forced. updateUrl is
            // set in the same step, before the user can confirm the download.
            if (bean.isupgrade == 1) {
                updateDialog?.showUpdate(bean)
                isMustUpdate = bean.ismust == 1
                updateUrl = bean.loadurl
            }
        }


    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The message is shown as given; a null message is not allowed here.
        toast(string!!)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }

    /**
     * Network errors are ignored on this screen.
     */
    override fun onNetError(z: Boolean) {

    }
}
