/*
 * Declares the HTTP endpoints of a shopping backend as Retrofit methods, covering buyer features
 * (login, goods, cart, addresses, orders, payment, lotteries, after-sales) and seller features
 * (store setup, goods and category management, coupons, activities, banners, bank cards,
 * withdrawals, staff). Retrofit builds the implementation, resolves each relative path against its
 * base URL, fills {…} segments from @Path arguments, and appends @Query and @QueryMap values to
 * the URL. Bodies go through unchanged as a caller-built RequestBody. Nearly every method returns
 * an RxJava Observable of HttpResult<T>, whose request is sent only once it is subscribed.
 */
package com.mirero.store.huixiang.net

import com.melbera.lib.net.HttpResult
import com.mirero.store.huixiang.bean.AccountBean
import com.mirero.store.huixiang.bean.BankCardBean
import com.mirero.store.huixiang.bean.BannerManageBean
import com.mirero.store.huixiang.bean.CityBean
import com.mirero.store.huixiang.bean.CollectionCommodityBean
import com.mirero.store.huixiang.bean.CollectionStoreBean
import com.mirero.store.huixiang.bean.CommentDetailBean
import com.mirero.store.huixiang.bean.CommentListBean
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.bean.CommodityDetailsBean
import com.mirero.store.huixiang.bean.CommodityEditBean
import com.mirero.store.huixiang.bean.CouponLeadingBean
import com.mirero.store.huixiang.bean.CouponsListBean
import com.mirero.store.huixiang.bean.EmployeeBean
import com.mirero.store.huixiang.bean.EmployeeStoreBean
import com.mirero.store.huixiang.bean.FiltrateListBean
import com.mirero.store.huixiang.bean.FreeDetailBean
import com.mirero.store.huixiang.bean.GeneralizeInfoBean
import com.mirero.store.huixiang.bean.GeneralizeListBean
import com.mirero.store.huixiang.bean.HXDiscountBean
import com.mirero.store.huixiang.bean.HelpListBean
import com.mirero.store.huixiang.bean.HomeDataBean
import com.mirero.store.huixiang.bean.LoginBean
import com.mirero.store.huixiang.bean.LogisticsBean
import com.mirero.store.huixiang.bean.LopperNewsBean
import com.mirero.store.huixiang.bean.LotteryCodeBean
import com.mirero.store.huixiang.bean.LotteryDetailBean
import com.mirero.store.huixiang.bean.LotteryListBean
import com.mirero.store.huixiang.bean.LotteryResultBean
import com.mirero.store.huixiang.bean.MessageBean
import com.mirero.store.huixiang.bean.MyAddressBean
import com.mirero.store.huixiang.bean.MyCityAreaBean
import com.mirero.store.huixiang.bean.MyCommentListBean
import com.mirero.store.huixiang.bean.MyDiscountListBean
import com.mirero.store.huixiang.bean.MyLotteryListBean
import com.mirero.store.huixiang.bean.OpenStoreStateBean
import com.mirero.store.huixiang.bean.OrderCouponBean
import com.mirero.store.huixiang.bean.OrderDetailBean
import com.mirero.store.huixiang.bean.OrderListBean
import com.mirero.store.huixiang.bean.OrderPayStatusBean
import com.mirero.store.huixiang.bean.OrdinaryBean
import com.mirero.store.huixiang.bean.PrefectureBean
import com.mirero.store.huixiang.bean.ReturnOrderDetailBean
import com.mirero.store.huixiang.bean.ReturnOrderListBean
import com.mirero.store.huixiang.bean.ReturnReasonBean
import com.mirero.store.huixiang.bean.SaleTypeBean
import com.mirero.store.huixiang.bean.SellerAccountBean
import com.mirero.store.huixiang.bean.SellerActivityListBean
import com.mirero.store.huixiang.bean.SellerBalancesListBean
import com.mirero.store.huixiang.bean.SellerCouponsListBean
import com.mirero.store.huixiang.bean.ShopCartBean
import com.mirero.store.huixiang.bean.StoreCenterBean
import com.mirero.store.huixiang.bean.StoreDataBean
import com.mirero.store.huixiang.bean.StoreInfoBean
import com.mirero.store.huixiang.bean.StoreListBean
import com.mirero.store.huixiang.bean.TypeListBean
import com.mirero.store.huixiang.bean.TypeManageBean
import com.mirero.store.huixiang.bean.UpdateInfoBean
import com.mirero.store.huixiang.bean.UploadImageBean
import com.mirero.store.huixiang.bean.WXPayBean
import com.mirero.store.huixiang.bean.WebUrlBean
import com.mirero.store.huixiang.bean.WithdrawInfoBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {

    // 发送验证码
    @POST("app/sms/{path}")
    fun sendCode(@Path("path") path: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 验证码登录
    @GET("app/users/codelogin")
    fun loginByCode(@Query("phone") phone: String, @Query("code") code: String): Observable<HttpResult<LoginBean>>

    // 第三方登录
    @PATCH("app/users/jointlogin")
    fun otherLogin(@Body body: RequestBody): Observable<HttpResult<LoginBean>>

    // 账号/密码登录
    @POST("app/users/login")
    fun login(@Body body: RequestBody): Observable<HttpResult<LoginBean>>

    // 绑定手机号
    @PATCH("app/users/bindphone")
    fun bindPhone(@Body body: RequestBody): Observable<HttpResult<LoginBean>>

    // 忘记密码
    @PATCH("app/users/findpwd")
    fun forgetPassword(@Body body: RequestBody): Observable<HttpResult<String>>

    // 注册
    @POST("app/users/register")
    fun register(@Body body: RequestBody): Observable<HttpResult<String>>

    // 获取用户数据
    @GET("app/users/self")
    fun getUserData(): Observable<HttpResult<AccountBean>>

    // 获取城市列表
    @GET("app/cities")
    fun getCityList(): Observable<HttpResult<CityBean>>

    // 城市名称获取id
    @GET("app/main/cid/{name}")
    fun getCityIdFromName(@Path("name") name: String): Observable<HttpResult<String>>

    // 获取首页数据
    @GET("app/main")
    fun getHomeData(@Query("cityId") cityId: String): Observable<HttpResult<HomeDataBean>>

    // 商品分类列表
    @GET("app/sift/categories")
    fun getTypeList(): Observable<HttpResult<List<TypeListBean>>>

    // 筛选项目参数获取
    @GET("app/sift/params")
    fun getTypeParams(@Query("cateIds") cateIds: String, @Query("prefecture_id") prefecture_id: String): Observable<HttpResult<List<FiltrateListBean>>>

    // 商品列表
    @GET("app/goods")
    fun getCommodityList(@QueryMap map: Map<String, String>): Observable<HttpResult<List<CommodityBean>>>

    // 商品详情
    @GET("app/goods/{id}")
    fun getCommodityDetails(@Path("id") id: String): Observable<HttpResult<CommodityDetailsBean>>

    // 商品评价
    @GET("app/goods/{id}/comments")
    fun getGoodCommentList(@Path("id") id: String, @QueryMap map: Map<String, String>): Observable<HttpResult<List<CommentListBean>>>

    // 商品优惠劵
    @GET("app/goods/{id}/coupons")
    fun getCouponsList(@Path("id") id: String): Observable<HttpResult<List<CouponsListBean>>>

    // 店铺优惠劵
    @GET("app/stores/{id}/coupons")
    fun getCouponsListFromShop(@Path("id") id: String): Observable<HttpResult<List<CouponsListBean>>>

    // 商品领取优惠劵
    @POST("app/goods/coupons/{id}")
    fun getCouponById(@Path("id") couponId: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 商品收藏
    @PATCH("app/goods/{id}/favorite")
    fun collectCommodity(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 收藏取消
    @PATCH("app/users/canceloperation")
    fun cancelCollection(@Body body: RequestBody): Observable<HttpResult<String>>

    // 添加商品进购物车
    @POST("app/carts/cartadd")
    fun addShopCart(@Body body: RequestBody): Observable<HttpResult<String>>

    // 获取购物车商品
    @GET("app/carts")
    fun getShopCartList(@Query("cid") cid: String): Observable<HttpResult<List<ShopCartBean>>>

    // 购物车数量修改
    @PATCH("app/carts/cartedit/{id}")
    fun updateShopCartCount(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 购物车中删除商品
    @PUT("app/carts/cartdelete")
    fun deleteShopCart(@Body body: RequestBody): Observable<HttpResult<String>>

    // 我的地址列表
    @GET("app/address/addresslist")
    fun getAddressList(): Observable<HttpResult<List<MyAddressBean>>>

    // 我的地址列表(按cid)
    @GET("app/address/addresslist")
    fun getAddressList(@Query("cid") cid: String): Observable<HttpResult<List<MyAddressBean>>>

    // 我的地址创建
    @POST("app/address/addressadd")
    fun addAddress(@Body body: RequestBody): Observable<HttpResult<String>>

    // 我的地址修改
    @PATCH("app/address/addressedit/{aid}")
    fun updateMyAddress(@Path("aid") aid: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 我的地址删除
    @DELETE("app/address/{id}")
    fun deleteAddress(@Path("id") id: String, @Query("cid") cid: String): Observable<HttpResult<String>>

    // 设置默认地址
    @PATCH("app/address/addressisdefault")
    fun setAddressToDefault(@Body body: RequestBody): Observable<HttpResult<String>>

    // 行政区域上级列表获取
    @GET("app/address/citylist")
    fun getAddressArea(@Query("id") cid: String): Observable<HttpResult<List<MyCityAreaBean>>>

    // 创建订单
    @POST("app/order/createorder")
    fun createOrder(@Body body: RequestBody): Observable<HttpResult<String>>

    // 满减优惠劵查询
    @PUT("app/order/preferentialList")
    fun preferentialList(@Body body: RequestBody): Observable<HttpResult<OrderCouponBean>>

    // 微信支付
    @POST("app/order/wechatsignture")
    fun wxPay(@Body body: RequestBody): Observable<HttpResult<WXPayBean>>

    // 支付宝支付
    @POST("app/order/alipaysignture")
    fun aliPay(@Body body: RequestBody): Observable<HttpResult<String>>

    // 支付状态查询
    @GET("app/order/orderpaycheck/{oid}")
    fun getPayStatus(@Path("oid") orderId: String): Observable<HttpResult<OrderPayStatusBean>>

    // 我的优惠劵列表
    @GET("app/users/self/coupons")
    fun getMyDiscountList(@QueryMap map: Map<String, String>): Observable<HttpResult<List<MyDiscountListBean>>>

    // 优惠劵领取列表
    @GET("app/coupons/receive/{id}")
    fun getCouponLeadingList(@Path("id") id: String, @QueryMap map: Map<String, String>): Observable<HttpResult<List<CouponLeadingBean>>>

    // 未读消息提醒
    @GET("app/users/isread")
    fun getNoReadMessage(): Observable<HttpResult<String>>

    // 消息列表
    @GET("app/users/self/messages")
    fun getMessageList(@Query("pageIndex") pageIndex: String, @Query("pageSize") pageSize: String): Observable<HttpResult<List<MessageBean>>>

    // 消息清空
    @DELETE("app/users/emptymessage")
    fun clearMessage(): Observable<HttpResult<String>>

    // 修改手机号认证码接口
    @GET("app/users/phone/verify")
    fun modifyPhoneVerify(@Query("code") code: String): Observable<HttpResult<String>>

    // 更换手机号
    @PATCH("app/users/phone")
    fun modifyPhone(@Body body: RequestBody): Observable<HttpResult<String>>

    // 修改密码
    @PATCH("app/users/password")
    fun modifyPassword(@Body body: RequestBody): Observable<HttpResult<String>>

    // 修改用户数据
    @PATCH("app/users/chanageinfo")
    fun updateUserInfo(@Body body: RequestBody): Observable<HttpResult<String>>

    // 我的积分列表
    @GET("app/users/self/integrals")
    fun getHXDiscount(@QueryMap map: Map<String, String>): Observable<HttpResult<List<HXDiscountBean>>>

    // 订单列表
    @GET("app/order/orderlist")
    fun getUserOrderList(@QueryMap map: Map<String, String>): Observable<HttpResult<List<OrderListBean>>>

    // 订单确认收货
    @PATCH("app/order/sureorder/{id}")
    fun userGetOrder(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 订单删除
    @DELETE("app/order/deleteorder")
    fun deleteOrder(@Query("oid") oid: String, @Query("type") type: String): Observable<HttpResult<String>>

    // 订单评论
    @POST("app/order/evaluate")
    fun evaluateOrder(@Body body: RequestBody): Observable<HttpResult<String>>

    // 我的评论列表
    @GET("app/users/self/evaluates")
    fun getMyCommentList(@Query("page_index") page_index: String): Observable<HttpResult<List<MyCommentListBean>>>

    // 评论商品详情
    @GET("app/order/ordergevelinfo/{id}")
    fun orderCommentDetail(@Path("id") id: String): Observable<HttpResult<MutableList<CommentDetailBean>>>

    // 图片上传
    @POST("app/upload/image")
    fun saveImage(@Body body: RequestBody): Call<HttpResult<UploadImageBean>>

    // 抽奖消息列表
    @GET("app/prize/{path}")
    fun getLopperNewsList(@Path("path") path: String): Observable<HttpResult<List<LopperNewsBean>>>

    // 我的中奖列表
    @GET("app/prize/{path}")
    fun getMyLotteryList(@Path("path") path: String, @Query("pageIndex") pageIndex: String): Observable<HttpResult<List<MyLotteryListBean>>>

    // 获取中奖详情
    @GET("app/prize/objectgoodsinfo/{id}")
    fun getLotteryDetails(@Path("id") id: String): Observable<HttpResult<LotteryDetailBean>>

    // 中奖码列表
    @GET("app/prize/wincodelist/{id}")
    fun getLotteryCodeList(@Path("id") id: String): Observable<HttpResult<List<LotteryCodeBean>>>

    // 开奖结果
    @GET("app/prize/result/{id}")
    fun getLotteryResult(@Path("id") id: String): Observable<HttpResult<LotteryResultBean>>

    // 订单取消
    @PATCH("app/order/cancelorder/{oid}")
    fun orderCancel(@Path("oid") orderId: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 抽奖列表
    @GET("app/prize/{path}")
    fun getLotteryList(@Path("path") path: String, @Query("pageIndex") pageIndex: String, @Query("state") state: String): Observable<HttpResult<List<LotteryListBean>>>

    // 零元抽奖商品详情
    @GET("app/prize/zerogoodsinfo/{id}")
    fun freeGoodDetail(@Path("id") id: String): Observable<HttpResult<FreeDetailBean>>

    // 创建活动订单
    @POST("app/order/createactivityorder")
    fun createFreeOrder(@Body body: RequestBody): Observable<HttpResult<String>>

    // 客服电话
    @GET("app/main/servertel")
    fun getServicePhone(): Observable<HttpResult<String>>

    // 帮助文档列表
    @GET("app/main/helplist")
    fun getHelpList(@Query("pageIndex") pageIndex: String, @Query("pageSize") pageSize: String): Observable<HttpResult<List<HelpListBean>>>

    // 检测更新接口
    @GET("app/main/checkversion")
    fun getUpdateInfo(@Query("versioncode") versionCode: String, @Query("type") type: String): Observable<HttpResult<UpdateInfoBean>>


    // 获取商家入驻详细信息
    @GET("app/stores/self")
    fun getStoreData(): Observable<HttpResult<StoreDataBean>>

    // 获取商家信息
    @GET("app/stores/storeinfo/{id}")
    fun getStoreInfo(@Path("id") id: String): Observable<HttpResult<StoreInfoBean>>

    // 获取商家营业类型
    @GET("app/stores/type")
    fun getSaleType(): Observable<HttpResult<List<SaleTypeBean>>>

    // 类型管理选择列表
    @GET("app/stores/good-categories")
    fun getTypeManageList(): Observable<HttpResult<List<TypeManageBean>>>

    // 类型管理列表
    @GET("app/stores/othercate/{id}")
    fun getStoreTypeList(@Path("id") id: String): Observable<HttpResult<List<TypeManageBean>>>

    // 创建类型
    @POST("app/stores/good-categories")
    fun postTypeManage(@Body body: RequestBody): Observable<HttpResult<String>>

    // 修改类型名称
    @PATCH("app/stores/good-categories/{id}")
    fun updateGoodType(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 删除类型
    @DELETE("app/stores/good-categories/{id}")
    fun deleteGoodType(@Path("id") id: String): Observable<HttpResult<String>>

    // 获取申请城市列表
    @GET("app/cities/list")
    fun getApplyCityList(): Observable<HttpResult<List<OrdinaryBean>>>

    // 商家申请
    @POST("app/stores/apply")
    fun applyStore(@Body body: RequestBody): Observable<HttpResult<String>>

    // 店铺入驻状态
    @GET("app/stores/apply")
    fun getOpenState(): Observable<HttpResult<OpenStoreStateBean>>

    // 商品提交
    @POST("app/goods")
    fun upLoadCommodity(@Body body: RequestBody): Observable<HttpResult<String>>


    // 商家中心
    @GET("app/stores/index")
    fun storeCenter(): Observable<HttpResult<StoreCenterBean>>

    // 商家订单列表
    @GET("app/order/storeorderlist")
    fun getSellerOrderList(@QueryMap map: Map<String, String>): Observable<HttpResult<List<OrderListBean>>>

    // 商家优惠劵列表
    @GET("app/coupons/list")
    fun getSellerCouponList(@Query("page_index") page_index: String): Observable<HttpResult<List<SellerCouponsListBean>>>

    // 优惠劵删除
    @DELETE("app/coupons/{id}")
    fun deleteCoupon(@Path("id") id: String): Observable<HttpResult<String>>

    // 优惠劵创建
    @POST("app/coupons")
    fun addCoupon(@Body body: RequestBody): Observable<HttpResult<String>>

    // 获取商家活动列表
    @GET("app/activity")
    fun getSellerActivityList(@Query("page_index") page_index: String): Observable<HttpResult<List<SellerActivityListBean>>>

    // 活动删除
    @DELETE("app/activity/{id}")
    fun deleteActivity(@Path("id") id: String): Observable<HttpResult<String>>

    // 创建活动
    @POST("app/activity")
    fun addActivity(@Body body: RequestBody): Observable<HttpResult<String>>

    // 修改商品状态
    @PATCH("app/goods/shelf/batch")
    fun updateShelfState(@Body body: RequestBody): Observable<HttpResult<String>>

    // 删除商品
    @PUT("app/goods/batch")
    fun deleteCommodity(@Body body: RequestBody): Observable<HttpResult<String>>

    // 获取商品编辑信息
    @GET("app/stores/goods/{id}")
    fun getCommodityEditInfo(@Path("id") id: String): Observable<HttpResult<CommodityEditBean>>

    // 编辑商品
    @PATCH("app/goods/{id}")
    fun updateCommodity(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 订单详情
    @GET("app/order/orderinfo")
    fun getOrderDetail(@Query("oid") orderId: String): Observable<HttpResult<OrderDetailBean>>

    // 商家回复
    @PATCH("app/order/replyorder")
    fun returnComment(@Body body: RequestBody): Observable<HttpResult<String>>

    // 活动结束
    @PATCH("app/activity/activityend/{id}")
    fun stopActivity(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 商家发货
    @PATCH("app/order/delivergoods/{id}")
    fun deliverOrder(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 提醒发货
    @PUT("app/order/remind/{id}")
    fun noticeSend(@Path("id") orderId: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 商品物流
    @GET("app/order/logistics/{id}")
    fun logisticsInfo(@Path("id") id: String): Observable<HttpResult<LogisticsBean>>

    // 轮播图列表
    @GET("app/stores/bannerlist")
    fun getSellerBannerList(): Observable<HttpResult<List<BannerManageBean>>>

    // 轮播图添加
    @POST("app/stores/banneradd")
    fun addSellerBanner(@Body body: RequestBody): Observable<HttpResult<String>>

    // 编辑轮播图
    @PATCH("app/stores/banneredit/{id}")
    fun updateSellerBanner(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 删除轮播图
    @DELETE("app/stores/banner/{id}")
    fun deleteSellerBanner(@Path("id") id: String): Observable<HttpResult<String>>

    // 店铺信息修改
    @PATCH("app/stores/self")
    fun updateStoreData(@Body body: RequestBody): Observable<HttpResult<String>>

    // 商家账户
    @GET("app/stores/storemoney")
    fun getSellerAccount(): Observable<HttpResult<SellerAccountBean>>

    // 银行卡列表
    @GET("app/stores/bank-card")
    fun getBankCardList(): Observable<HttpResult<List<BankCardBean>>>

    // 银行卡提交
    @POST("app/stores/bank-card")
    fun addBankCard(@Body body: RequestBody): Observable<HttpResult<String>>

    // 选中银行卡
    @PATCH("app/stores/bank-card/{id}/selected")
    fun selectBankCard(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 删除银行卡
    @DELETE("app/stores/bank-card/{id}")
    fun deleteBankCard(@Path("id") id: String): Observable<HttpResult<String>>

    // 修改银行卡
    @PATCH("app/stores/bank-card/{id}")
    fun updateBankCard(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 店铺提现
    @POST("app/stores/withdrawal")
    fun storeWithdrawal(@Body body: RequestBody): Observable<HttpResult<String>>

    // 商家账户余额明细
    @GET("app/stores/self/balances")
    fun getSellerBalancesList(@Query("page_index") page_index: String): Observable<HttpResult<List<SellerBalancesListBean>>>

    // 员工信息
    @GET("app/stores/staff-info")
    fun getEmployeeInfo(): Observable<HttpResult<EmployeeBean>>

    // 开通员工服务
    @POST("app/stores/staff-info")
    fun addEmployee(@Body body: RequestBody): Observable<HttpResult<String>>

    // 关联店铺
    @GET("app/stores/self/list")
    fun getEmployeeStoreList(): Observable<HttpResult<List<EmployeeStoreBean>>>

    // 删除员工
    @DELETE("app/stores/staff-delete/{id}")
    fun deleteEmployee(@Path("id") id: String): Observable<HttpResult<String>>

    // 查看商家主页
    @GET("app/stores/otherstore/{id}")
    fun getStoreDetailsInfo(@Path("id") id: String): Observable<HttpResult<StoreDataBean>>

    // 店铺收藏
    @PATCH("app/stores/{id}/favorite")
    fun storeCollection(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 店铺列表获取
    @GET("app/stores/storelist")
    fun getStoreList(@Query("keywords") keywords: String, @Query("cityId") cityId: String, @Query("pageIndex") pageIndex: String): Observable<HttpResult<List<StoreListBean>>>

    // 专区列表获取
    @GET("app/prefectures")
    fun getPrefectureList(): Observable<HttpResult<List<PrefectureBean>>>

    // 推广中心获取数据
    @GET("app/users/self/spread-info")
    fun getGeneralizeInfo(): Observable<HttpResult<GeneralizeInfoBean>>

    // 推广列表
    @GET("app/users/self/spreads")
    fun getGeneralizeList(@QueryMap map: Map<String, String>): Observable<HttpResult<List<GeneralizeListBean>>>

    // 用户提现
    @POST("app/users/self/money/{type}")
    fun userWithdraw(@Path("type") type: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 用户提现信息
    @GET("app/users/moneyinfo")
    fun getWithdrawInfo(): Observable<HttpResult<WithdrawInfoBean>>

    // 售后列表
    @GET("app/returnorder/myreturnlist")
    fun getReturnOrderList(@Query("pageIndex") pageIndex: String): Observable<HttpResult<List<ReturnOrderListBean>>>

    // 申请售后
    @POST("app/returnorder/applyreturn")
    fun userApplyReturn(@Body body: RequestBody): Observable<HttpResult<String>>

    // 售后详情
    @GET("app/returnorder/returninfo/{rid}")
    fun getReturnOrderDetails(@Path("rid") rid: String): Observable<HttpResult<ReturnOrderDetailBean>>

    // 商家拒绝或同意售后申请
    @PATCH("app/returnorder/operationreturnfirst/{rid}")
    fun sellerAgreeOrRefused(@Path("rid") rid: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 售后申请平台
    @PATCH("app/returnorder/apply/{rid}")
    fun applyPlatform(@Path("rid") rid: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 用户送回商品
    @PATCH("app/returnorder/sureback/{rid}")
    fun userSendCommodity(@Path("rid") rid: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 用户撤销退货
    @PATCH("app/returnorder/cancelreturn/{id}")
    fun cancelReturnMoney(@Path("id") id: String, @Body body: RequestBody): Observable<HttpResult<String>>

    // 获取网页内容地址
    @GET("app/main/pagecontent/{id}")
    fun getWebUrl(@Path("id") id: String): Observable<HttpResult<WebUrlBean>>
    // 退货理由列表
    @GET("app/returnorder/reason")
    fun getReturnReasonList(): Observable<HttpResult<List<ReturnReasonBean>>>

    // 用户删除退货
    @DELETE("app/returnorder/deletereturn")
    fun deleteReturnMoney(@Query("id") id: String, @Query("type") type: String): Observable<HttpResult<String>>

    // 商家退货列表
    @GET("app/returnorder/returnlist")
    fun getSellerReturnOrderList(@Query("pageIndex") pageIndex: String): Observable<HttpResult<List<ReturnOrderListBean>>>

    // 店铺收藏列表
    @GET("app/stores/favorites")
    fun getMyCollectionStoreList(@Query("page_index") page_index: String): Observable<HttpResult<List<CollectionStoreBean>>>

    // 商品收藏列表
    @GET("app/goods/favorites")
    fun getMyCollectionCommodityList(@Query("page_index") page_index: String): Observable<HttpResult<List<CollectionCommodityBean>>>

    // 用户余额流水
    @GET("app/users/self/balances")
    fun getUserBalancesList(@Query("page_index") page_index: String): Observable<HttpResult<List<SellerBalancesListBean>>>

    // 获取支付宝APPKEY
    @GET("app/users/alipayinfo")
    fun getZFBKey(): Observable<HttpResult<String>>

}
