/*
 * Shows one commodity, fetched by the id passed in the launching intent, and drives buying, adding
 * to the cart, claiming coupons, favoriting, opening the store, calling the store and sharing
 * around it. initView sets up the bottom sheets, adapters and share clients, asks the presenter
 * for details, then initEvent attaches the click handlers. Replies come back through onSuccess,
 * keyed by the HXContract flag; the details reply fills the screen and stores the bean in
 * commodityData, which most handlers check before acting. The spec sheet's state
 * (specSelectPosition, selectNum, specShowType) decides whether confirming only picks a spec or
 * goes on to createCommodityToOrder. QQ share results return through onActivityResult into the
 * same listener that started the share.
 */
package com.mirero.store.huixiang.modules.market

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CommodityCommentImgAdapter
import com.mirero.store.huixiang.adapter.CommodityInfoAdapter
import com.mirero.store.huixiang.adapter.StoreDiscountAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CommodityDetailsBean
import com.mirero.store.huixiang.bean.CouponsListBean
import com.mirero.store.huixiang.bean.CreateGoodBean
import com.mirero.store.huixiang.bean.CreateOrderBean
import com.mirero.store.huixiang.bean.CreateStoreBean
import com.mirero.store.huixiang.bean.GoodSpec
import com.mirero.store.huixiang.event.CollectionActionEvent
import com.mirero.store.huixiang.modules.login.LoginActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.utils.LoginUserUtil
import com.mirero.store.huixiang.view.MyImageLoader
import com.mirero.store.huixiang.view.NoScrollLayoutManager
import com.mirero.store.huixiang.view.dialog.AutoExitDialog
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_commodity_details.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/*
*
*
* 商品详情页
* */


@Suppress("DEPRECATION")
class CommodityDetailsActivity : BaseActivity(),HXContract.View {

    /**
     * Set in beForSetContentView. Every request goes through it with ?., so with a null presenter
     * a request simply does nothing.
     */
    private var present:HXPresent?=null
    /**
     * Taken from the "id" intent extra and reused for the details, coupon, collection, comment and
     * share requests.
     */
    private var id:String=""//商品id
    /**
     * Read from shared preferences under "city_id". An empty value means no city is chosen, and
     * createCommodityToOrder refuses to continue in that case.
     */
    private var cityId:String=""//城市id

    private lateinit var discountAdapter:StoreDiscountAdapter//优惠卷
    private lateinit var infoAdapter:CommodityInfoAdapter
    private lateinit var commentAdapter:CommodityCommentImgAdapter

    /**
     * The TagAdapter is built over this same list, so the details reply clears and refills it in
     * place instead of replacing it.
     */
    private lateinit var specList:ArrayList<GoodSpec>
    private lateinit var specAdapter:TagAdapter<GoodSpec>
    /**
     * -1 means no spec is chosen. The confirm and quantity handlers index commodityData.specs by
     * this value, and the tag handler indexes specList by it.
     */
    private var specSelectPosition=-1//规格选择的位置
    /**
     * Set by whichever button opened the spec sheet, before the sheet expands. bt_select_spec and
     * createCommodityToOrder read it later.
     */
    private var specShowType=0//0：选择规格1：立即购买2：加入购物车
    /**
     * Reset to 1 whenever a different spec is tapped. The add and subtract handlers keep it
     * between 1 and the chosen spec's stock.
     */
    private var selectNum=1//选择数量
    private var wxApi:IWXAPI?=null
    private var tencent:Tencent?=null

    //弹出框控制
    private var shareDialog:BottomSheetBehavior<View>?=null
    private var specBottomSheet:BottomSheetBehavior<View>?=null
    private var discountBottomSheet:BottomSheetBehavior<View>?=null
    private var phoneDialog: BottomSheetBehavior<View>?=null
    private var autoDialog:AutoExitDialog?=null

    /**
     * Mirrors the server's iscollect value when details load. After that it is flipped locally,
     * and only when a COLLECTCOMMODITY request succeeds.
     */
    private var isCollection=false
    /**
     * Stays null until the GETCOMMODITYDETAILS reply arrives. Most click handlers do nothing while
     * it is null.
     */
    private var commodityData:CommodityDetailsBean?=null


    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(4,"商品详情","",R.mipmap.ic_shop_normal)
    }

    override fun beForSetContentView() {
        present=HXPresent(this)
    }

    override fun getLayoutResource():Int=R.layout.activity_commodity_details


    override fun initView() {
        cityId=SharedPreferencesUtil.getCommonString(this,"city_id")
        // The activity needs an "id" string extra; without it the !! throws before any view is set
        // up.
        id= intent.getStringExtra("id")!!
        //微信分享
        wxApi= WXAPIFactory.createWXAPI(this,"WX_APP_ID_PLACEHOLDER",true)
        //qq分享
        tencent= Tencent.createInstance("QQ_APP_ID_PLACEHOLDER",this)


        //弹出框
        shareDialog=BottomSheetBehavior.from(bs_share_view)
        // Each sheet's behavior comes from a view in the layout. Showing or dismissing a sheet is
        // done by setting its state to EXPANDED or HIDDEN.
        specBottomSheet= BottomSheetBehavior.from(bs_store_view)
        discountBottomSheet= BottomSheetBehavior.from(bs_discount_view)
        phoneDialog=BottomSheetBehavior.from(bs_phone_view)
        autoDialog= AutoExitDialog(this)

        //商品轮播图
        banner_view.setBannerStyle(0)
        banner_view.setImageLoader(MyImageLoader())

        //评价图片
        commentAdapter=CommodityCommentImgAdapter(this)
        ng_comment_img.adapter=commentAdapter

        //优惠卷
        discountAdapter=StoreDiscountAdapter()
        rcy_store_discount.layoutManager=LinearLayoutManager(this)
        rcy_store_discount.adapter=discountAdapter


        //图文详情
        infoAdapter= CommodityInfoAdapter()
        rcy_commodity_info.layoutManager=NoScrollLayoutManager(this)
        rcy_commodity_info.adapter=infoAdapter

        //规格
        specList=ArrayList()
        // Each spec is drawn as an inflated TextView. A spec flagged isSelected gets the highlight
        // color and background; every other spec gets dark text on white.
        specAdapter=object :TagAdapter<GoodSpec>(specList){
            @SuppressLint("InflateParams")
            override fun getView(parent: FlowLayout?, position: Int, t: GoodSpec): View {
                val textView=View.inflate(this@CommodityDetailsActivity, R.layout.item_spec_view,null)as TextView
                textView.text=t.name
                if (t.isSelected){//选中状态
                    textView.setTextColor(Color.parseColor("#FE605F"))
                    textView.setBackgroundResource(R.drawable.bg_spec_on)
                }else{//未选中
                    textView.setTextColor(Color.parseColor("#333333"))
                    textView.setBackgroundColor(Color.WHITE)
                }
                // This runs after the selected/unselected styling, so a spec with no stock always
                // shows grey text. onTagClick never flags such a spec as selected, so it keeps the
                // white background.
                if(t.stock<=0)//无库存
                textView.setTextColor(Color.parseColor("#C2C2C2"))
                return textView
            }

        }
        tf_space_list.adapter=specAdapter

        // The rest of the screen is filled in once the reply reaches onSuccess.
        present?.getCommodityDetails(id)//获取商品详情

        // Must run after the adapters above are created. The handlers use specAdapter and
        // discountAdapter, which are lateinit and would throw if read before assignment.
        initEvent()
    }

    /*事件处理*/
    private fun initEvent(){
        /*滚动处理*/
        banner_view.setOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            override fun onPageSelected(position: Int) {
                // position is zero-based, so the first of five images shows "1/5". Before details load,
                // the total reads as null.
                tv_banner_cur.text="${position+1}/${commodityData?.good?.slider?.size}"
            }

        })

        /*选择规格*/
        ll_spec.setOnClickListener {
            specShowType=0
            // The sheet opens only once details exist; before that the spec list is still empty.
            if (commodityData!=null)   specBottomSheet?.state=BottomSheetBehavior.STATE_EXPANDED
        }
        /*关闭规格框*/
        iv_close_spec.setOnClickListener {
            specBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
        }
        v_spec_empty.setOnClickListener {
            specBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
        }

        /*确定规格*/
        bt_select_spec.setOnClickListener {
            if (commodityData!=null){
                //选择规格后
                    if (specSelectPosition!=-1 && commodityData!!.specs[specSelectPosition].stock>0){
                        tv_spec_name.text=commodityData!!.specs[specSelectPosition].name
                        // Modes 1 and 2 continue to createCommodityToOrder. That method may stop
                        // early with a toast, but the sheet is hidden either way.
                        if (specShowType!=0){//进行购买和加入购物车的操作
                            createCommodityToOrder()
                            specBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
                        }else{//只是选择了规格
                            specBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
                        }

                    }else
                        Toast.makeText(this@CommodityDetailsActivity,"请选择商品规格",Toast.LENGTH_SHORT).show()
            }
        }
        /*增加数量*/
        iv_add_num.setOnClickListener {
            if (commodityData!=null){
                if (specSelectPosition!=-1 && commodityData!!.specs[specSelectPosition].stock>0){
                    // The count is capped at the spec's stock. With stock 3, taps move the count
                    // from 1 to 2 to 3, and the next tap shows the out-of-stock toast.
                    if (selectNum<commodityData!!.specs[specSelectPosition].stock){
                        selectNum++
                        tv_total_number.text=selectNum.toString()
                    }else
                        Toast.makeText(this@CommodityDetailsActivity,"库存不足",Toast.LENGTH_SHORT).show()
                }else
                    Toast.makeText(this@CommodityDetailsActivity,"请选择商品规格",Toast.LENGTH_SHORT).show()
            }

        }

        /*减少数量*/
        iv_sub_num.setOnClickListener {
            if (commodityData!=null){
                if (specSelectPosition!=-1 && commodityData!!.specs[specSelectPosition].stock>0){
                    // The count never drops below 1; extra taps do nothing.
                    if (selectNum>1){
                        selectNum--
                        tv_total_number.text=selectNum.toString()
                    }
                }else
                    Toast.makeText(this@CommodityDetailsActivity,"请选择商品规格",Toast.LENGTH_SHORT).show()
            }

        }

        /*领取优惠券*/
        ll_discount.setOnClickListener {
            // The coupon sheet is not opened here. onSuccess expands it only if the returned list
            // is non-empty.
            present?.getCouponsList(id)//获取商品的优惠卷列表

        }
        /*关闭优惠券框*/
        iv_discount_close.setOnClickListener {
            discountBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
        }
        bt_discount_ok.setOnClickListener {
            discountBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
        }
        v_discount_empty.setOnClickListener {
            discountBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
        }

        /*查看评论*/
        tv_show_comment.setOnClickListener {
           // The totals are passed as extras. Before details load, "total" becomes the string
           // "null" and the good and bad counts are null.
           startActivity<CommodityCommentActivity>("id" to id,"total" to "${commodityData?.good?.comment_volume}",
                   "good" to commodityData?.good?.goodnums,"bad" to commodityData?.good?.badnums)
        }

        /*进入店铺*/
        ll_store.setOnClickListener {
            if (commodityData!=null){
                // Both store entry points open the store page only when the details include a
                // store.
                if (commodityData!!.store !=null){
                    startActivity<StoreDetailsActivity>("storeId" to commodityData!!.store.id)
                }
            }

        }
        tv_go_store.setOnClickListener {
            if (commodityData!=null){
                if (commodityData!!.store !=null){
                    startActivity<StoreDetailsActivity>("storeId" to commodityData!!.store.id)
                }
            }
        }

        /*立即购买*/
        tv_pay_now.setOnClickListener {
            // Unlike ll_spec, buy-now and add-to-cart open the sheet without checking
            // commodityData. Confirming is still blocked until data exists.
            specShowType=1
            specBottomSheet?.state=BottomSheetBehavior.STATE_EXPANDED
        }

        /*加入购物车*/
        tv_shop_car.setOnClickListener {
            specShowType=2
            specBottomSheet?.state=BottomSheetBehavior.STATE_EXPANDED
        }

        /*选择规格回调*/
        tf_space_list.setOnTagClickListener(object :TagFlowLayout.OnTagClickListener{
            override fun onTagClick(p0: View?, position: Int, p2: FlowLayout?): Boolean {
                // Tapping the spec that is already current changes nothing.
                if (specSelectPosition!=position){
                    specSelectPosition=position//当前选择的规格
                    // The count goes back to 1 because each spec has its own stock limit.
                    selectNum=1
                    tv_total_number.text=selectNum.toString()
                    for (item in specList){
                        item.isSelected=false//全部设置未选中
                    }
                    // An out-of-stock spec still becomes the current position, and its price and
                    // stock are shown, but it is never flagged selected.
                    if (specList[position].stock>0){
                        specList[position].isSelected=true
                    }
                    specAdapter.notifyDataChanged()
                    tv_product_price.text="¥${specList[position].price}"
                    tv_spec_stock.text="库存 ${specList[position].stock}"
                }
                return false
            }
        })

        /*加入收藏*/
        ll_collection.setOnClickListener {
            // Sends "0" to remove the favorite when it is currently collected and "1" to add it;
            // the icon only changes after the server confirms.
            present?.collectCommodity(id,if (isCollection) "0" else "1")
        }

        /*弹出分享框*/
        ll_share.setOnClickListener {
            if (commodityData!=null)
            shareDialog?.state=BottomSheetBehavior.STATE_EXPANDED
        }
        /*分享框事件处理*/
        tv_share_cancel.setOnClickListener {
            shareDialog?.state=BottomSheetBehavior.STATE_HIDDEN
        }
        v_empty_share.setOnClickListener {
            shareDialog?.state=BottomSheetBehavior.STATE_HIDDEN
        }
        ll_wx_friend.setOnClickListener {
            // wxApi is created in initView. Both WeChat targets check that the client is
            // installed, while the QQ targets start their share without such a check.
            if (wxApi!!.isWXAppInstalled){
                shareDialog?.state=BottomSheetBehavior.STATE_HIDDEN
                // 0 shares to a chat session; any other value shares to the timeline.
                wxShare(0)
            }else
                Toast.makeText(this@CommodityDetailsActivity,"未安装微信客户端",Toast.LENGTH_SHORT).show()

        }
        ll_wx_cloud.setOnClickListener {
            if (wxApi!!.isWXAppInstalled){
            shareDialog?.state=BottomSheetBehavior.STATE_HIDDEN
            wxShare(1)
            }else
                Toast.makeText(this@CommodityDetailsActivity,"未安装微信客户端",Toast.LENGTH_SHORT).show()
        }
        ll_qq_friend.setOnClickListener {
            shareDialog?.state=BottomSheetBehavior.STATE_HIDDEN
            qqShare()
        }
        ll_qq_cloud.setOnClickListener {
            shareDialog?.state=BottomSheetBehavior.STATE_HIDDEN
            qqZoneShare()
        }

        /*领取优惠券回调*/
        discountAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id==R.id.ll_coupon_get){
                // Claiming requires a login. The coupon sheet is hidden so it is not left open
                // when the user returns from the login screen.
                if (!LoginUserUtil.isLogin(this@CommodityDetailsActivity)){
                    startActivity<LoginActivity>()
                    discountBottomSheet?.state=BottomSheetBehavior.STATE_HIDDEN
                    return@setOnItemChildClickListener
                }
                //是否已经领取
                if (discountAdapter.data[position].collected==1) return@setOnItemChildClickListener
                present?.getCouponById(discountAdapter.data[position].id)
            }
        }

        /*右边*/
        ll_public_right.setOnClickListener {
            startActivity<ShopCartActivity>()
        }


        ll_service.setOnClickListener {
            if (commodityData!=null)
            phoneDialog?.state=BottomSheetBehavior.STATE_EXPANDED
        }
        // Tapping the phone sheet's own view dismisses it.
        bs_phone_view.setOnClickListener {
            phoneDialog?.state=BottomSheetBehavior.STATE_HIDDEN
        }
        ll_call_phone.setOnClickListener {
            phoneDialog?.state=BottomSheetBehavior.STATE_HIDDEN
            // A missing store and an empty phone number both lead to the no-phone toast, so the
            // permission request only starts when a number exists.
            if (commodityData?.store?.storetel.isNullOrEmpty()){
                Toast.makeText(this@CommodityDetailsActivity,"店铺电话不存在",Toast.LENGTH_SHORT).show()
            }else
            checkPermission()
        }

    }

    /*检测拨号权限*/
    private fun checkPermission(){

        // Asks for CALL_PHONE at runtime. If granted, the number is dialed directly with
        // ACTION_CALL; if denied, nothing happens.
        AndPermission.with(this).runtime().permission("android.permission.CALL_PHONE")
                .onGranted(object : Action<List<String>> {
                    override fun onAction(data: List<String>) {
                        val intent= Intent(Intent.ACTION_CALL)
                        // The number is read from commodityData when permission is granted, not
                        // when the button was tapped.
                        intent.data=Uri.parse("tel:${commodityData?.store?.storetel}")
                        startActivity(intent)
                    }
                })
                .onDenied(object :Action<List<String>>{
                    override fun onAction(data: List<String>?) {
                        //拒绝授权时不做处理
                    }

                })
                .start()
    }

    /*生成订单*/
    private fun createCommodityToOrder() {
        // The checks run in this order: data loaded, logged in, not the user's own store, city
        // chosen, city matches the good, good on sale. The first check that fails shows its toast
        // and stops.
        if (commodityData==null) return//商品信息为空
        if (!LoginUserUtil.isLogin(this)){//是否已经登录
            startActivity<LoginActivity>()
            return
        }
        if (commodityData!!.good.own==1){
            Toast.makeText(this,"不能购买自己门店的商品",Toast.LENGTH_SHORT).show()
            return
        }

        if (cityId.isEmpty()){
            Toast.makeText(this,"请先选择城市",Toast.LENGTH_SHORT).show()
            return
        }

        // Plain string equality: a stored "12" against a good's "12" passes, and any other value
        // blocks the order.
        if (cityId != commodityData!!.good.city_id){
            Toast.makeText(this,"当前地址无法购买该商品",Toast.LENGTH_SHORT).show()
            return
        }
        // Any sale_status other than 1 blocks the order, and the server's sale_status_text is
        // shown in the toast.
        if (commodityData!!.good.sale_status !=1){
            Toast.makeText(this,"该商品${commodityData!!.good.sale_status_text}",Toast.LENGTH_SHORT).show()
            return
        }
        when(specShowType){
            1->{//生成订单
                // Builds an order with one store holding one item and hands it to
                // OrderConfirmActivity as the "order" extra; nothing is sent to the server here.
                val orderBean=CreateOrderBean()
                orderBean.cityId=cityId
                val storeBean=CreateStoreBean()
                storeBean.storeId=commodityData!!.store.id
                storeBean.storeName=commodityData!!.store.name
                val createGoodBean= CreateGoodBean()
                createGoodBean.commodityId=commodityData!!.good.id
                createGoodBean.commodityName=commodityData!!.good.name
                createGoodBean.commodityImg=commodityData!!.good.cover
                createGoodBean.specId=commodityData!!.specs[specSelectPosition].id
                createGoodBean.specName=commodityData!!.specs[specSelectPosition].name
                createGoodBean.specPrice=commodityData!!.specs[specSelectPosition].price
                createGoodBean.selectNum=selectNum
                storeBean.commodityList.add(createGoodBean)
                orderBean.storeList.add(storeBean)
                startActivity<OrderConfirmActivity>("order" to orderBean)
            }
            2->{//加入购物车
                // Cart additions go straight to the presenter, with the quantity sent as a string;
                // success is reported under ADDSHOPCART.
                present?.addShopCart(commodityData!!.good.id,commodityData!!.specs[specSelectPosition].id,
                        "$selectNum",cityId)
            }
        }
    }

    /*微信分享*/
    private fun wxShare(type:Int){
        // The link points to the product page for this id. The title is the commodity name plus a
        // fixed app suffix.
        val webPage= WXWebpageObject()
        webPage.webpageUrl="http://shop.example:11002/page/product_content.html?id=$id"

        val msg=WXMediaMessage(webPage)
        msg.title="${commodityData?.good?.name}_惠享全诚APP"
        msg.description="我在惠享全诚发现了一件不错的商品，赶快来看看吧"

        val req= SendMessageToWX.Req()
        req.message=msg
        when(type){
            0->{
               req.scene=SendMessageToWX.Req.WXSceneSession
            }
            else->{
                req.scene=SendMessageToWX.Req.WXSceneTimeline
            }
        }
        // The transaction tag is "share" for both targets.
        req.transaction="share"
        wxApi?.sendReq(req)
    }

    /*qq好友分享*/
    private fun qqShare() {
        // Builds the same bundle as qqZoneShare; the two differ only in calling shareToQQ instead
        // of shareToQzone.
        val bundle = Bundle()

       bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE,"${commodityData?.good?.name}_惠享全诚APP") //分享的标题
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://shop.example:11002/page/product_content.html?id=$id") //分享跳转URL
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY,"我在惠享全诚发现了一件不错的商品，赶快来看看吧") //分享的消息摘要
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME,this.packageName)
        tencent?.shareToQQ(this,bundle,qqShareCallback)
    }
    /*qq空间分享*/
    private fun qqZoneShare() {
        val bundle = Bundle()

       bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE,"${commodityData?.good?.name}_惠享全诚APP") //分享的标题
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://shop.example:11002/page/product_content.html?id=$id") //分享跳转URL
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY,"我在惠享全诚发现了一件不错的商品，赶快来看看吧") //分享的消息摘要
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME,this.packageName)
        tencent?.shareToQzone(this,bundle,qqShareCallback)
    }

    /**
     * One listener serves both QQ shares and onActivityResult. Completion, cancellation and error
     * each just show a toast.
     */
    private val qqShareCallback=object : IUiListener{
        override fun onComplete(response: Any?) {
            Toast.makeText(this@CommodityDetailsActivity,"分享成功",Toast.LENGTH_SHORT).show()
        }

        override fun onCancel() {
            Toast.makeText(this@CommodityDetailsActivity,"取消分享",Toast.LENGTH_SHORT).show()
        }

        override fun onError(p0: UiError?) {
            Toast.makeText(this@CommodityDetailsActivity,"分享失败",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Replies are routed by flag. A null flag, or a flag with no branch here, does nothing.
     */
    override fun onSuccess(flag: String?, data: Any?) {
       if (flag!=null){
           when(flag){
               HXContract.GETCOMMODITYDETAILS ->{//获取商品详情成功
                   if (data!=null){
                       // The bean is stored before any view is touched, so the handlers see it as
                       // soon as the screen shows it.
                       commodityData=data as CommodityDetailsBean

                       //显示图片
                       banner_view.setImages(commodityData!!.good.slider)
                       banner_view.start()
                       tv_banner_cur.visibility=View.VISIBLE
                       ll_share.visibility=View.VISIBLE
                       // The counter is set to "1/n" only when there are slides. With none, it is
                       // made visible but keeps its layout text.
                       if (commodityData!!.good.slider.isNotEmpty())
                       tv_banner_cur.text="1/${commodityData!!.good.slider.size}"
                       //显示标题
                       tv_good_name.text=commodityData!!.good.name
                       tv_good_info.text=commodityData!!.good.subtitle
                       tv_translate.text="运费 请联系商家"
                       tv_good_price.text="¥"+commodityData!!.good.sale_price
                       tv_sales_volume.text="已售 ${commodityData!!.good.sales_volume}"
                       tv_stock_volume.text="库存 ${commodityData!!.good.stock_volume}"

                       //规格显示
                       tv_spec_select.text="已选择"+commodityData!!.good.spec_title
                       // The spec sheet shows the good's own price and stock until a spec is
                       // tapped; onTagClick then replaces them.
                       tv_product_price.text="¥"+commodityData!!.good.sale_price
                       tv_spec_stock.text="库存 ${commodityData!!.good.stock_volume}"
                       GlideImageLoader().displayImage(this,commodityData!!.good.cover,iv_product_img)

                       //店铺信息
                       tv_store_name.text=commodityData!!.store.name
                       tv_go_store.visibility=View.VISIBLE//进入店铺按钮
                       GlideImageLoader().displayStoreHeadImage(this,commodityData!!.store.logo,iv_store_head)

                       //是否为已收藏
                       isCollection= commodityData!!.good.iscollect == "1"
                       iv_collection_state.setImageResource(if (!isCollection) R.mipmap.ic_collection_normal else R.mipmap.ic_collection_checked)

                       //评论
                       if (commodityData!!.comment!=null){
                           ll_comment_content.visibility=View.VISIBLE
                           //加载头像
                           GlideImageLoader().displayHeadImage(this,commodityData!!.comment!!.user_avatar,iv_comment_head)
                           // The score is converted to Float for the RatingBar.
                           rb_comment_score.rating= commodityData!!.comment!!.score.toFloat()
                           tv_comment_name.text=commodityData!!.comment!!.user_name
                           tv_comment_time.text=commodityData!!.comment!!.comment_time
                           tv_comment_content.text=if (commodityData!!.comment!!.comment.isEmpty()) "无评价内容" else commodityData!!.comment!!.comment

                           //评论图片
                           commentAdapter.setNewData(commodityData!!.comment!!.images)

                           //商家回复
                           if (commodityData!!.comment!!.answer.isNullOrEmpty()){
                               ll_store_answer.visibility=View.GONE
                           }else{
                               ll_store_answer.visibility=View.VISIBLE
                               val str= SpannableStringBuilder("商家回复:${commodityData!!.comment!!.answer}")
                               // Colors the first 5 characters, which is the length of the reply
                               // prefix; the store's answer after it keeps the default color.
                               str.setSpan(ForegroundColorSpan(Color.parseColor("#FE605F")),0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                               tv_store_answer.text=str
                           }
                       }else{
                           ll_comment_content.visibility=View.GONE
                       }
                       // A positive comment count shows "评论(n)" and the link to all comments; zero
                       // shows the no-comments text and hides the link.
                       if (commodityData!!.good.comment_volume>0){
                           tv_comment_count.text="评论(${commodityData!!.good.comment_volume})"
                           tv_show_comment.visibility=View.VISIBLE
                       }else{
                           tv_comment_count.text="暂无评论"
                           tv_show_comment.visibility=View.GONE
                       }

                       //设置商品详情
                       infoAdapter.setNewData(commodityData!!.good.body)

                       //规格
                       if (commodityData!!.specs==null || commodityData!!.specs.isEmpty()){
                           ll_spec.visibility=View.GONE
                       }else{
                           ll_spec.visibility=View.VISIBLE
                           // Refilled in place so the adapter's list stays the same object; the
                           // selection flags come as delivered by the server.
                           specList.clear()
                           specList.addAll(commodityData!!.specs)
                           specAdapter.notifyDataChanged()
                       }

                       ll_discount.visibility=View.VISIBLE
                       tv_call_phone.text="呼叫 "+commodityData!!.store.storetel
                   }
               }
               HXContract.GETCOUPONSLIST->{//获取优惠卷列表
                   // An empty list shows the no-coupons toast and leaves the sheet closed.
                   val list=data as List<CouponsListBean>
                   if (list.isNotEmpty()){
                       discountAdapter.setNewData(list)
                       discountBottomSheet?.state=BottomSheetBehavior.STATE_EXPANDED
                   }else{
                       Toast.makeText(this,"没有可领取优惠券",Toast.LENGTH_SHORT).show()
                   }
               }
           HXContract.GETCOUPONBYID->{//领取指定的优惠卷
               val msg = data as String
               // The list is fetched again after a claim so the claimed state updates. Because
               // that list comes back non-empty, the sheet expands again.
               present?.getCouponsList(id)//重新获取优惠券列表
               Toast.makeText(this,"领取成功",Toast.LENGTH_SHORT).show()
           }
           HXContract.ADDSHOPCART->{//加入购物车
               Toast.makeText(this,"添加成功，在购物车中查看",Toast.LENGTH_SHORT).show()
           }
           HXContract.COLLECTCOMMODITY ->{//加入我的收藏 返回
               // The state is flipped locally without refetching; the notice shows 1 after adding
               // and 0 after removing.
               isCollection=!isCollection
               iv_collection_state.setImageResource(if (!isCollection) R.mipmap.ic_collection_normal else R.mipmap.ic_collection_checked)
               autoDialog?.showNotice(if (isCollection)1 else 0)
               // Posts a CollectionActionEvent to any EventBus subscribers after each successful
               // favorite change.
               EventBus.getDefault().post(CollectionActionEvent(0))
           }

           }
       }
    }

    override fun onFailed(info: String?, flag: Boolean) {
        // Every failed request, whatever it was, shows the presenter's message as a toast.
        Toast.makeText(this,info!!,Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(error: Boolean) {
        // The network toast is shown only when the error flag is true.
        if (error)
            Toast.makeText(this,"请检查网络连接",Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the result to the Tencent SDK so a QQ share outcome reaches qqShareCallback.
        Tencent.onActivityResultData(requestCode,resultCode,data,qqShareCallback)
    }
}
