/*
 * Turns each HXContract.Present call into a request on HXModel and hands the answer back to a
 * single HXContract.View. Most methods go through request(), which schedules the observable via
 * onMainThread and subscribes a BaseObserver that tags the result with a fixed flag, so a view
 * with several calls in flight can tell them apart in its one onSuccess. Four methods subscribe
 * their own observer classes with this presenter instead, and saveImage blocks on a direct call.
 * Besides the view, the presenter holds only the model and a context fixed at construction.
 */
package com.mirero.store.huixiang.net.present

import android.content.Context
import android.support.v4.app.Fragment
import com.melbera.lib.net.BaseObserver
import com.melbera.lib.net.HttpResult
import com.mirero.store.huixiang.bean.CommentBean
import com.mirero.store.huixiang.bean.CommentDetailBean
import com.mirero.store.huixiang.bean.CreateOrderBean
import com.mirero.store.huixiang.bean.ShopCartBean
import com.mirero.store.huixiang.bean.SpecUpLoadBean
import com.mirero.store.huixiang.bean.UploadImageBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.model.HXModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

/**
 * The observers in this package reach the view as present.view. The presenter itself names it
 * mView, so that inside present?.run { } a fragment's own view stays visible.
 */
internal val HXPresent.view: HXContract.View get() = mView

/**
 * Runs each HXModel request on the io scheduler and reports to the view on the main thread:
 * onSuccess with the method's HXContract flag and the result's data, onFailed with the server's
 * message, onNetError when the request failed.
 */
class HXPresent(internal val mView: HXContract.View) : HXContract.Present {
    /**
     * Created with no arguments, so it has no handle on the view; every method asks it for a
     * request and handles the answer here.
     */
    private val model: HXContract.Model = HXModel()
    /**
     * An Activity view is its own Context; a Fragment view uses its host activity. requireActivity
     * throws IllegalStateException if the fragment is not attached, so a fragment must build its
     * presenter after attaching. A view that is neither fails the cast with ClassCastException.
     */
    private val context: Context = mView as? Context ?: (mView as Fragment).requireActivity()

    /**
     * Work starts on the io scheduler and callbacks are delivered on the main thread, so the view
     * can touch its widgets directly in onSuccess, onFailed and onNetError.
     */
    private fun <T> Observable<T>.onMainThread() =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Shared path for every call except the four with their own observers and saveImage. The flag
     * is captured by the observer, so getCityList(), for example, later arrives as
     * onSuccess(HXContract.CITYLIST, data).
     */
    private fun <T> request(observable: Observable<HttpResult<T>>, flag: String) =
        observable.onMainThread().subscribe(object : BaseObserver<T>(context, false) {
            override fun onSuccess(t: HttpResult<T>?) {
                // Only the data field is passed on, and a null result reaches the view as null
                // data, so views check for null before casting, as RefundListActivity does.
                mView.onSuccess(flag, t?.data)
            }

            override fun onCodeError(t: HttpResult<T>) {
                // A server error code is reported with the server's message, and with
                // isRefreshList set to false for every request made through here.
                mView.onFailed(t.message, false)
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                // Failures that BaseObserver reports as onFailure go to onNetError with the same
                // isNetWorkError value, which RefundListActivity uses as isShow to decide on its
                // network toast.
                mView.onNetError(isNetWorkError)
            }
        })

    /**
     * path is handed to the model untouched, so the endpoint variant is chosen there; whatever the
     * path, the answer comes back as SENDCODE.
     */
    override fun sendCode(path: String, phone: String) = request(model.sendCode(path, phone), HXContract.SENDCODE)

    /**
     * invite_code is sent as given, and the presenter checks none of the four fields.
     */
    override fun register(phone: String, code: String, password: String, invite_code: String) =
        request(model.register(phone, code, password, invite_code), HXContract.REGISTER)

    /**
     * isPassword goes to the model with the credentials; both values report under the one LOGIN
     * flag.
     */
    override fun login(username: String, password: String, isPassword: Boolean) =
        request(model.login(username, password, isPassword), HXContract.LOGIN)

    override fun getCityList() = request(model.getCityList(), HXContract.CITYLIST)

    /**
     * As with sendCode, the path is passed through, and the result is tagged GETLOPPERNEWSLIST
     * whatever path is used.
     */
    override fun getLopperNewsList(path: String) = request(model.getLopperNewsList(path), HXContract.GETLOPPERNEWSLIST)

    override fun getCommodityEditInfo(id: String) =
        request(model.getCommodityEditInfo(id), HXContract.GETCOMMODITYEDITINFO)

    /**
     * cityId is the only input; nothing is cached here, so data for another city needs a new call.
     */
    override fun getHomeData(cityId: String) = request(model.getHomeData(cityId), HXContract.GETHOMEDATA)

    override fun getTypeList() = request(model.getTypeList(), HXContract.GETTYPELIST)

    override fun getPrefectureList() = request(model.getPrefectureList(), HXContract.GETPREFECTURELIST)

    /**
     * Instead of request(), the answer is handled by TypeParamsObserver, which receives this
     * presenter, the context and isProgress in two argument positions. No flag is attached here,
     * so what the view receives depends on that observer.
     */
    override fun getTypeParams(cateIds: String, prefecture_id: String, isProgress: Boolean) =
        model.getTypeParams(cateIds, prefecture_id).onMainThread().subscribe(TypeParamsObserver(this, isProgress, context, isProgress))

    /**
     * Twelve string filters go to the model in the order declared; the presenter fills in no
     * defaults, so an unset filter is whatever string the caller passes.
     */
    override fun getCommodityList(
        page_index: String, sort_type: String, order_mode: String, city_id: String, store_id: String,
        prefecture_id: String, cate_id: String, price_sift: String, param_sift: String, keywords: String, shelf: String,
        scatid: String
    ) = request(
        model.getCommodityList(page_index, sort_type, order_mode, city_id, store_id, prefecture_id, cate_id, price_sift, param_sift, keywords, shelf, scatid),
        HXContract.GETCOMMODITYLIST
    )

    override fun getCommodityDetails(id: String) =
        request(model.getCommodityDetails(id), HXContract.GETCOMMODITYDETAILS)

    override fun getCouponsList(id: String) = request(model.getCouponsList(id), HXContract.GETCOUPONSLIST)

    /**
     * state is passed through as a filter. One flag serves every page, so the view tells a first
     * page from later ones by its own page counter.
     */
    override fun getGoodCommentList(id: String, page_index: String, state: String) =
        request(model.getGoodCommentList(id, page_index, state), HXContract.GETGOODCOMMENTLIST)

    override fun getUserData() = request(model.getUserData(), HXContract.GETUSERDATA)

    override fun getOpenState() = request(model.getOpenState(), HXContract.GETOPENSTATE)

    override fun getSaleType() = request(model.getSaleType(), HXContract.GETSALETYPE)

    /**
     * latitude and longitude arrive already as strings; the presenter neither checks nor converts
     * any of the ten fields.
     */
    override fun applyStore(
        name: String, corp_name: String, corp_phone: String, city_id: String, address: String, logo: String,
        license: String, sale_type: String, latitude: String, longitude: String
    ) = request(
        model.applyStore(name, corp_name, corp_phone, city_id, address, logo, license, sale_type, latitude, longitude),
        HXContract.APPLYSTORE
    )

    override fun getApplyCityList() = request(model.getApplyCityList(), HXContract.GETAPPLYCITYLIST)

    override fun storeCenter() = request(model.storeCenter(), HXContract.STORECENTER)

    override fun getStoreData() = request(model.getStoreData(), HXContract.GETSTOREDATA)

    override fun updateStoreData(
        name: String, corp_name: String, corp_phone: String, address: String, logo: String, description: String,
        latitude: String, longitude: String
    ) = request(
        model.updateStoreData(name, corp_name, corp_phone, address, logo, description, latitude, longitude),
        HXContract.UPDATESTOREDATA
    )

    override fun addBankCard(bank_name: String, code: String, cardholder: String, phone: String) =
        request(model.addBankCard(bank_name, code, cardholder, phone), HXContract.ADDBANKCARD)

    override fun getBankCardList() = request(model.getBankCardList(), HXContract.GETBANKCARDLIST)

    override fun deleteBankCard(id: String) = request(model.deleteBankCard(id), HXContract.DELETEBANKCARD)

    /**
     * selected is sent along with the other card fields; selectBankCard below changes the selected
     * card under its own flag.
     */
    override fun updateBankCard(
        id: String, bank_name: String, code: String, cardholder: String, phone: String, selected: String
    ) =
        request(model.updateBankCard(id, bank_name, code, cardholder, phone, selected), HXContract.UPDATEBANKCARD)

    override fun selectBankCard(id: String) = request(model.selectBankCard(id), HXContract.SELECTBANKCARD)

    /**
     * Same pattern as getTypeParams: TypeManageListObserver handles the answer with this
     * presenter, the context and isProgress twice, instead of a flag through request().
     */
    override fun getTypeManageList(isProgress: Boolean) =
        model.getTypeManageList().onMainThread().subscribe(TypeManageListObserver(this, isProgress, context, isProgress))

    override fun postTypeManage(name: String, parent_id: String) =
        request(model.postTypeManage(name, parent_id), HXContract.POSTTYPEMANAGE)

    override fun deleteGoodType(id: String) = request(model.deleteGoodType(id), HXContract.DELETEGOODTYPE)

    override fun updateGoodType(id: String, name: String, parent_id: String) =
        request(model.updateGoodType(id, name, parent_id), HXContract.UPDATEGOODTYPE)

    override fun upLoadCommodity(
        category_id: String, store_category_id: String, prefecture_id: String, name: String, subtitle: String,
        slider_images: List<String>, body_images: List<String>, spec_title: String, specs: List<SpecUpLoadBean>,
        arguments: String
    ) = request(
        model.upLoadCommodity(category_id, store_category_id, prefecture_id, name, subtitle, slider_images, body_images, spec_title, specs, arguments),
        HXContract.UPLOADCOMMODITY
    )

    override fun updateShelfState(id: String, action: String) =
        request(model.updateShelfState(id, action), HXContract.UPDATESHELFSTATE)

    /**
     * Unlike upLoadCommodity, no prefecture_id is taken, and the existing id comes first.
     */
    override fun updateCommodity(
        id: String, category_id: String, store_category_id: String, name: String, subtitle: String,
        slider_images: List<String>, body_images: List<String>, spec_title: String, specs: List<SpecUpLoadBean>,
        arguments: String
    ) = request(
        model.updateCommodity(id, category_id, store_category_id, name, subtitle, slider_images, body_images, spec_title, specs, arguments),
        HXContract.UPDATECOMMODITY
    )

    /**
     * ids is one string, so joining several ids is left to the caller.
     */
    override fun deleteCommodity(ids: String) = request(model.deleteCommodity(ids), HXContract.DELETECOMMODITY)

    override fun getAddressArea(cid: String) = request(model.getAddressArea(cid), HXContract.GETADDRESSAREA)

    /**
     * isDefault is sent with the new address; setAddressToDefault below changes the default for an
     * existing one under its own flag.
     */
    override fun addAddress(
        cid: String, areaId: String, name: String, mobile: String, addressInfo: String, isDefault: String
    ) =
        request(model.addAddress(cid, areaId, name, mobile, addressInfo, isDefault), HXContract.ADDADDRESS)

    /**
     * Handled by AddressListObserver with this presenter, the context and isProgress twice, rather
     * than through request() and a flag.
     */
    override fun getAddressList(cid: String, isProgress: Boolean) =
        model.getAddressList(cid).onMainThread().subscribe(AddressListObserver(this, isProgress, context, isProgress))

    override fun setAddressToDefault(cid: String, aid: String) =
        request(model.setAddressToDefault(cid, aid), HXContract.SETADDRESSTODEFAULT)

    override fun deleteAddress(id: String, cid: String) =
        request(model.deleteAddress(id, cid), HXContract.DELETEADDRESS)

    override fun updateMyAddress(
        aid: String, cid: String, areaId: String, name: String, mobile: String, addressInfo: String, isDefault: String
    ) = request(
        model.updateMyAddress(aid, cid, areaId, name, mobile, addressInfo, isDefault),
        HXContract.UPDATEMYADDRESS
    )

    /**
     * preferentialList and createOrder both take a CreateOrderBean, so the same bean type serves
     * both calls, each under its own flag.
     */
    override fun preferentialList(order: CreateOrderBean) =
        request(model.preferentialList(order), HXContract.PREFERENTIALLIST)

    override fun createOrder(order: CreateOrderBean) = request(model.createOrder(order), HXContract.CREATEORDER)

    /**
     * The two payment calls name the order id differently, orderId and oid, and report under
     * ALIPAY and WXPAY, so a view offering both tells the chosen method from the flag.
     */
    override fun aliPay(orderId: String) = request(model.aliPay(orderId), HXContract.ALIPAY)

    override fun wxPay(oid: String) = request(model.wxPay(oid), HXContract.WXPAY)

    override fun getPayStatus(orderId: String) = request(model.getPayStatus(orderId), HXContract.GETPAYSTATUS)

    override fun getOrderDetail(orderId: String) = request(model.getOrderDetail(orderId), HXContract.GETORDERDETAIL)

    override fun getCouponById(couponId: String) = request(model.getCouponById(couponId), HXContract.GETCOUPONBYID)

    /**
     * All four values, count included, travel as strings; count is not checked here.
     */
    override fun addShopCart(gid: String, skuid: String, count: String, cid: String) =
        request(model.addShopCart(gid, skuid, count, cid), HXContract.ADDSHOPCART)

    /**
     * Page and state both pass through; GETUSERORDERLIST tags every page, so the view keeps its
     * own page counter, as RefundListActivity does with mPager.
     */
    override fun getUserOrderList(pageIndex: String, state: String) =
        request(model.getUserOrderList(pageIndex, state), HXContract.GETUSERORDERLIST)

    override fun orderCancel(orderId: String) = request(model.orderCancel(orderId), HXContract.ORDERCANCEL)

    override fun noticeSend(orderId: String) = request(model.noticeSend(orderId), HXContract.NOTICESEND)

    override fun getShopCartList(cid: String) = request(model.getShopCartList(cid), HXContract.GETSHOPCARTLIST)

    /**
     * Sends the cart ids (scid) of the selected goods, or of all goods when isAll, joined with commas.
     */
    override fun deleteShopCart(ids: MutableList<ShopCartBean>, isAll: Boolean) = request(
        model.deleteShopCart(ids.flatMap { it.goods }.filter { isAll || it.isSelected }.joinToString(",") { it.scid }, isAll),
        HXContract.DELETESHOPCART
    )

    /**
     * Handled by UpdateShopCartCountObserver, which is given the id and count so it still has them
     * when the answer comes back. false is fixed in the last argument, where other own-observer
     * calls pass a caller-chosen isProgress.
     */
    override fun updateShopCartCount(id: String, count: String) =
        model.updateShopCartCount(id, count).onMainThread().subscribe(UpdateShopCartCountObserver(this, id, count, context, false))

    override fun getCityIdFromName(name: String) = request(model.getCityIdFromName(name), HXContract.GETCITYIDFROMNAME)

    override fun getCouponsListFromShop(id: String) =
        request(model.getCouponsListFromShop(id), HXContract.GETCOUPONSLISTFROMSHOP)

    /**
     * type is passed through as given, as with deleteReturnMoney.
     */
    override fun deleteOrder(id: String, type: String) = request(model.deleteOrder(id, type), HXContract.DELETEORDER)

    /**
     * Page, state, gcatid, paytype and the start and end times go to the model in this order, with
     * the times unparsed.
     */
    override fun getSellerOrderList(
        pageIndex: String, state: String, gcatid: String, paytype: String, starttime: String, endtime: String
    ) = request(
        model.getSellerOrderList(pageIndex, state, gcatid, paytype, starttime, endtime),
        HXContract.GETSELLERORDERLIST
    )

    override fun deliverOrder(id: String, people: String, phone: String, deliverytime: String) =
        request(model.deliverOrder(id, people, phone, deliverytime), HXContract.DELIVERORDER)

    override fun logisticsInfo(id: String) = request(model.logisticsInfo(id), HXContract.LOGISTICSINFO)

    override fun userGetOrder(id: String) = request(model.userGetOrder(id), HXContract.USERGETORDER)

    /**
     * goods is handed to the model with the order and store ids and the serverstart and
     * logisticsstart strings; one EVALUATEORDER answer covers the whole order.
     */
    override fun evaluateOrder(
        oid: String, sid: String, serverstart: String, logisticsstart: String, goods: MutableList<CommentBean>
    ) =
        request(model.evaluateOrder(oid, sid, serverstart, logisticsstart, goods), HXContract.EVALUATEORDER)

    override fun collectCommodity(id: String, action: String) =
        request(model.collectCommodity(id, action), HXContract.COLLECTCOMMODITY)

    override fun orderCommentDetail(id: String) = request(model.orderCommentDetail(id), HXContract.ORDERCOMMENTDETAIL)

    override fun returnComment(dataList: MutableList<CommentDetailBean>) =
        request(model.returnComment(dataList), HXContract.RETURNCOMMENT)

    override fun modifyPhoneVerify(code: String) = request(model.modifyPhoneVerify(code), HXContract.MODIFYPHONEVERIFY)

    override fun modifyPhone(verify_code: String, modify_code: String, new_phone: String) =
        request(model.modifyPhone(verify_code, modify_code, new_phone), HXContract.MODIFYPHONE)

    override fun getHXDiscount(page_index: String, mode: String) =
        request(model.getHXDiscount(page_index, mode), HXContract.GETHXDISCOUNT)

    override fun getMyDiscountList(page_index: String, state: String) =
        request(model.getMyDiscountList(page_index, state), HXContract.GETMYDISCOUNTLIST)

    override fun getMyCollectionCommodityList(page_index: String) =
        request(model.getMyCollectionCommodityList(page_index), HXContract.GETMYCOLLECTIONCOMMODITYLIST)

    override fun getMyCollectionStoreList(page_index: String) =
        request(model.getMyCollectionStoreList(page_index), HXContract.GETMYCOLLECTIONSTORELIST)

    /**
     * idlist is one string, so several ids must already be joined by the caller; favtype is passed
     * alongside it unchanged.
     */
    override fun cancelCollection(favtype: String, idlist: String) =
        request(model.cancelCollection(favtype, idlist), HXContract.CANCELCOLLECTION)

    override fun updateUserInfo(image: String, name: String) =
        request(model.updateUserInfo(image, name), HXContract.UPDATEUSERINFO)

    override fun getGeneralizeInfo() = request(model.getGeneralizeInfo(), HXContract.GETGENERALIZEINFO)

    override fun getGeneralizeList(page_index: String, type: String) =
        request(model.getGeneralizeList(page_index, type), HXContract.GETGENERALIZELIST)

    override fun getMyCommentList(page_index: String) =
        request(model.getMyCommentList(page_index), HXContract.GETMYCOMMENTLIST)

    override fun modifyPassword(original_password: String, new_password: String, confirm_password: String) =
        request(model.modifyPassword(original_password, new_password, confirm_password), HXContract.MODIFYPASSWORD)

    override fun getSellerAccount() = request(model.getSellerAccount(), HXContract.GETSELLERACCOUNT)

    /**
     * All five fields go to the model on every call whatever type is chosen; the presenter drops
     * none of them.
     */
    override fun storeWithdrawal(
        money: String, type: String, cardid: String, alipayaccount: String, alipayname: String
    ) =
        request(model.storeWithdrawal(money, type, cardid, alipayaccount, alipayname), HXContract.STOREWITHDRAWAL)

    override fun forgetPassword(phone: String, code: String, password: String) =
        request(model.forgetPassword(phone, code, password), HXContract.FORGETPASSWORD)

    override fun getSellerCouponList(page_index: String) =
        request(model.getSellerCouponList(page_index), HXContract.GETSELLERCOUPONLIST)

    /**
     * type is an Int here, unlike the string arguments of the other list calls, and reaches the
     * model as an Int while page_index stays a string.
     */
    override fun getSellerBalancesList(page_index: String, type: Int) =
        request(model.getSellerBalancesList(page_index, type), HXContract.GETSELLERBALANCESLIST)

    override fun getSellerActivityList(page_index: String) =
        request(model.getSellerActivityList(page_index), HXContract.GETSELLERACTIVITYLIST)

    override fun getEmployeeInfo() = request(model.getEmployeeInfo(), HXContract.GETEMPLOYEEINFO)

    override fun addEmployee(mobile: String) = request(model.addEmployee(mobile), HXContract.ADDEMPLOYEE)

    override fun deleteEmployee(id: String) = request(model.deleteEmployee(id), HXContract.DELETEEMPLOYEE)

    /**
     * Ten coupon fields, start and end times included, are forwarded as strings in declaration
     * order with no checks.
     */
    override fun addCoupon(
        name: String, preferentialamount: String, amount: String, usetype: String, releationid: String,
        sendnums: String, receivenums: String, starttime: String, endtime: String, remark: String
    ) = request(
        model.addCoupon(name, preferentialamount, amount, usetype, releationid, sendnums, receivenums, starttime, endtime, remark),
        HXContract.ADDCOUPON
    )

    override fun getCouponLeadingList(id: String, pageIndex: String, isUse: String) =
        request(model.getCouponLeadingList(id, pageIndex, isUse), HXContract.GETCOUPONLEADINGLIST)

    override fun addActivity(
        name: String, discount: String, starttime: String, endtime: String, image: String, gidList: String,
        remark: String
    ) =
        request(model.addActivity(name, discount, starttime, endtime, image, gidList, remark), HXContract.ADDACTIVITY)

    override fun deleteActivity(id: String) = request(model.deleteActivity(id), HXContract.DELETEACTIVITY)

    override fun stopActivity(id: String) = request(model.stopActivity(id), HXContract.STOPACTIVITY)

    override fun deleteCoupon(id: String) = request(model.deleteCoupon(id), HXContract.DELETECOUPON)

    override fun getStoreInfo(id: String) = request(model.getStoreInfo(id), HXContract.GETSTOREINFO)

    override fun storeCollection(id: String, action: String) =
        request(model.storeCollection(id, action), HXContract.STORECOLLECTION)

    override fun getLotteryList(path: String, pageIndex: String, state: String) =
        request(model.getLotteryList(path, pageIndex, state), HXContract.GETLOTTERYLIST)

    override fun getMyLotteryList(path: String, pageIndex: String) =
        request(model.getMyLotteryList(path, pageIndex), HXContract.GETMYLOTTERYLIST)

    override fun getStoreDetailsInfo(id: String) =
        request(model.getStoreDetailsInfo(id), HXContract.GETSTOREDETAILSINFO)

    override fun getStoreTypeList(id: String) = request(model.getStoreTypeList(id), HXContract.GETSTORETYPELIST)

    override fun getLotteryDetails(id: String) = request(model.getLotteryDetails(id), HXContract.GETLOTTERYDETAILS)

    override fun userWithdraw(type: String, user_name: String, user_account: String, amount: String) =
        request(model.userWithdraw(type, user_name, user_account, amount), HXContract.USERWITHDRAW)

    override fun getSellerBannerList() = request(model.getSellerBannerList(), HXContract.GETSELLERBANNERLIST)

    /**
     * The arguments follow the order of updateSellerBanner, minus id, with goodsid where the
     * update takes objectStoreid.
     */
    override fun addSellerBanner(imgurl: String, sort: String, type: String, hrefurl: String, goodsid: String) =
        request(model.addSellerBanner(imgurl, sort, type, hrefurl, goodsid), HXContract.ADDSELLERBANNER)

    override fun deleteSellerBanner(id: String) = request(model.deleteSellerBanner(id), HXContract.DELETESELLERBANNER)

    /**
     * BannerEditActivity passes the arguments by these names.
     */
    override fun updateSellerBanner(id: String, imgUrl: String, sort: String, type: String, hrefUrl: String, objectStoreid: String) =
        request(model.updateSellerBanner(id, imgUrl, sort, type, hrefUrl, objectStoreid), HXContract.UPDATESELLERBANNER)

    override fun getStoreList(keywords: String, cityId: String, pageIndex: String) =
        request(model.getStoreList(keywords, cityId, pageIndex), HXContract.GETSTORELIST)

    override fun getReturnReasonList() = request(model.getReturnReasonList(), HXContract.GETRETURNREASONLIST)

    override fun userApplyReturn(
        oid: String, sid: String, reasonid: String, type: String, goodstate: String, gid: String, skuid: String,
        returnmessage: String, imageList: String, backmoney: String
    ) = request(
        model.userApplyReturn(oid, sid, reasonid, type, goodstate, gid, skuid, returnmessage, imageList, backmoney),
        HXContract.USERAPPLYRETURN
    )

    override fun getReturnOrderList(pageIndex: String) =
        request(model.getReturnOrderList(pageIndex), HXContract.GETRETURNORDERLIST)

    override fun cancelReturnMoney(id: String) = request(model.cancelReturnMoney(id), HXContract.CANCELRETURNMONEY)

    /**
     * type is passed through unchanged; RefundListActivity sends "2".
     */
    override fun deleteReturnMoney(id: String, type: String) =
        request(model.deleteReturnMoney(id, type), HXContract.DELETERETURNMONEY)

    override fun getReturnOrderDetails(rid: String) =
        request(model.getReturnOrderDetails(rid), HXContract.GETRETURNORDERDETAILS)

    override fun applyPlatform(rid: String, content: String) =
        request(model.applyPlatform(rid, content), HXContract.APPLYPLATFORM)

    override fun userSendCommodity(rid: String) = request(model.userSendCommodity(rid), HXContract.USERSENDCOMMODITY)

    /**
     * pageIndex is RefundListActivity's mPager as text. Later pages come back under the same flag,
     * and that activity tells them apart by mPager > 1.
     */
    override fun getSellerReturnOrderList(pageIndex: String) =
        request(model.getSellerReturnOrderList(pageIndex), HXContract.GETSELLERRETURNORDERLIST)

    /**
     * RefundListActivity sends state "1" with empty content from its agree dialog and "2" with the
     * typed text from its refusal dialog. One flag covers both, and that list reloads on either.
     */
    override fun sellerAgreeOrRefused(rid: String, state: String, content: String) =
        request(model.sellerAgreeOrRefused(rid, state, content), HXContract.SELLERAGREEORREFUSED)

    override fun getServicePhone() = request(model.getServicePhone(), HXContract.GETSERVICEPHONE)

    override fun getWebUrl(id: String) = request(model.getWebUrl(id), HXContract.GETWEBURL)

    /**
     * Unlike the other paged calls, help and message lists also send pageSize, so the caller
     * decides how many rows come per page.
     */
    override fun getHelpList(pageIndex: String, pageSize: String) =
        request(model.getHelpList(pageIndex, pageSize), HXContract.GETHELPLIST)

    override fun getMessageList(pageIndex: String, pageSize: String) =
        request(model.getMessageList(pageIndex, pageSize), HXContract.GETMESSAGELIST)

    override fun getLotteryCodeList(id: String) = request(model.getLotteryCodeList(id), HXContract.GETLOTTERYCODELIST)

    override fun getLotteryResult(id: String) = request(model.getLotteryResult(id), HXContract.GETLOTTERYRESULT)

    override fun freeGoodDetail(id: String) = request(model.freeGoodDetail(id), HXContract.FREEGOODDETAIL)

    override fun createFreeOrder(cid: String, gid: String, addressid: String, buyermessage: String) =
        request(model.createFreeOrder(cid, gid, addressid, buyermessage), HXContract.CREATEFREEORDER)

    /**
     * otherLogin reports under OTHERLOGIN; bindPhone then sends the same type and openid with the
     * phone, code and inviteCode under BINDPHONE.
     */
    override fun otherLogin(type: String, openid: String) =
        request(model.otherLogin(type, openid), HXContract.OTHERLOGIN)

    override fun bindPhone(type: String, openid: String, phone: String, code: String, inviteCode: String) =
        request(model.bindPhone(type, openid, phone, code, inviteCode), HXContract.BINDPHONE)

    override fun getZFBKey() = request(model.getZFBKey(), HXContract.GETZFBKEY)

    override fun getEmployeeStoreList() = request(model.getEmployeeStoreList(), HXContract.GETEMPLOYEESTORELIST)

    override fun getWithdrawInfo() = request(model.getWithdrawInfo(), HXContract.GETWITHDRAWINFO)

    /**
     * versionCode is sent as text, and the answer comes back under GETUPDATEINFO.
     */
    override fun getUpdateInfo(versionCode: String) =
        request(model.getUpdateInfo(versionCode), HXContract.GETUPDATEINFO)

    override fun getNoReadMessage() = request(model.getNoReadMessage(), HXContract.GETNOREADMESSAGE)

    override fun clearMessage() = request(model.clearMessage(), HXContract.CLEARMESSAGE)

    /**
     * Uploads synchronously, so it must not run on the main thread.
     */
    @Throws(IOException::class)
    override fun saveImage(imageFile: File): HttpResult<UploadImageBean> {
        // execute() runs the upload on the calling thread and nothing is subscribed, so no
        // scheduler or view callback is involved and exceptions from execute() reach the caller.
        val response = model.saveImage(imageFile).execute()
        // body() is null for an unsuccessful HTTP status; that case becomes an IOException
        // carrying the status message, so callers handle one exception type for both failures.
        return response.body() ?: throw IOException(response.message())
    }
}
