/*
 * Creates a child category under a given parent, or renames an existing child, depending on
 * whether the intent supplies a non-empty "id". initView reads id, parentId and the display names
 * from the intent, then the submit listener picks postTypeManage for a new child or updateGoodType
 * for an edit, both sent with parentId. Results return through onSuccess: a create clears the name
 * field and leaves the screen open for another entry, while an update closes it. Both set
 * RESULT_OK for the launching screen.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

/*
* 新增子分类/ 修改子分类(管理)
*
*
* update ---> onsuccess  finish
* */


class AddTypeChildActivity: BaseActivity(), HXContract.View {

    //修改使用
    private var id: String = ""
    /**
     * Parent category the new or renamed child belongs to; it is sent with both the create and the
     * update request.
     */
    private var parentId: String = ""

    /**
     * An empty id means create mode and any non-empty id means edit mode, the same test submit
     * uses to pick the request.
     */
    override fun getTitleType(): PublicTitleData = PublicTitleData(1, if(id.length == 0) { "添加子分类" } else { "修改子分类" })


    private var present: HXPresent? = null
    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // Both extras are assigned straight to non-null String fields, so the launching screen
        // must supply "id" and "parentId", passing an empty id for create mode.
        id = intent.getStringExtra("id")
        parentId = intent.getStringExtra("parentId")

        (findViewById<TextView>(R.id.tv_type_name)).setText(intent.getStringExtra("parentName"))
        (findViewById<EditText>(R.id.et_child_name)).setText(intent.getStringExtra("name"))

        //提交添加
        findViewById<Button>(R.id.bt_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //入参检测
                if(findViewById<EditText>(R.id.et_child_name).text.length == 0) {
                    Toast.makeText(this@AddTypeChildActivity, "请输入分类名称", Toast.LENGTH_SHORT).show()
                    return
                }

                // Example: id "" sends postTypeManage(name, parentId); a non-empty id sends
                // updateGoodType(id, name, parentId) for that child.
                if(id.length == 0) {
                    present?.postTypeManage(findViewById<EditText>(R.id.et_child_name).text.toString(), parentId)
                }else {
                    present?.updateGoodType(id, findViewById<EditText>(R.id.et_child_name).text.toString(), parentId)
                }
            }
        })

    }

    override fun onSuccess(flag: String?, data: Any?) {
        flag?.let {
            when(flag) {
                HXContract.POSTTYPEMANAGE -> {
                    data?.let {
                        // the result is expected to be a String
                        it as String
                        // Clearing the field after a create readies the form for the next name;
                        // setResult still marks success for the caller even though this screen
                        // does not finish.
                        findViewById<EditText>(R.id.et_child_name).setText("")
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK)
                    }
                }
                HXContract.UPDATEGOODTYPE -> {
                    data?.let {
                        // the result is expected to be a String
                        it as String
                        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                else -> {}
            }

        }
    }

    /**
     * Shows the failure message as given; the message is asserted non-null.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only shows the connectivity toast when netFlag is true.
     */
    override fun onNetError(netFlag: Boolean) {
        if(netFlag) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLayoutResource(): Int = R.layout.activity_add_type_child
}
