/*
 * Shows the comments on one order and lets the seller submit replies to them. The "orderId" extra
 * drives HXPresent.orderCommentDetail. Its ORDERCOMMENTDETAIL result flags comments that already
 * have a reply and shows the submit button only while some comment still lacks one. Submitting
 * sends the adapter's list to returnComment, and a RETURNCOMMENT success reloads the details, so
 * the flags and the button are worked out again.
 */
package com.mirero.store.huixiang.modules.seller

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CommodityCheckAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CommentDetailBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import kotlinx.android.synthetic.main.activity_comment_check.*

class CommentCheckActivity : BaseActivity(), HXContract.View {

    private var present: HXPresent? = null
    private lateinit var mAdapter: CommodityCheckAdapter
    // Empty until initView reads the extra. An empty id skips the first load, so the list stays
    // blank.
    private var orderId = ""
    override fun getLayoutResource(): Int {
        return R.layout.activity_comment_check
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "查看评价")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {

        orderId = intent.getStringExtra("orderId")
        mAdapter = CommodityCheckAdapter()
        rcy_comment_list.layoutManager = LinearLayoutManager(this)
        rcy_comment_list.adapter = mAdapter

        if (orderId.isNotEmpty()) {
            present?.orderCommentDetail(orderId)
        }

        bt_submit.setOnClickListener {
            // The adapter's full current list is sent, including rows that were already replied
            // to.
            present?.returnComment(mAdapter.data)
        }

    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.ORDERCOMMENTDETAIL -> {
                if (data != null) {
                    data as List<CommentDetailBean>?
                    // true while at least one comment still has no reply
                    var state = false
                    data.forEach {
                        // Null and "" both count as unanswered. For example, with three comments
                        // where one has no reply, state becomes true and the button shows. With
                        // all three replied, all three are flagged and the button is hidden.
                        if (it.replycontent.isNullOrEmpty()) {
                            state = true
                        } else {
                            it.isChecked = true
                        }
                    }
                    mAdapter.setNewData(data)
                    bt_submit.visibility = if (state) View.VISIBLE else View.GONE
                }
            }
            HXContract.RETURNCOMMENT -> {
                data as String
                Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show()
                // Rows are not updated locally. The reload re-flags the replied rows and hides the
                // button once none are left unanswered.
                present?.orderCommentDetail(orderId)
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // A failure only shows a toast. The list and the button keep their last state.
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        if (isNetError) Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }
}
