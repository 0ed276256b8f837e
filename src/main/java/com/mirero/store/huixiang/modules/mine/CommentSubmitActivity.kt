/*
 * Lets the user rate each item of one order, attach photos and rate service and logistics, then
 * submits the evaluation. initView reads the "order" extra, builds one CommentBean per item, and
 * adds a footer holding the two extra RatingStar views. The submit click validates every rating,
 * queues each row's photos on uploadTask and shows a loading dialog. The upload result listener
 * copies uploaded paths back into the adapter rows and calls evaluateOrder. onSuccess then
 * finishes the screen. present must exist before initView, since uploadTask is built with it.
 */
package com.mirero.store.huixiang.modules.mine

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.melbera.lib.commonutils.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CommentSubmitAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CommentBean
import com.mirero.store.huixiang.bean.OrderListBean
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.UpLoadImageUtil
import com.mirero.store.huixiang.view.RatingStar

import kotlinx.android.synthetic.main.activity_comment_submit.*

class CommentSubmitActivity : BaseActivity(), HXContract.View {

    private var present: HXPresent? = null
    private lateinit var footView: View
    // Service and logistics ratings start at 0, so each must be set through its footer RatingStar
    // before submitting.
    private var serviceStar: Int = 0
    private var logisticStar: Int = 0

    private var loadingDialog: LoadingDialog? = null
    private var uploadTask: UpLoadImageUtil? = null
    private lateinit var mAdapter: CommentSubmitAdapter
    private var storeId: String = ""
    private var orderId: String = ""

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(3, "发表评价", "发布", 0, "#FE605F")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_comment_submit
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        loadingDialog = LoadingDialog(this)
        uploadTask = UpLoadImageUtil(this, present)
        // The cast needs the "order" extra to be present; without it the cast throws and the
        // screen cannot open.
        val item = intent?.getSerializableExtra("order") as OrderListBean
        storeId = item.storeid
        orderId = item.orderid
        mAdapter = CommentSubmitAdapter()
        rcy_comment_list.layoutManager = LinearLayoutManager(this)
        rcy_comment_list.adapter = mAdapter
        footView = View.inflate(this, R.layout.foot_comment_view, null)
        mAdapter.addFooterView(footView)
        footView.findViewById<TextView>(R.id.tv_store_name).text = item.storename

        val dataList = arrayListOf<CommentBean>()
        item.infos.forEach {
            val bean = CommentBean()
            bean.commodity = it
            // Item ratings default to 5, so only a row the adapter later sets to 0 or below stops
            // the item check on submit.
            bean.star = 5
            dataList.add(bean)
        }

        mAdapter.setNewData(dataList)

        initEvent()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.ll_public_right).setOnClickListener {
            // Checks run in order: items first, then service, then logistics. Only the first
            // failing one gets a toast before returning.
            for (item in mAdapter.data) {
                if (item.star <= 0) {
                    Toast.makeText(this@CommentSubmitActivity, "请为${item.commodity?.goodsname}打分", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            if (serviceStar <= 0) {
                Toast.makeText(this, "请为服务态度打分", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (logisticStar <= 0) {
                Toast.makeText(this, "请为物流速度打分", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val netList = arrayListOf<UpLoadImageData>()
            // The list index doubles as the adapter row index; with three rows, the entries are 0,
            // 1 and 2.
            for (index in 0 until mAdapter.data.size) {
                val netImgList = arrayListOf<UpLoadImageList>()
                mAdapter.data[index].listLocalMedia.forEach {
                    // Uses each picked image's compressPath, so the upload sends the compressed
                    // copy.
                    netImgList.add(UpLoadImageList(it.compressPath))
                }
                netList.add(UpLoadImageData(netImgList, index, "图片"))
            }

            uploadTask?.addImagesToSources(netList)
            uploadTask?.start()
            showProgressDialog()
        }

        footView.findViewById<RatingStar>(R.id.rs_star_2).setOnStarChangeListener(object :
                RatingStar.OnStarChangeListener {
            override fun onStarChange(star: Int) {
                serviceStar = star
            }
        })

        footView.findViewById<RatingStar>(R.id.rs_star_3).setOnStarChangeListener(object :
                RatingStar.OnStarChangeListener {
            override fun onStarChange(star: Int) {
                logisticStar = star
            }
        })

        uploadTask?.setOnUploadImageResultListener(object : UpLoadImageUtil.OnUploadImageResultListener {
            override fun onResult(isSuccess: Boolean, netImgList: List<UpLoadImageData>) {
                closeProgressDialog()
                if (isSuccess) {
                    // Writes results back by list position, so netImgList must keep the order in
                    // which rows were queued. Entry 1 fills row 1's listNetMedia.
                    for (index in 0 until netImgList.size) {
                        // Clearing first stops a repeated submit from piling up paths from an
                        // earlier upload.
                        mAdapter.data[index].listNetMedia.clear()
                        netImgList[index].imageList.forEach { item ->
                            mAdapter.data[index].listNetMedia.add(item.netPath)
                        }
                    }
                }

                // Runs whatever isSuccess is. After a failed upload, rows keep whatever
                // listNetMedia they already held.
                present?.evaluateOrder(orderId, storeId, serviceStar.toString(), logisticStar.toString(), mAdapter.data)
            }
        })
    }

    private fun showProgressDialog() {
        loadingDialog?.showLoading("上传中...")
    }

    private fun closeProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK ->
                if (requestCode < mAdapter.data.size) {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    mAdapter.selectImgItem(requestCode, selectList)
                }
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.EVALUATEORDER -> {
                // The screen only closes when the evaluation call returns non-null data.
                data?.let {
                    Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any image upload still running once the screen is destroyed.
        uploadTask?.stop()
    }

    override fun onNetError(isNetError: Boolean) {
        if (isNetError) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }


}
