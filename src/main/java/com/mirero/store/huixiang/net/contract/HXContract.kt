/*
 * Declares the contract between a screen and its network data layer as three nested interfaces.
 * Model has one method per server call, and each returns an RxJava Observable of HttpResult
 * wrapping a bean, a list of beans or a plain String. Present repeats almost every Model method by
 * name and parameter list but returns Unit, so a Present implementation can forward each call to
 * its Model twin, though results cannot come back as return values. View adds nothing to BaseView.
 * The companion object holds a string key for every Present method except saveImage, which alone
 * returns its result directly and declares IOException.
 */
package com.mirero.store.huixiang.net.contract

import com.melbera.lib.net.HttpResult
import com.mirero.store.huixiang.base.BaseView
import com.mirero.store.huixiang.bean.AccountBean
import com.mirero.store.huixiang.bean.BankCardBean
import com.mirero.store.huixiang.bean.BannerManageBean
import com.mirero.store.huixiang.bean.CityBean
import com.mirero.store.huixiang.bean.CollectionCommodityBean
import com.mirero.store.huixiang.bean.CollectionStoreBean
import com.mirero.store.huixiang.bean.CommentBean
import com.mirero.store.huixiang.bean.CommentDetailBean
import com.mirero.store.huixiang.bean.CommentListBean
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.bean.CommodityDetailsBean
import com.mirero.store.huixiang.bean.CommodityEditBean
import com.mirero.store.huixiang.bean.CouponLeadingBean
import com.mirero.store.huixiang.bean.CouponsListBean
import com.mirero.store.huixiang.bean.CreateOrderBean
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
import com.mirero.store.huixiang.bean.SpecUpLoadBean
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
import java.io.File
import java.io.IOException
import retrofit2.Call

/**
 * Groups the roles so implementations refer to them as HXContract.View, HXContract.Model and
 * HXContract.Present. The shared keys live in a companion object, which is a single instance for
 * the whole process.
 */
interface HXContract {
    /**
     * Declares no members of its own, so whatever a view must offer comes only from BaseView.
     * Adding a method here forces every implementing screen to implement it.
     */
    interface View : BaseView
    /**
     * Each method describes one request and returns it as Observable<HttpResult<T>>; saveImage is
     * the only exception. Apart from two Booleans, one Int, a File, CreateOrderBean and several
     * lists, every argument is a String. Numbers such as page indexes must therefore be formatted
     * by the caller, for example page 2 passed as "2".
     */
    interface Model{
        /**
         * Like getLopperNewsList, getLotteryList and getMyLotteryList, this takes a path string
         * before its data, so callers must supply both. The type does not fix which values the
         * path may hold.
         */
        fun sendCode(path:String,phone:String): Observable<HttpResult<String>>
        fun register(phone:String,code:String,password:String,invite_code:String): Observable<HttpResult<String>>
        /**
         * isPassword is passed alongside the credentials as a Boolean flag. otherLogin and
         * bindPhone also return LoginBean, so code that consumes a login result can treat all
         * three results as the same type.
         */
        fun login(username:String,password:String,isPassword:Boolean): Observable<HttpResult<LoginBean>>
        fun getCityList():Observable<HttpResult<CityBean>>
        fun getLopperNewsList(path: String):Observable<HttpResult<List<LopperNewsBean>>>
        fun getCommodityEditInfo(id: String):Observable<HttpResult<CommodityEditBean>>
        fun getHomeData(cityId: String):Observable<HttpResult<HomeDataBean>>
        fun getTypeList():Observable<HttpResult<List<TypeListBean>>>
        fun getPrefectureList(): Observable<HttpResult<List<PrefectureBean>>>
        /**
         * Unlike Present.getTypeParams, this method has no isProgress flag, so that flag cannot
         * reach the request. cateIds is a single String, so several category ids must already be
         * joined by the caller in the form the implementation expects.
         */
        fun getTypeParams(cateIds:String,prefecture_id:String): Observable<HttpResult<List<FiltrateListBean>>>
        /**
         * Takes twelve positional Strings with no defaults, in the same order as
         * Present.getCommodityList. A caller that wants to leave a filter unset must still pass a
         * value for it. Swapping two neighbours, such as city_id and store_id, still compiles, so
         * argument order must be checked by eye.
         */
        fun getCommodityList(
            page_index: String, sort_type: String,order_mode: String,city_id: String,store_id: String,
            prefecture_id: String,cate_id: String,price_sift: String,param_sift: String,
            keywords: String,
            shelf: String,
            scatid:String): Observable<HttpResult<List<CommodityBean>>>
        fun getCommodityDetails(id: String): Observable<HttpResult<CommodityDetailsBean>>
        fun getCouponsList(id: String): Observable<HttpResult<List<CouponsListBean>>>
        fun getGoodCommentList(id: String, page_index: String, state: String): Observable<HttpResult<List<CommentListBean>>>
        fun getUserData(): Observable<HttpResult<AccountBean>>
        fun getOpenState(): Observable<HttpResult<OpenStoreStateBean>>
        fun getSaleType(): Observable<HttpResult<List<SaleTypeBean>>>
        /**
         * latitude and longitude travel as Strings, so their decimal formatting is up to the
         * caller. updateStoreData takes the same coordinate pair and adds description, but has no
         * city_id, license or sale_type.
         */
        fun applyStore(name: String, corp_name: String, corp_phone: String, city_id: String, address: String, logo: String, license: String, sale_type: String, latitude: String,
                       longitude: String): Observable<HttpResult<String>>
        /**
         * getCityList yields a single CityBean, while this method yields a list of OrdinaryBean.
         * The two city sources must therefore be read with different code.
         */
        fun getApplyCityList(): Observable<HttpResult<List<OrdinaryBean>>>
        fun storeCenter(): Observable<HttpResult<StoreCenterBean>>
        fun getStoreData(): Observable<HttpResult<StoreDataBean>>
        fun updateStoreData(name: String, corp_name: String, corp_phone: String, address: String, logo: String, description: String, latitude: String,
                            longitude: String): Observable<HttpResult<String>>
        fun addBankCard(bank_name: String, code: String, cardholder: String, phone: String): Observable<HttpResult<String>>
        fun getBankCardList(): Observable<HttpResult<List<BankCardBean>>>
        fun deleteBankCard(id: String): Observable<HttpResult<String>>
        /**
         * Carries selected as a String on top of the card fields, while selectBankCard takes only
         * an id. Both methods return a plain String body.
         */
        fun updateBankCard(id: String, bank_name: String, code: String, cardholder: String, phone: String,
                           selected: String): Observable<HttpResult<String>>
        fun selectBankCard(id: String): Observable<HttpResult<String>>
        fun getTypeManageList(): Observable<HttpResult<List<TypeManageBean>>>
        fun postTypeManage(name: String, parent_id: String): Observable<HttpResult<String>>
        fun deleteGoodType(id: String): Observable<HttpResult<String>>
        fun updateGoodType(id: String, name: String, parent_id: String): Observable<HttpResult<String>>
        fun upLoadCommodity(category_id: String, store_category_id: String, prefecture_id: String,
                            name: String, subtitle: String, slider_images: List<String>, body_images: List<String>,
                            spec_title: String, specs: List<SpecUpLoadBean>, arguments: String): Observable<HttpResult<String>>
        /**
         * Model names the first parameter ids, while Present names it id. Named arguments must use
         * the name declared on the interface being called, so a call written as id = ... against
         * Model does not compile.
         */
        fun updateShelfState(ids: String, action: String): Observable<HttpResult<String>>
        /**
         * upLoadCommodity takes prefecture_id, but updateCommodity does not, so an edit made
         * through this contract cannot change that value. Images arrive as two separate String
         * lists and specs as SpecUpLoadBean objects, while arguments is one String.
         */
        fun updateCommodity(id: String, category_id: String, store_category_id: String,
                            name: String, subtitle: String, slider_images: List<String>, body_images: List<String>,
                            spec_title: String, specs: List<SpecUpLoadBean>, arguments: String): Observable<HttpResult<String>>
        /**
         * Several ids travel here as one String, as do cancelCollection's idlist, addActivity's
         * gidList and userApplyReturn's imageList. Caller and implementation must agree on how the
         * values are joined.
         */
        fun deleteCommodity(ids: String): Observable<HttpResult<String>>
        fun getAddressArea(cid: String): Observable<HttpResult<List<MyCityAreaBean>>>
        fun addAddress(cid: String, areaId: String, name: String, mobile: String, addressInfo: String,
                       isDefault: String): Observable<HttpResult<String>>
        fun getAddressList(cid: String):Observable<HttpResult<List<MyAddressBean>>>
        fun setAddressToDefault(cid:String,aid:String):Observable<HttpResult<String>>
        fun deleteAddress(id: String,cid: String):Observable<HttpResult<String>>
        fun updateMyAddress(aid: String, cid: String, areaId: String, name: String, mobile: String,
                            addressInfo: String, isDefault: String):Observable<HttpResult<String>>
        /**
         * preferentialList and createOrder take the same CreateOrderBean, so one bean built for an
         * order can be sent to either. The first returns an OrderCouponBean; the second returns
         * only a String.
         */
        fun preferentialList(order: CreateOrderBean): Observable<HttpResult<OrderCouponBean>>
        fun createOrder(order: CreateOrderBean): Observable<HttpResult<String>>
        /**
         * aliPay's result is a plain String, while wxPay's is a WXPayBean. The two payment calls
         * therefore need different handling of what they return.
         */
        fun aliPay(orderId:String): Observable<HttpResult<String>>
        fun wxPay(oid:String): Observable<HttpResult<WXPayBean>>
        fun getPayStatus(orderId:String): Observable<HttpResult<OrderPayStatusBean>>
        fun getOrderDetail(orderId: String): Observable<HttpResult<OrderDetailBean>>
        fun getCouponById(couponId: String): Observable<HttpResult<String>>
        fun addShopCart(gid: String, skuid: String, count: String, cid: String): Observable<HttpResult<String>>
        fun getUserOrderList(pageIndex: String,state: String): Observable<HttpResult<List<OrderListBean>>>
        fun orderCancel(orderId:String): Observable<HttpResult<String>>
        fun noticeSend(orderId:String): Observable<HttpResult<String>>
        fun getShopCartList(cid: String): Observable<HttpResult<List<ShopCartBean>>>
        /**
         * Takes the ids as one String, whereas Present.deleteShopCart takes a
         * MutableList<ShopCartBean>. A presenter that forwards to this method must first reduce
         * that list to the String. isAll is passed through unchanged in both.
         */
        fun deleteShopCart(ids: String,isAll:Boolean): Observable<HttpResult<String>>
        fun updateShopCartCount(id: String, count: String): Observable<HttpResult<String>>
        fun getCityIdFromName(name: String):Observable<HttpResult<String>>
        fun getCouponsListFromShop(id: String): Observable<HttpResult<List<CouponsListBean>>>
        fun deleteOrder(id: String,type:String): Observable<HttpResult<String>>
        fun getSellerOrderList(pageIndex: String, state: String, gcatid: String, paytype: String, starttime: String,
                               endtime: String):Observable<HttpResult<List<OrderListBean>>>
        fun deliverOrder(id: String, people: String, phone: String, deliverytime: String): Observable<HttpResult<String>>
        fun logisticsInfo(id:String):Observable<HttpResult<LogisticsBean>>
        fun userGetOrder(id: String):Observable<HttpResult<String>>
        fun evaluateOrder(oid: String, sid: String, serverstart: String, logisticsstart: String,
                          goods: MutableList<CommentBean>):Observable<HttpResult<String>>
        fun collectCommodity(id: String,action:String):Observable<HttpResult<String>>
        /**
         * Returns a MutableList<CommentDetailBean>, which is the type returnComment accepts. A
         * list read here can be edited in place and passed back, while evaluateOrder takes
         * CommentBean items instead.
         */
        fun orderCommentDetail(id: String):Observable<HttpResult<MutableList<CommentDetailBean>>>
        fun returnComment(dataList: MutableList<CommentDetailBean>):Observable<HttpResult<String>>
        fun modifyPhoneVerify(code:String): Observable<HttpResult<String>>
        /**
         * Takes two codes, verify_code and modify_code, plus the new number, while
         * modifyPhoneVerify takes a single code. The two calls therefore carry different sets of
         * codes.
         */
        fun modifyPhone(verify_code: String, modify_code: String, new_phone: String): Observable<HttpResult<String>>
        fun getHXDiscount(page_index: String, mode: String): Observable<HttpResult<List<HXDiscountBean>>>
        fun getMyDiscountList(page_index: String, state: String): Observable<HttpResult<List<MyDiscountListBean>>>
        fun getMyCollectionCommodityList(page_index: String): Observable<HttpResult<List<CollectionCommodityBean>>>
        fun getMyCollectionStoreList(page_index: String): Observable<HttpResult<List<CollectionStoreBean>>>
        fun cancelCollection(favtype: String, idlist: String): Observable<HttpResult<String>>
        fun updateUserInfo(image: String, name: String): Observable<HttpResult<String>>
        fun getGeneralizeInfo(): Observable<HttpResult<GeneralizeInfoBean>>
        fun getGeneralizeList(page_index: String, type: String): Observable<HttpResult<List<GeneralizeListBean>>>
        fun getMyCommentList(page_index: String): Observable<HttpResult<List<MyCommentListBean>>>
        fun modifyPassword(original_password: String, new_password: String, confirm_password: String): Observable<HttpResult<String>>
        fun getSellerAccount(): Observable<HttpResult<SellerAccountBean>>
        fun storeWithdrawal(money: String, type: String, cardid: String, alipayaccount: String, alipayname: String): Observable<HttpResult<String>>
        fun forgetPassword(phone: String, code: String, password: String): Observable<HttpResult<String>>
        fun getSellerCouponList(page_index: String):Observable<HttpResult<List<SellerCouponsListBean>>>
        /**
         * type is the only Int parameter in the whole contract, in both Model and Present.
         * page_index is still a String, so callers format the page as text but pass type as a
         * number.
         */
        fun getSellerBalancesList(page_index: String,type:Int): Observable<HttpResult<List<SellerBalancesListBean>>>
        fun getSellerActivityList(page_index: String): Observable<HttpResult<List<SellerActivityListBean>>>
        fun getEmployeeInfo(): Observable<HttpResult<EmployeeBean>>
        fun addEmployee(mobile: String): Observable<HttpResult<String>>
        fun deleteEmployee(id: String): Observable<HttpResult<String>>
        /**
         * Ten positional Strings, with amounts, counts and both times sent as text. starttime and
         * endtime sit side by side, so swapping them still compiles.
         */
        fun addCoupon(name: String, preferentialamount: String, amount: String, usetype: String, releationid: String,
                      sendnums: String, receivenums: String, starttime: String, endtime: String, remark: String): Observable<HttpResult<String>>
        fun getCouponLeadingList(id:String,pageIndex:String,isUse:String): Observable<HttpResult<List<CouponLeadingBean>>>
        fun addActivity(name: String, discount: String, starttime: String, endtime: String, image: String, gidList: String,
                        remark: String): Observable<HttpResult<String>>
        fun deleteActivity(id: String): Observable<HttpResult<String>>
        fun stopActivity(id: String): Observable<HttpResult<String>>
        fun deleteCoupon(id: String): Observable<HttpResult<String>>
        fun getStoreInfo(id: String):Observable<HttpResult<StoreInfoBean>>
        fun storeCollection(id: String,action:String):Observable<HttpResult<String>>
        fun getLotteryList(path: String,pageIndex:String,state:String): Observable<HttpResult<List<LotteryListBean>>>
        fun getMyLotteryList(path: String,pageIndex:String):Observable<HttpResult<List<MyLotteryListBean>>>
        fun getStoreDetailsInfo(id: String):Observable<HttpResult<StoreDataBean>>
        fun getStoreTypeList(id: String): Observable<HttpResult<List<TypeManageBean>>>
        fun getLotteryDetails(id: String): Observable<HttpResult<LotteryDetailBean>>
        fun userWithdraw(type: String, user_name: String, user_account: String, amount: String): Observable<HttpResult<String>>
        fun getSellerBannerList(): Observable<HttpResult<List<BannerManageBean>>>
        fun addSellerBanner(imgurl: String, sort: String, type: String, hrefurl: String, goodsid: String): Observable<HttpResult<String>>
        fun deleteSellerBanner(id: String): Observable<HttpResult<String>>
        /**
         * Takes the same fields as addSellerBanner with a leading id. sort and goodsid are Strings
         * in both methods.
         */
        fun updateSellerBanner(id: String,imgurl: String, sort: String, type: String, hrefurl: String, goodsid: String): Observable<HttpResult<String>>
        fun getStoreList(keywords: String, cityId: String,pageIndex:String): Observable<HttpResult<List<StoreListBean>>>
        fun getReturnReasonList(): Observable<HttpResult<List<ReturnReasonBean>>>

        /**
         * Ten Strings, with imageList as one String and backmoney as text, so images and the
         * amount are formatted by the caller. The Present version repeats the same list in the
         * same order.
         */
        fun userApplyReturn(
            oid: String, sid: String, reasonid: String,
            type: String, goodstate: String, gid: String, skuid: String, returnmessage: String, imageList: String, backmoney: String
        ): Observable<HttpResult<String>>

        fun getReturnOrderList(pageIndex: String): Observable<HttpResult<List<ReturnOrderListBean>>>
        fun cancelReturnMoney(id: String): Observable<HttpResult<String>>
        fun deleteReturnMoney(id: String, type: String): Observable<HttpResult<String>>
        fun getReturnOrderDetails(rid: String): Observable<HttpResult<ReturnOrderDetailBean>>
        fun applyPlatform(rid: String, content: String): Observable<HttpResult<String>>
        fun userSendCommodity(rid: String): Observable<HttpResult<String>>
        fun getSellerReturnOrderList(pageIndex: String): Observable<HttpResult<List<ReturnOrderListBean>>>
        fun sellerAgreeOrRefused(rid: String, state: String, content: String): Observable<HttpResult<String>>
        fun getServicePhone(): Observable<HttpResult<String>>
        fun getWebUrl(id: String): Observable<HttpResult<WebUrlBean>>
        /**
         * These two methods take pageSize as well as pageIndex. The other paged calls take only an
         * index, so their page size cannot be set by the caller through this contract.
         */
        fun getHelpList(pageIndex: String, pageSize: String): Observable<HttpResult<List<HelpListBean>>>
        fun getMessageList(pageIndex: String, pageSize: String): Observable<HttpResult<List<MessageBean>>>
        fun getLotteryCodeList(id: String):Observable<HttpResult<List<LotteryCodeBean>>>
        fun getLotteryResult(id: String):Observable<HttpResult<LotteryResultBean>>
        fun freeGoodDetail(id: String): Observable<HttpResult<FreeDetailBean>>
        fun createFreeOrder(cid: String, gid: String, addressid: String, buyermessage: String):Observable<HttpResult<String>>
        /**
         * Returns LoginBean, like login. bindPhone takes the same type and openid pair plus phone,
         * code and inviteCode, and also returns a LoginBean.
         */
        fun otherLogin(type: String, openid: String):Observable<HttpResult<LoginBean>>
        fun bindPhone(
            type: String, openid: String, phone: String, code: String, inviteCode: String):Observable<HttpResult<LoginBean>>
        fun getZFBKey(): Observable<HttpResult<String>>
        fun getEmployeeStoreList(): Observable<HttpResult<List<EmployeeStoreBean>>>
        fun getWithdrawInfo(): Observable<HttpResult<WithdrawInfoBean>>
        /**
         * versionCode is sent as a String, so an integer version code must be converted first, for
         * example 12 passed as "12".
         */
        fun getUpdateInfo(versionCode: String): Observable<HttpResult<UpdateInfoBean>>
        fun getNoReadMessage(): Observable<HttpResult<String>>
        fun clearMessage(): Observable<HttpResult<String>>
        /**
         * The only method that returns a Retrofit Call instead of an Observable. A Call does
         * nothing until execute or enqueue is invoked, and each Call can run only once, so a retry
         * needs a clone or a fresh call.
         */
        fun saveImage(imageFile: File): Call<HttpResult<UploadImageBean>>
    }
    /**
     * Mirrors Model, but every method except saveImage returns Unit. Beyond that, the signatures
     * differ from Model only where noted: getTypeParams, getTypeManageList and getAddressList add
     * an isProgress flag, deleteShopCart takes beans, and updateShelfState renames its first
     * parameter.
     */
    interface Present{
        fun sendCode(path:String,phone:String)
        fun register(phone:String,code:String,password:String,invite_code:String)
        fun login(username:String,password:String,isPassword:Boolean)
        fun getCityList()
        fun getLopperNewsList(path:String)
        fun getCommodityEditInfo(id: String)
        fun getHomeData(cityId: String)
        fun getTypeList()
        fun getPrefectureList()
        /**
         * isProgress has no counterpart in Model.getTypeParams, so it can only affect what the
         * presenter does around the call. The same applies to the flag on getTypeManageList and
         * getAddressList.
         */
        fun getTypeParams(cateIds:String,prefecture_id:String,isProgress:Boolean)
        fun getCommodityList(
            page_index: String, sort_type: String,order_mode: String,city_id: String,store_id: String,
            prefecture_id: String,cate_id: String,price_sift: String,param_sift: String,
            keywords: String,
            shelf: String,
            scatid:String)
        fun getCommodityDetails(id: String)
        fun getCouponsList(id: String)
        fun getGoodCommentList(id: String, page_index: String, state: String)
        fun getUserData()
        fun getOpenState()
        fun getSaleType()
        fun applyStore(name: String, corp_name: String, corp_phone: String, city_id: String, address: String, logo: String, license: String, sale_type: String, latitude: String,
                       longitude: String)
        fun getApplyCityList()
        fun storeCenter()
        fun getStoreData()
        fun updateStoreData(name: String, corp_name: String, corp_phone: String, address: String, logo: String, description: String, latitude: String,
                            longitude: String)
        fun addBankCard(bank_name: String, code: String, cardholder: String, phone: String)
        fun getBankCardList()
        fun deleteBankCard(id: String)
        fun updateBankCard(id: String, bank_name: String, code: String, cardholder: String, phone: String,
                           selected: String)
        fun selectBankCard(id: String)
        fun getTypeManageList(isProgress:Boolean)
        fun postTypeManage(name: String, parent_id: String)
        fun deleteGoodType(id: String)
        fun updateGoodType(id: String, name: String, parent_id: String)
        fun upLoadCommodity(category_id: String, store_category_id: String, prefecture_id: String,
                            name: String, subtitle: String, slider_images: List<String>, body_images: List<String>,
                            spec_title: String, specs: List<SpecUpLoadBean>, arguments: String)
        fun updateShelfState(id: String, action: String)
        fun updateCommodity(id: String, category_id: String, store_category_id: String,
                            name: String, subtitle: String, slider_images: List<String>, body_images: List<String>,
                            spec_title: String, specs: List<SpecUpLoadBean>, arguments: String)
        fun deleteCommodity(ids: String)
        fun getAddressArea(cid: String)
        fun addAddress(cid: String, areaId: String, name: String, mobile: String, addressInfo: String,
                       isDefault: String)
        /**
         * Model.getAddressList takes only cid, so isProgress stays with the presenter and is never
         * sent.
         */
        fun getAddressList(cid: String,isProgress:Boolean)
        fun setAddressToDefault(cid:String,aid:String)
        fun deleteAddress(id: String,cid: String)
        fun updateMyAddress(aid: String, cid: String, areaId: String, name: String, mobile: String,
                            addressInfo: String, isDefault: String)
        fun preferentialList(order: CreateOrderBean)
        fun createOrder(order: CreateOrderBean)
        fun aliPay(orderId: String)
        fun wxPay(oid: String)
        fun getPayStatus(orderId: String)
        fun getOrderDetail(orderId: String)
        fun getCouponById(couponId: String)
        fun addShopCart(gid: String, skuid: String, count: String, cid: String)
        fun getUserOrderList(pageIndex: String,state: String)
        fun orderCancel(orderId:String)
        fun noticeSend(orderId:String)
        fun getShopCartList(cid: String)
        /**
         * Receives the cart beans themselves rather than ids. An empty list is still a legal
         * argument, and what happens then is decided by the implementation together with isAll.
         */
        fun deleteShopCart(ids: MutableList<ShopCartBean>,isAll:Boolean)
        fun updateShopCartCount(id: String, count: String)
        fun getCityIdFromName(name: String)
        fun getCouponsListFromShop(id: String)
        fun deleteOrder(id: String,type:String)
        fun getSellerOrderList(pageIndex: String, state: String, gcatid: String, paytype: String, starttime: String,
                               endtime: String)
        fun deliverOrder(id: String, people: String, phone: String, deliverytime: String)
        fun logisticsInfo(id:String)
        fun userGetOrder(id: String)
        fun evaluateOrder(oid: String, sid: String, serverstart: String, logisticsstart: String,
                          goods: MutableList<CommentBean>)
        fun collectCommodity(id: String,action:String)
        fun orderCommentDetail(id: String)
        fun returnComment(dataList: MutableList<CommentDetailBean>)
        fun modifyPhoneVerify(code:String)
        fun modifyPhone(verify_code: String, modify_code: String, new_phone: String)
        fun getHXDiscount(page_index: String, mode: String)
        fun getMyDiscountList(page_index: String, state: String)
        fun getMyCollectionCommodityList(page_index: String)
        fun getMyCollectionStoreList(page_index: String)
        fun cancelCollection(favtype: String, idlist: String)
        fun updateUserInfo(image: String, name: String)
        fun getGeneralizeInfo()
        fun getGeneralizeList(page_index: String, type: String)
        fun getMyCommentList(page_index: String)
        fun modifyPassword(original_password: String, new_password: String, confirm_password: String)
        fun getSellerAccount()
        fun storeWithdrawal(money: String, type: String, cardid: String, alipayaccount: String, alipayname: String)
        fun forgetPassword(phone: String, code: String, password: String)
        fun getSellerCouponList(page_index: String)
        fun getSellerBalancesList(page_index: String,type:Int)
        fun getSellerActivityList(page_index: String)
        fun getEmployeeInfo()
        fun addEmployee(mobile: String)
        fun deleteEmployee(id: String)
        fun addCoupon(name: String, preferentialamount: String, amount: String, usetype: String, releationid: String,
                      sendnums: String, receivenums: String, starttime: String, endtime: String, remark: String)
        fun getCouponLeadingList(id:String,pageIndex:String,isUse:String)
        fun addActivity(name: String, discount: String, starttime: String, endtime: String, image: String, gidList: String,
                        remark: String)
        fun deleteActivity(id: String)
        fun stopActivity(id: String)
        fun deleteCoupon(id: String)
        fun getStoreInfo(id: String)
        fun storeCollection(id: String,action:String)
        fun getLotteryList(path: String,pageIndex:String,state:String)
        fun getMyLotteryList(path: String,pageIndex:String)
        fun getStoreDetailsInfo(id: String)
        fun getStoreTypeList(id: String)
        fun getLotteryDetails(id: String)
        fun userWithdraw(type: String, user_name: String, user_account: String, amount: String)
        fun getSellerBannerList()
        fun addSellerBanner(imgurl: String, sort: String, type: String, hrefurl: String, goodsid: String)
        fun deleteSellerBanner(id: String)
        fun updateSellerBanner(id: String,imgurl: String, sort: String, type: String, hrefurl: String, goodsid: String)
        fun getStoreList(keywords: String, cityId: String,pageIndex:String)
        fun getReturnReasonList()

        fun userApplyReturn(
            oid: String, sid: String, reasonid: String,
            type: String, goodstate: String, gid: String, skuid: String, returnmessage: String, imageList: String, backmoney: String
        )

        fun getReturnOrderList(pageIndex: String)
        fun cancelReturnMoney(id: String)
        fun deleteReturnMoney(id: String, type: String)
        fun getReturnOrderDetails(rid: String)
        fun applyPlatform(rid: String, content: String)
        fun userSendCommodity(rid: String)
        fun getSellerReturnOrderList(pageIndex: String)
        fun sellerAgreeOrRefused(rid: String, state: String, content: String)
        fun getServicePhone()
        fun getWebUrl(id: String)
        fun getHelpList(pageIndex: String, pageSize: String)
        fun getMessageList(pageIndex: String, pageSize: String)
        fun getLotteryCodeList(id: String)
        fun getLotteryResult(id: String)
        fun freeGoodDetail(id: String)
        fun createFreeOrder(cid: String, gid: String, addressid: String, buyermessage: String)
        fun otherLogin(type: String, openid: String)
        fun bindPhone(type: String, openid: String, phone: String, code: String, inviteCode: String)
        fun getZFBKey()
        fun getEmployeeStoreList()
        fun getWithdrawInfo()
        fun getUpdateInfo(versionCode: String)
        fun getNoReadMessage()
        fun clearMessage()
        @Throws(IOException::class)
        fun saveImage(imageFile: File):HttpResult<UploadImageBean>
    }
    /**
     * Each value is a var on a single companion instance, so assigning one anywhere changes it for
     * every reader in the process. No two fields share a value, so each key identifies one Present
     * method. A value need not match its field name letter for letter, for example GETHXDISCOUNT
     * holds get_h_x_discount. Compare against these fields rather than retyped literals.
     */
    companion object {
        /**
         * One key covers sendCode whatever its path argument, so this key alone does not reveal
         * which path was used.
         */
        var SENDCODE = "send_code"
        var LOGIN = "login"
        var REGISTER = "register"
        var CITYLIST = "city_list"
        var GETHOMEDATA = "get_home_data"
        var GETTYPELIST = "get_type_list"
        var GETTYPEPARAMS = "get_type_params"
        var GETCOMMODITYLIST = "get_commodity_list"
        var GETCOMMODITYDETAILS = "get_commodity_details"
        var GETCOUPONSLIST = "get_coupons_list"
        var GETGOODCOMMENTLIST = "get_good_commentList"
        var GETUSERDATA = "get_user_data"
        var GETOPENSTATE = "get_open_state"
        var GETSALETYPE = "get_sale_type"
        var APPLYSTORE = "apply_store"
        var GETAPPLYCITYLIST = "get_apply_city_list"
        var STORECENTER = "store_center"
        var GETSTOREDATA = "get_store_data"
        var UPDATESTOREDATA = "update_store_data"
        var ADDBANKCARD = "add_bank_card"
        var GETBANKCARDLIST = "get_bank_card_list"
        var DELETEBANKCARD = "delete_bank_card"
        var UPDATEBANKCARD = "update_bank_card"
        var SELECTBANKCARD = "select_bank_card"
        var GETTYPEMANAGELIST = "get_type_manage_list"
        var POSTTYPEMANAGE = "post_type_manage"
        var DELETEGOODTYPE = "delete_good_type"
        var UPDATEGOODTYPE = "update_good_type"
        var UPLOADCOMMODITY = "upload_commodity"
        var GETPREFECTURELIST = "get_prefecture_list"
        var UPDATESHELFSTATE = "update_shelf_state"
        var GETCOMMODITYEDITINFO = "get_commodity_edit_info"
        var UPDATECOMMODITY = "update_commodity"
        var DELETECOMMODITY = "delete_commodity"
        var GETADDRESSAREA = "get_address_area"
        var ADDADDRESS = "add_address"
        var GETADDRESSLIST = "get_address_list"
        var SETADDRESSTODEFAULT = "set_address_to_default"
        var DELETEADDRESS = "delete_address"
        var UPDATEMYADDRESS = "update_my_address"
        var PREFERENTIALLIST = "preferential_list"
        var CREATEORDER = "create_order"
        var ALIPAY = "ali_pay"
        var GETPAYSTATUS = "get_pay_status"
        var GETORDERDETAIL = "get_order_detail"
        var GETCOUPONBYID = "get_coupon_by_id"
        var ADDSHOPCART = "add_shop_cart"
        var GETUSERORDERLIST = "get_user_order_list"
        var ORDERCANCEL = "order_cancel"
        var NOTICESEND = "notice_send"
        var GETSHOPCARTLIST = "get_shop_cart_list"
        var DELETESHOPCART = "delete_shop_cart"
        var UPDATESHOPCARTCOUNT = "update_shop_cart_count"
        var GETCITYIDFROMNAME = "get_city_id_from_name"
        var GETCOUPONSLISTFROMSHOP = "get_coupons_list_from_shop"
        var DELETEORDER = "delete_order"
        var GETSELLERORDERLIST = "get_seller_order_list"
        var DELIVERORDER = "deliver_order"
        var LOGISTICSINFO = "logistics_info"
        var USERGETORDER = "user_get_order"
        var EVALUATEORDER = "evaluate_order"
        var COLLECTCOMMODITY = "collect_commodity"
        var ORDERCOMMENTDETAIL = "order_comment_detail"
        var RETURNCOMMENT = "return_comment"
        var MODIFYPHONEVERIFY = "modify_phone_verify"
        var MODIFYPHONE = "modify_phone"
        var GETHXDISCOUNT = "get_h_x_discount"
        var GETMYDISCOUNTLIST = "get_my_discount_list"
        var GETMYCOLLECTIONCOMMODITYLIST = "get_my_collection_commodity_list"
        var GETMYCOLLECTIONSTORELIST = "get_my_collection_store_list"
        var CANCELCOLLECTION = "cancel_collection"
        var UPDATEUSERINFO = "update_user_info"
        var GETGENERALIZEINFO = "get_generalize_info"
        var GETGENERALIZELIST = "get_generalize_list"
        var GETMYCOMMENTLIST = "get_my_comment_list"
        var MODIFYPASSWORD = "modify_password"
        var GETSELLERACCOUNT = "get_seller_account"
        var STOREWITHDRAWAL = "store_withdrawal"
        var FORGETPASSWORD = "forget_password"
        var GETSELLERCOUPONLIST = "get_seller_coupon_list"
        var GETSELLERBALANCESLIST = "get_seller_balances_list"
        var GETSELLERACTIVITYLIST = "get_seller_activity_list"
        var GETEMPLOYEEINFO = "get_employee_info"
        var ADDEMPLOYEE = "add_employee"
        var DELETEEMPLOYEE = "delete_employee"
        var ADDCOUPON = "add_coupon"
        var GETCOUPONLEADINGLIST = "get_coupon_leading_list"
        var ADDACTIVITY = "add_activity"
        var DELETEACTIVITY = "delete_activity"
        var STOPACTIVITY = "stop_activity"
        var DELETECOUPON = "delete_coupon"
        var GETSTOREINFO = "get_store_info"
        var STORECOLLECTION = "store_collection"
        var GETLOPPERNEWSLIST = "get_lopper_news_list"
        var GETLOTTERYLIST = "get_lottery_list"
        var GETMYLOTTERYLIST = "get_my_lottery_list"
        var GETSTOREDETAILSINFO = "get_store_details_info"
        var GETSTORETYPELIST = "get_store_type_list"
        var GETLOTTERYDETAILS = "get_lottery_details"
        var USERWITHDRAW = "user_withdraw"
        var GETSELLERBANNERLIST = "get_seller_banner_list"
        /**
         * The value contains an upper-case B, and String equality is case-sensitive, so
         * "add_seller_banner" does not equal it.
         */
        var ADDSELLERBANNER = "add_seller_Banner"
        var DELETESELLERBANNER = "delete_seller_banner"
        var UPDATESELLERBANNER = "update_seller_banner"
        var GETSTORELIST = "get_store_list"
        var GETRETURNREASONLIST = "get_return_reason_list"
        var USERAPPLYRETURN = "user_apply_return"
        var GETRETURNORDERLIST = "get_return_order_list"
        var CANCELRETURNMONEY = "cancel_return_money"
        var DELETERETURNMONEY = "delete_return_money"
        /**
         * The value ends in detail, singular, while the field and the Present method say Details,
         * so the field and not its name is the reliable source.
         */
        var GETRETURNORDERDETAILS = "get_return_order_detail"
        var APPLYPLATFORM = "apply_platform"
        var USERSENDCOMMODITY = "user_send_commodity"
        var GETSELLERRETURNORDERLIST = "get_seller_return_order_list"
        var SELLERAGREEORREFUSED = "seller_agree_or_refused"
        var GETSERVICEPHONE = "get_service_phone"
        var GETWEBURL = "get_web_url"
        var GETHELPLIST = "get_help_list"
        var GETMESSAGELIST = "get_message_list"
        var GETLOTTERYCODELIST = "get_lottery_code_list"
        var GETLOTTERYRESULT = "get_lottery_result"
        var FREEGOODDETAIL = "free_good_detail"
        var CREATEFREEORDER = "create_free_order"
        var OTHERLOGIN = "other_login"
        var BINDPHONE = "bind_phone"
        /**
         * The value is camel case, unlike the snake case of its neighbours, so a literal written
         * as get_zfb_key would not equal it.
         */
        var GETZFBKEY = "getZFBKey"
        var GETEMPLOYEESTORELIST = "get_employee_store_list"
        var GETWITHDRAWINFO = "get_withdraw_info"
        var GETUPDATEINFO = "get_update_info"
        var GETNOREADMESSAGE = "get_no_read_message"
        var CLEARMESSAGE = "clear_message"
        /**
         * Declared last and apart from ALIPAY, but like every other key it pairs with exactly one
         * Present method, in this case wxPay.
         */
        var WXPAY = "wx_pay"
    }
}
