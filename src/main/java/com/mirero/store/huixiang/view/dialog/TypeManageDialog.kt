/*
 * Adds or renames a category in one dialog. The id that showTypeEdit stores decides which: an
 * empty id means add. showTypeEdit shows the dialog first so its views exist, then sets the title
 * and fills in the name. On confirm, an empty name only shows a toast. Otherwise the dialog closes
 * and calls onTypeSave or onTypeEdit.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_type_manage.*

/**
 * 添加或编辑分类名称；id 为空是添加
 * */
class TypeManageDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mOnTypeSaveListener: OnTypeSaveListener? = null
    private var id = ""

    interface OnTypeSaveListener {
        fun onTypeSave(name: String)
        fun onTypeEdit(name: String, id: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_type_manage)
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_ok.setOnClickListener {
            val name = et_type_name.text.toString()
            if (name.isEmpty()) {
                Toast.makeText(context, "请输入分类名称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            dismiss()
            // Example: showTypeEdit("", "") followed by typing Fruit calls onTypeSave("Fruit"),
            // while showTypeEdit("7", "Fruit") calls onTypeEdit("Fruit", "7").
            if (id.isEmpty()) mOnTypeSaveListener?.onTypeSave(name) else mOnTypeSaveListener?.onTypeEdit(name, id)
        }
    }

    fun showTypeEdit(id: String, name: String) {
        show()
        this.id = id
        tv_type_title.text = if (id.isEmpty()) "添加分类" else "编辑分类"
        et_type_name.setText(name)
    }

    fun setOnTypeSaveListener(mOnTypeSaveListener: OnTypeSaveListener) {
        this.mOnTypeSaveListener = mOnTypeSaveListener
    }
}
