/*
 * Shows the store's one employee in a swipe-to-delete list, with an add action in the title bar.
 * On start the presenter fetches the employee. The answer comes back through onSuccess under
 * GETEMPLOYEEINFO and is wrapped in a list of zero or one items. Deleting goes from a tap on the
 * row's delete view, to the dialog, to presenter.deleteEmployee, to onSuccess under
 * DELETEEMPLOYEE, and then to a fresh fetch. Adding opens AddEmployeeActivity with request 1005
 * and fetches again on RESULT_OK.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.EmployeeListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.EmployeeBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.SwipeItemLayout
import com.mirero.store.huixiang.view.dialog.DeleteEmployDialog

import kotlinx.android.synthetic.main.activity_employee_manage.*
import kotlinx.android.synthetic.main.empty_public_view.view.*
import org.jetbrains.anko.startActivityForResult

class EmployeeManageActivity : BaseActivity(), HXContract.View {

    private lateinit var mAdapter: EmployeeListAdapter
    private var present: HXPresent? = null // 接口管理类
    private var deleteDialog : DeleteEmployDialog? = null

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(3,"员工管理", "添加")
    }

    override fun beForSetContentView() {
        // If present is still null when initView runs, the ?. call there skips the first load
        // without any error.
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_employee_manage
    }

    override fun initView() {
        deleteDialog = DeleteEmployDialog(this)

        // 控制添加显示隐藏
        ll_public_right.visibility = View.GONE
        mAdapter = EmployeeListAdapter()
        rcy_employee_list.layoutManager = LinearLayoutManager(this)
        rcy_employee_list.adapter = mAdapter
        // 侧滑触发事件
        rcy_employee_list.addOnItemTouchListener(object : SwipeItemLayout.OnSwipeItemTouchListener(this) {})
        // 空布局
        val emptyView = View.inflate(this,R.layout.empty_public_view,null)
        emptyView.tv_empty_text.text = "暂无员工!"
        mAdapter.emptyView = emptyView
        // The empty view is kept off until a response arrives, so "暂无员工!" does not show while
        // loading; onSuccess, onFailed and onNetError each turn it on.
        mAdapter.isUseEmpty(false)
        // 加载员工信息
        present?.getEmployeeInfo()
        initEvent()
    }

    private fun initEvent() {
        ll_public_right.setOnClickListener {
            // 员工只能有一个，添加按钮只有新增状态
            if (mAdapter.data.size>=1){
                Toast.makeText(this@EmployeeManageActivity,"门店只能添加一个员工",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Request code 1005 is the one onActivityResult checks before reloading.
            startActivityForResult<AddEmployeeActivity>(1005)
        }
        mAdapter.setOnItemChildClickListener { _, view, i ->
            when(view.id){
                R.id.tv_employ_delete->{
                    // The row's id goes to the dialog and comes back through onConfirm below,
                    // which sends it to the presenter.
                    deleteDialog?.showNotice(mAdapter.data[i].id)
                }
            }
        }
        deleteDialog?.setOnNoticeConfirmListener(object : DeleteEmployDialog.OnNoticeConfirmListener{
            override fun onConfirm(id: String) {
                present?.deleteEmployee(id)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            1005->{
                // Only RESULT_OK reloads; a cancelled add screen leaves the list as it is.
                if (resultCode == Activity.RESULT_OK){
                    present?.getEmployeeInfo()
                }
            }
        }
    }

    override fun onSuccess(flag : String?,data: Any?) {
        flag?:return
        when(flag){
            HXContract.GETEMPLOYEEINFO->{
                mAdapter.isUseEmpty(true)
                ll_public_right.visibility = View.VISIBLE
                // The response holds a single EmployeeBean or null. Wrapping it gives a list of
                // one row, or an empty list, which shows the empty view.
                val employs = mutableListOf<EmployeeBean>()
                if (data != null) {
                    data as EmployeeBean
                    employs.add(data)
                }
                mAdapter.setNewData(employs)
            }
            HXContract.DELETEEMPLOYEE->{
               data?:return
                data as String
                Toast.makeText(this,"员工删除成功",Toast.LENGTH_SHORT).show()
                // Reloading after a delete normally brings back no employee, so the list empties
                // and adding becomes possible again.
                present?.getEmployeeInfo()
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList : Boolean) {
        mAdapter.isUseEmpty(true)
        Toast.makeText(this,string!!,Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(flag: Boolean) {
        mAdapter.isUseEmpty(true)
        // Every network error turns on the empty view, but the flag alone decides whether the
        // toast shows.
        if (flag) Toast.makeText(this,"请检查网络连接",Toast.LENGTH_SHORT).show()
    }

}
