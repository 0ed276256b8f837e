/*
 * Shows a refreshable list of categories, lets the user pick one and hands the choice back to the
 * caller. The "item" extra sets the mode: 0 loads getTypeList into StoreTypeSelectAdapter, and 1
 * loads getTypeManageList(false) into CommodityTypeSelectAdapter. The presenter answers through
 * onSuccess, onFailed and onNetError, and each of them stops the refresh spinner. Tapping a row
 * returns item, name and id with RESULT_OK and closes the screen. In mode 1 the title's right
 * button opens TypeManageActivity, and the list reloads when that screen returns OK.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CommodityTypeSelectAdapter
import com.mirero.store.huixiang.adapter.StoreTypeSelectAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.TypeListBean
import com.mirero.store.huixiang.bean.TypeManageBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import kotlinx.android.synthetic.main.activity_type_select.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class TypeSelectActivity : BaseActivity(), HXContract.View {
    private var present: HXPresent? = null
    private var sAdapter: StoreTypeSelectAdapter? = null
    private var cAdapter: CommodityTypeSelectAdapter? = null
    /**
     * Mode taken from the launching intent's "item" extra, defaulting to 0; only 0 and 1 create an
     * adapter and send a request.
     */
    private var item:Int = 0

    override fun getLayoutResource(): Int {
        return R.layout.activity_type_select
    }

    override fun getTitleType(): PublicTitleData {
        // The right-hand title text is empty in mode 0, which matches the click handler below
        // acting only when item is 1.
        return PublicTitleData(3,if(item==0)"商城分类" else "店铺分类",if(item==0)"" else "添加",0,"#FE605F")
    }

    override fun beForSetContentView() {
        // The presenter is created here so it already exists when initView asks for data.
        present = HXPresent(this)
    }

    override fun initView() {
        // Must be read before the adapter choice and getNewDataList, since both branch on item.
        item = intent.getIntExtra("item",0)
        rcy_type_list.layoutManager = LinearLayoutManager(this)
        when(item){
            0->{
                sAdapter = StoreTypeSelectAdapter()
                rcy_type_list.adapter = sAdapter
            }
            1->{
                cAdapter = CommodityTypeSelectAdapter()
                rcy_type_list.adapter = cAdapter
            }
        }

        getNewDataList()

        // The spinner is turned on by hand for the first load, because only a swipe would turn it
        // on otherwise.
        swipe_refresh_layout.isRefreshing = true
        initEvent()
    }


    private fun initEvent() {
        swipe_refresh_layout.setOnRefreshListener {
            getNewDataList()
        }
        // Only the adapter built for the current mode is non-null, so the other listener call is
        // skipped by the safe call.
        sAdapter?.setOnTypeOperationListener(object : StoreTypeSelectAdapter.OnTypeOperationListener{
            override fun onSelect(name: String, id: String) {
                val intent = Intent()
                // The mode travels with the result so the caller can tell which kind of category
                // was picked.
                intent.putExtra("item",item)
                intent.putExtra("name",name)
                intent.putExtra("id",id)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
        cAdapter?.setOnTypeOperationListener(object : CommodityTypeSelectAdapter.OnTypeOperationListener{
            override fun onSelect(name: String, id: String) {
                val intent = Intent()
                intent.putExtra("item",item)
                intent.putExtra("name",name)
                intent.putExtra("id",id)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.ll_public_right).setOnClickListener {
            if(item==1){
                // The request code 1111 is matched in onActivityResult to trigger a reload.
                startActivityForResult<TypeManageActivity>(1111)
            }
        }
    }

    private fun getNewDataList() {
        when(item){
            0->{
                present?.getTypeList()
            }
            1->{
                present?.getTypeManageList(false)
            }
        }

    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETTYPELIST -> {
                swipe_refresh_layout.isRefreshing = false
                // A null payload leaves the adapter's current rows in place.
                data?.let {
                    data as List<TypeListBean>
                    sAdapter?.setNewData(data)
                }
            }
            HXContract.GETTYPEMANAGELIST->{
                swipe_refresh_layout.isRefreshing = false
                data?.let {
                    data as List<TypeManageBean>
                    cAdapter?.setNewData(data)
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        toast(string!!)
    }


    override fun onNetError(isRefreshList: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        // Without isRefreshList the error is silent apart from stopping the spinner.
        if(isRefreshList){
            toast("请检查网络连接")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed return keeps the current list.
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                1111->{
                    getNewDataList()
                }
            }
        }
    }
}
