/*
 * Lists product types with their child types and lets the user add, rename and delete them.
 * Top-level types are added or renamed in a TypeManageDialog, and child types are added or edited
 * in AddTypeChildActivity under request code 1001. Deletes of either kind go through a
 * DeleteTypeDialog before the presenter is called. Each change that succeeds ends in onSuccess,
 * which shows a toast, sets RESULT_OK so the caller knows the types changed, and reloads the list.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.TypeManageAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.TypeManageBean
import com.mirero.store.huixiang.bean.TypeManageChildBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.dialog.DeleteTypeDialog
import com.mirero.store.huixiang.view.dialog.TypeManageDialog

import kotlinx.android.synthetic.main.activity_type_manage.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class TypeManageActivity : BaseActivity(), HXContract.View {

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(3, "管理分类", "添加", 0, "#FE605F")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_type_manage
    }

    private lateinit var mAdapter: TypeManageAdapter
    private var present: HXPresent ?= null
    /**
     * One dialog serves both adding and editing: showTypeEdit takes an id and then a name, and
     * empty strings open it for a new type. The dialog itself decides whether it reports
     * onTypeSave or onTypeEdit.
     */
    private var addDialog: TypeManageDialog ?= null
    /**
     * Receives an id through showNotice, and onConfirm later hands an id back, which is sent to
     * deleteGoodType.
     */
    private var noticeDialog: DeleteTypeDialog ?= null

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // The dialogs are built before initEvent runs, because its listener setup uses ?. and
        // would attach nothing to null dialogs.
        addDialog = TypeManageDialog(this)
        noticeDialog = DeleteTypeDialog(this)

        mAdapter = TypeManageAdapter()
        rcy_type_list.layoutManager = LinearLayoutManager(this)
        rcy_type_list.adapter = mAdapter

        getTypeManageList()

        initEvent()
    }

    private fun getTypeManageList() {
        present?.getTypeManageList(true)
    }

    private fun initEvent() {
        // Title bar's right button opens the dialog empty, for a new type
        findViewById<LinearLayout>(R.id.ll_public_right).setOnClickListener {
            addDialog?.showTypeEdit("", "")
        }
        addDialog?.setOnTypeSaveListener(object : TypeManageDialog.OnTypeSaveListener {
            override fun onTypeSave(name: String) {
                present?.postTypeManage(name, "")
            }

            override fun onTypeEdit(name: String, id: String) {
                present?.updateGoodType(id, name, "")
            }

        })

        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_edit -> {
                    addDialog?.showTypeEdit((mAdapter.data[position] as TypeManageBean).id, (mAdapter.data[position] as TypeManageBean).name)
                }
                R.id.iv_delete -> {
                    noticeDialog?.showNotice((mAdapter.data[position] as TypeManageBean).id)
                }
                // Tapping the row body opens AddTypeChildActivity with this type as parent and an
                // empty id and name. onEdit below opens the same activity with a child's own id
                // and name.
                R.id.rl_type_manage -> {
                    startActivityForResult<AddTypeChildActivity>(1001,
                            "parentId" to (mAdapter.data[position] as TypeManageBean).id,
                            "parentName" to (mAdapter.data[position] as TypeManageBean).name,
                            "id" to "",
                            "name" to "")
                }
            }
        }

        mAdapter.setOnTypeOperationListener(object : TypeManageAdapter.OnTypeOperationListener {
            // The child's own parent_id is sent as parentId, while parentName comes from the
            // adapter.
            override fun onEdit(type: TypeManageChildBean, parentName: String) {
                startActivityForResult<AddTypeChildActivity>(1001,
                        "parentId" to type.parent_id,
                        "parentName" to parentName,
                        "id" to type.id,
                        "name" to type.name)
            }

            override fun onDelete(id: String) {
                noticeDialog?.showNotice(id)
            }
        })

        noticeDialog?.setOnNoticeConfirmListener(object : DeleteTypeDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                present?.deleteGoodType(id)
            }

        })
    }

    /**
     * Only an OK result from request 1001 reloads the list. RESULT_OK is passed on so that this
     * activity's caller also learns the types changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1001) {
            getTypeManageList()
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        if (flag == null) return
        when(flag) {
            HXContract.GETTYPEMANAGELIST -> {
                data ?: return
                // setNewData replaces the whole list, so the reload after each change shows the
                // freshly loaded types.
                mAdapter.setNewData(data as List<TypeManageBean>)
            }
            HXContract.POSTTYPEMANAGE -> {
                data ?: return
                data as String
                toast("保存成功")
                setResult(Activity.RESULT_OK)
                getTypeManageList()
            }
            HXContract.DELETEGOODTYPE -> {
                data ?: return
                data as String
                toast("删除成功")
                setResult(Activity.RESULT_OK)
                getTypeManageList()
            }
            HXContract.UPDATEGOODTYPE -> {
                data ?: return
                data as String
                toast("修改成功")
                setResult(Activity.RESULT_OK)
                getTypeManageList()
            }
        }
    }

    /**
     * Unlike the store list, this screen has no spinner, so failures only show a message and the
     * list keeps its last contents.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        toast(string!!)
    }

    override fun onNetError(isRefreshList: Boolean) {
        if (isRefreshList) toast("请检查网络连接")
    }

}
