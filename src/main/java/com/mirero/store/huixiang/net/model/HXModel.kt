/*
 * Translates each remote operation the app's contract needs into a request on the service object
 * from Api.getDefault(), and returns that service's Observable, or a Call for the image upload,
 * without subscribing or touching the result. Each method shapes its arguments in one of four
 * ways. It either passes them straight through, builds a HashMap of query values that skips empty
 * or "0" filters, builds an org.json object or array sent as an application/json UTF-8
 * RequestBody, or, for the image upload, builds a multipart form. Nothing is cached or shared
 * between calls, so every request is assembled fresh from its arguments. Emitting, threading and
 * error handling are left to whoever subscribes.
 */
package com.mirero.store.huixiang.net.model

import com.melbera.lib.net.HttpResult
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
import com.mirero.store.huixiang.net.Api
import com.mirero.store.huixiang.net.contract.HXContract

import io.reactivex.Observable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Has no fields, so its methods keep no state between calls and may be called in any order or
 * concurrently. Every method asks Api.getDefault() for the service at call time rather than
 * holding a reference. The JSON-building methods share one pattern: each JSONException is caught
 * and only printed, so a failing put leaves out the keys after it and the request is still sent
 * with whatever was added before.
 */
class HXModel : HXContract.Model {
    /**
     * Both login modes return the same LoginBean result type. When isPassword is true, username
     * and password go to the login endpoint as a JSON body. Otherwise the same two strings are
     * passed to loginByCode as separate arguments, and the JSON object built above is not used.
     */
    override fun login(username: String, password: String, isPassword:Boolean): Observable<HttpResult<LoginBean>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("username",username)
            jsonObject.put("password",password)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        // The branch picks the endpoint and also how the credentials travel. For example,
        // isPassword=true sends {"username":…,"password":…} as a body, while false hands the raw
        // strings to loginByCode.
        return if(isPassword) Api.getDefault().login(body)
        else  Api.getDefault().loginByCode(username,password)
    }

    /**
     * The path argument is handed through to sendCode alongside the body, so one method serves
     * every endpoint that takes a phone number and sends a code. The caller chooses which endpoint
     * by the path it passes.
     */
    override fun sendCode(path: String, phone: String): Observable<HttpResult<String>> {
        var jsonObject = JSONObject()
        try {
            // An empty phone leaves the key out entirely, so the body becomes "{}". This keeps a
            // path that needs no phone number from receiving an empty "phone" value.
            if(phone.isNotEmpty())jsonObject.put("phone",phone)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().sendCode(path,body)
    }

    /**
     * All four keys are always written, including an empty invite_code, so the server sees
     * "invite_code":"" rather than a missing key. Note the snake_case key here, unlike the
     * camelCase "inviteCode" that bindPhone sends.
     */
    override fun register(phone: String, code: String, password: String,invite_code: String): Observable<HttpResult<String>> {
        var jsonObject = JSONObject()
        try {
            jsonObject.put("phone",phone)
            jsonObject.put("code",code)
            jsonObject.put("password",password)
            jsonObject.put("invite_code",invite_code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().register(body)
    }

    /**
     * Like the other one-line methods in this class, it adds nothing to the request. Any
     * parameters, defaults or paths are defined only by the matching method on the Api service.
     */
    override fun getCityList(): Observable<HttpResult<CityBean>> {
        return Api.getDefault().getCityList()
    }

    override fun getHomeData(cityId: String): Observable<HttpResult<HomeDataBean>> {
        return Api.getDefault().getHomeData(cityId)
    }

    override fun getTypeList(): Observable<HttpResult<List<TypeListBean>>> {
        return Api.getDefault().getTypeList()
    }

    /**
     * Both arguments are forwarded unchanged, in this order. An empty cateIds or prefecture_id is
     * passed as an empty string rather than dropped, unlike the map-based queries below.
     */
    override fun getTypeParams(cateIds: String, prefecture_id: String): Observable<HttpResult<List<FiltrateListBean>>> {
        return Api.getDefault().getTypeParams(cateIds,prefecture_id)
    }

    /**
     * Builds the product search or list query as a string map, so the Api method can send only the
     * filters that are set. Every argument is a String, including paging and sort values, and
     * nothing is parsed or validated here.
     */
    override fun getCommodityList(
        page_index:String,
        sort_type:String,
        order_mode:String,
        city_id:String,
        store_id:String,
        prefecture_id:String,
        cate_id:String,
        price_sift:String,
        param_sift:String,
        keywords:String,
        shelf: String,
        scatid:String): Observable<HttpResult<List<CommodityBean>>> {
        // For example, page_index="1", sort_type="2", order_mode="1", city_id="12", with every
        // other argument empty, yields a map of exactly four entries: page_index, sort_type,
        // order_mode and city_id.
        val map = HashMap<String, String>()
        // These three keys are written even when empty, so an empty page_index reaches the server
        // as an empty value. The nine keys below are added only when non-empty, so an empty string
        // means "no filter" rather than "match empty".
        map["page_index"] = page_index
        map["sort_type"] = sort_type
        map["order_mode"] = order_mode
        if(city_id.isNotEmpty()) map["city_id"] = city_id
        if(store_id.isNotEmpty()) map["store_id"] = store_id
        if(prefecture_id.isNotEmpty()) map["prefecture_id"] = prefecture_id
        if(cate_id.isNotEmpty()) map["cate_id"] = cate_id
        if(price_sift.isNotEmpty()) map["price_sift"] = price_sift
        if(param_sift.isNotEmpty()) map["param_sift"] =param_sift
        if(keywords.isNotEmpty())map["keywords"] = keywords
        if(shelf.isNotEmpty()) map["shelf"] = shelf
        if(scatid.isNotEmpty()) map["scatid"] = scatid
        return Api.getDefault().getCommodityList(map)
    }

    override fun getCommodityDetails(id: String): Observable<HttpResult<CommodityDetailsBean>> {
        return Api.getDefault().getCommodityDetails(id)
    }

    override fun getCouponsList(id: String): Observable<HttpResult<List<CouponsListBean>>> {
        return Api.getDefault().getCouponsList(id)
    }

    /**
     * The product id travels as its own argument and is not part of the map. The map always
     * carries page_index, while state is added only when non-empty, so state="" asks for the
     * unfiltered list.
     */
    override fun getGoodCommentList(
        id: String,
        page_index:String ,
        state: String
    ): Observable<HttpResult<List<CommentListBean>>> {
        val map = HashMap<String, String>()
        map["page_index"] = page_index
        if(state.isNotEmpty()) map["state"] = state
        return Api.getDefault().getGoodCommentList(id,map)
    }

    override fun getUserData(): Observable<HttpResult<AccountBean>> {
        return Api.getDefault().getUserData()
    }

    override fun getOpenState(): Observable<HttpResult<OpenStoreStateBean>> {
        return Api.getDefault().getOpenState()
    }

    /**
     * This is the only method that returns a retrofit Call instead of an Observable. The caller
     * must execute or enqueue it itself, and may cancel it through the Call.
     */
    override fun saveImage(imageFile: File): Call<HttpResult<UploadImageBean>> {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        // the file name's extension, after its last dot, is used as the image MIME subtype; a name
        // without one sends the part with no media type
        // For example, a file named "photo.png" is sent with media type "image/png" under the form
        // field "file", keeping its original file name.
        val requestBody = RequestBody.create(MediaType.parse("image/${imageFile.extension}"),imageFile)
        // The form field name "file" and the file's own name become the part's Content-Disposition
        // values. The RequestBody reads the file when the request is written, not here, so the
        // file must still exist when the Call runs.
        builder.addFormDataPart("file",imageFile.name,requestBody)
        val body = builder.build()
        return Api.getDefault().saveImage(body)
    }

    override fun getSaleType(): Observable<HttpResult<List<SaleTypeBean>>> {
        return Api.getDefault().getSaleType()
    }

    /**
     * All ten keys are always written, even when empty, so a blank field reaches the server as ""
     * rather than being absent. Latitude and longitude are put as strings, exactly as given, with
     * no numeric conversion or range check.
     */
    override fun applyStore(
        name: String,
        corp_name: String,
        corp_phone: String,
        city_id: String,
        address: String,
        logo: String,
        license: String,
        sale_type: String,
            latitude: String,
            longitude: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name",name)
            jsonObject.put("corp_name",corp_name)
            jsonObject.put("corp_phone",corp_phone)
            jsonObject.put("city_id",city_id)
            jsonObject.put("address",address)
            jsonObject.put("logo",logo)
            jsonObject.put("license",license)
            jsonObject.put("sale_type",sale_type)
            jsonObject.put("latitude",latitude)
            jsonObject.put("longitude",longitude)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().applyStore(body)
    }

    override fun getApplyCityList(): Observable<HttpResult<List<OrdinaryBean>>> {
        return Api.getDefault().getApplyCityList()
    }

    override fun storeCenter(): Observable<HttpResult<StoreCenterBean>> {
        return Api.getDefault().storeCenter()
    }

    override fun getStoreData(): Observable<HttpResult<StoreDataBean>> {
        return Api.getDefault().getStoreData()
    }

    /**
     * Differs from applyStore in that city_id, license and sale_type are not sent at all. Logo and
     * description are included only when non-empty, while the other six keys are always written.
     */
    override fun updateStoreData(
        name: String,
        corp_name: String,
        corp_phone: String,
        address: String,
        logo: String,
        description: String,
        latitude: String,
        longitude: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name",name)
            jsonObject.put("corp_name",corp_name)
            jsonObject.put("corp_phone",corp_phone)
            jsonObject.put("address",address)
            jsonObject.put("latitude",latitude)
            jsonObject.put("longitude",longitude)
            if(logo.isNotEmpty())jsonObject.put("logo",logo)
            if(description.isNotEmpty())jsonObject.put("description",description)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().updateStoreData(body)
    }

    /**
     * All four card fields are always written as given. No format or length check is made on the
     * card code or phone here.
     */
    override fun addBankCard(
        bank_name: String,
        code: String,
        cardholder: String,
        phone: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("bank_name",bank_name)
            jsonObject.put("code",code)
            jsonObject.put("cardholder",cardholder)
            jsonObject.put("phone",phone)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().addBankCard(body)
    }

    override fun getBankCardList(): Observable<HttpResult<List<BankCardBean>>> {
        return Api.getDefault().getBankCardList()
    }

    override fun deleteBankCard(id: String): Observable<HttpResult<String>> {
        return Api.getDefault().deleteBankCard(id)
    }

    /**
     * The card id goes to the Api method as a separate argument and is not repeated in the body.
     * The "selected" value is passed through as a string, exactly as the caller supplies it.
     */
    override fun updateBankCard(
        id: String,
        bank_name: String,
        code: String,
        cardholder: String,
        phone: String,
        selected: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("bank_name",bank_name)
            jsonObject.put("code",code)
            jsonObject.put("cardholder",cardholder)
            jsonObject.put("phone",phone)
            jsonObject.put("selected",selected)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().updateBankCard(id,body)
    }

    /**
     * JSONObject().toString() is "{}", so this sends a two-character JSON body. The card to select
     * is identified only by the id argument.
     */
    override fun selectBankCard(id: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().selectBankCard(id,body)
    }

    override fun getTypeManageList(): Observable<HttpResult<List<TypeManageBean>>> {
        return Api.getDefault().getTypeManageList()
    }

    /**
     * The parent_id key is left out when empty, so the same call creates an entry either with or
     * without a parent. Which of the two happens depends only on whether parent_id is blank.
     */
    override fun postTypeManage(name: String, parent_id: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name",name)
            if(parent_id.isNotEmpty())jsonObject.put("parent_id",parent_id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().postTypeManage(body)
    }

    override fun deleteGoodType(id: String): Observable<HttpResult<String>> {
        return Api.getDefault().deleteGoodType(id)
    }

    /**
     * Mirrors postTypeManage but targets an existing entry by id. That id is passed outside the
     * body, and parent_id is again omitted when empty.
     */
    override fun updateGoodType(
        id: String,
        name: String,
        parent_id: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name",name)
            if(parent_id.isNotEmpty())jsonObject.put("parent_id",parent_id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().updateGoodType(id,body)
    }

    override fun getPrefectureList(): Observable<HttpResult<List<PrefectureBean>>> {
        return Api.getDefault().getPrefectureList()
    }

    /**
     * Builds one nested JSON document for a new product: scalar fields, two string arrays of image
     * references, and an array of spec objects. The scalars are always written, even when empty,
     * and the three arrays are always present, so an empty list is sent as [].
     */
    override fun upLoadCommodity(
        category_id: String,
        store_category_id: String,
        prefecture_id: String,
        name: String,
        subtitle: String,
        slider_images: List<String>,
        body_images: List<String>,
        spec_title: String,
        specs: List<SpecUpLoadBean>,
        arguments: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("category_id",category_id)
            jsonObject.put("store_category_id",store_category_id)
            jsonObject.put("prefecture_id",prefecture_id)
            jsonObject.put("name",name)
            jsonObject.put("subtitle",subtitle)
            jsonObject.put("spec_title",spec_title)
            jsonObject.put("arguments",arguments)
            // JSONArray keeps insertion order, so the slider and body images reach the server in
            // the order of the caller's lists. For example, ["a","b"] becomes
            // "slider_images":["a","b"].
            val sliderArray = JSONArray()
            for (slider in slider_images){
                sliderArray.put(slider)
            }
            jsonObject.put("slider_images",sliderArray)
            val bodyArray = JSONArray()
            for (bodyImage in body_images){
                bodyArray.put(bodyImage)
            }
            jsonObject.put("body_images",bodyArray)
            // Each SpecUpLoadBean becomes {"name","market_price","store_price","stock"}. The
            // values are put with whatever types the bean holds, with no conversion here. A new
            // product's specs carry no id, unlike in updateCommodity.
            val specArray = JSONArray()
            for (bean in specs){
                val specObject = JSONObject()
                specObject.put("name",bean.name)
                specObject.put("market_price",bean.marketPrice)
                specObject.put("store_price",bean.storePrice)
                specObject.put("stock",bean.stock)
                specArray.put(specObject)
            }
            jsonObject.put("specs",specArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().upLoadCommodity(body)
    }

    /**
     * The ids argument is sent as one string value, not split into an array. The caller must
     * therefore pre-join several ids into the format the server accepts, and action is passed
     * through unchanged.
     */
    override fun updateShelfState(ids: String, action: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("ids",ids)
            jsonObject.put("action",action)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().updateShelfState(body)
    }

    override fun getCommodityEditInfo(id: String): Observable<HttpResult<CommodityEditBean>> {
        return Api.getDefault().getCommodityEditInfo(id)
    }

    /**
     * The product id is written into the body and also passed as a path argument. Unlike
     * upLoadCommodity, prefecture_id is not sent. Every spec object includes its id so existing
     * specs can be told apart from each other.
     */
    override fun updateCommodity(
        id: String,
        category_id: String,
        store_category_id: String,
        name: String,
        subtitle: String,
        slider_images: List<String>,
        body_images: List<String>,
        spec_title: String,
        specs: List<SpecUpLoadBean>,
        arguments: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("id",id)
            jsonObject.put("category_id",category_id)
            jsonObject.put("store_category_id",store_category_id)
            jsonObject.put("name",name)
            jsonObject.put("subtitle",subtitle)
            jsonObject.put("spec_title",spec_title)
            jsonObject.put("arguments",arguments)
            val sliderArray = JSONArray()
            for (slider in slider_images){
                sliderArray.put(slider)
            }
            jsonObject.put("slider_images",sliderArray)
            val bodyArray = JSONArray()
            for (bodyImage in body_images){
                bodyArray.put(bodyImage)
            }
            jsonObject.put("body_images",bodyArray)
            val specArray = JSONArray()
            for (bean in specs){
                val specObject = JSONObject()
                // bean.id is written first in each spec object. If the bean's id is null,
                // org.json's put removes the key, so that spec goes out without an "id" field.
                specObject.put("id",bean.id)
                specObject.put("name",bean.name)
                specObject.put("market_price",bean.marketPrice)
                specObject.put("store_price",bean.storePrice)
                specObject.put("stock",bean.stock)
                specArray.put(specObject)
            }
            jsonObject.put("specs",specArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().updateCommodity(id,body)
    }

    /**
     * Like updateShelfState, it sends the ids as one pre-joined string under "ids", inside a JSON
     * body rather than in the path.
     */
    override fun deleteCommodity(ids: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("ids",ids)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().deleteCommodity(body)
    }

    /**
     * The cid argument is forwarded as-is to fetch the area list used when building an address.
     */
    override fun getAddressArea(cid: String): Observable<HttpResult<List<MyCityAreaBean>>> {
        return Api.getDefault().getAddressArea(cid)
    }

    /**
     * The camelCase parameters are renamed to the lowercase keys the body uses: areaId becomes
     * "areaid", addressInfo becomes "addressinfo" and isDefault becomes "isdefault". All six keys
     * are always written, even when empty.
     */
    override fun addAddress(
        cid: String,
        areaId: String,
        name: String,
        mobile: String,
        addressInfo: String,
        isDefault: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("cid",cid)
            jsonObject.put("areaid",areaId)
            jsonObject.put("name",name)
            jsonObject.put("mobile",mobile)
            jsonObject.put("addressinfo",addressInfo)
            jsonObject.put("isdefault",isDefault)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().addAddress(body)
    }

    /**
     * Chooses between two Api overloads. An empty cid calls the no-argument version, so "" never
     * reaches the server as a cid value.
     */
    override fun getAddressList(cid: String): Observable<HttpResult<List<MyAddressBean>>> {
        return if(cid.isNotEmpty()) Api.getDefault().getAddressList(cid)
        else Api.getDefault().getAddressList()
    }

    /**
     * Both cid and aid are sent in the body. By contrast, deleteAddress passes its ids as
     * arguments and updateMyAddress passes aid outside the body.
     */
    override fun setAddressToDefault(cid: String, aid: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("cid",cid)
            jsonObject.put("aid",aid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().setAddressToDefault(body)
    }

    /**
     * Both ids go to the Api method as arguments, in the order id then cid, with no request body
     * built here.
     */
    override fun deleteAddress(id: String, cid: String): Observable<HttpResult<String>> {
        return Api.getDefault().deleteAddress(id,cid)
    }

    /**
     * Sends the same six body keys as addAddress. The address being edited is named only by aid,
     * which is passed as a separate argument and not included in the JSON.
     */
    override fun updateMyAddress(
        aid: String,
        cid: String,
        areaId: String,
        name: String,
        mobile: String,
        addressInfo: String,
        isDefault: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("cid",cid)
            jsonObject.put("areaid",areaId)
            jsonObject.put("name",name)
            jsonObject.put("mobile",mobile)
            jsonObject.put("addressinfo",addressInfo)
            jsonObject.put("isdefault",isDefault)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().updateMyAddress(aid,body)
    }

    /**
     * Unlike createOrder, the body here is a bare JSON array, one element per store, holding only
     * store ids and goods lines. For example, one store "5" with two units of spec "9" of product
     * "3" at "10.00" gives
     * [{"sid":"5","goods":[{"gid":"3","skuid":"9","goodsnum":2,"goodsprice":"10.00"}]}], with
     * value types as the beans hold them.
     */
    override fun preferentialList(order: CreateOrderBean): Observable<HttpResult<OrderCouponBean>> {
        val jsonArray = JSONArray()
        try {
            order.storeList.forEach {
                val storeObject = JSONObject()
                storeObject.put("sid",it.storeId)
                val goodsArray = JSONArray()
                // Walks commodityList by index, which keeps the goods in list order inside each
                // store's "goods" array. A store with an empty commodityList still appears, with
                // "goods":[].
                for (i in 0 until it.commodityList.size) {
                    val goodObject = JSONObject()
                    goodObject.put("gid", it.commodityList[i].commodityId)
                    goodObject.put("skuid", it.commodityList[i].specId)
                    goodObject.put("goodsnum", it.commodityList[i].selectNum)
                    goodObject.put("goodsprice", it.commodityList[i].specPrice)
                    goodsArray.put(goodObject)
                }
                storeObject.put("goods",goodsArray)
                jsonArray.put(storeObject)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonArray.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().preferentialList(body)
    }

    /**
     * Builds the order as one object holding city, address, total and coupon fields plus a
     * "stores" array. The per-store goods lines match preferentialList, but each line also carries
     * a buyer message, an optional store coupon and an optional scid. Values are taken from the
     * CreateOrderBean as they are, and no total is recomputed here.
     */
    override fun createOrder(order: CreateOrderBean): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("cid",order.cityId)
            jsonObject.put("addressid",order.addressId)
            jsonObject.put("money",order.paymentPrice)
            // The couponmoney key is always present: it holds order.hxCoupon when isHXCoupon is
            // set, and otherwise the string "0". For example, isHXCoupon=false with hxCoupon "5"
            // still sends "couponmoney":"0".
            if(order.isHXCoupon) {
                jsonObject.put("couponmoney", order.hxCoupon)
            }else{
                jsonObject.put("couponmoney","0")
            }
            // The platformid key is added only when non-empty, so an order without a platform
            // coupon has no such key at all.
            if(order.platformId.isNotEmpty()) jsonObject.put("platformid",order.platformId)
            val storesArray = JSONArray()
            order.storeList.forEach {
                val storeObject = JSONObject()
                storeObject.put("sid",it.storeId)
                storeObject.put("buyerMessage",it.buyMessage)
                // Each store's buyerMessage is always written, even when empty, while
                // storecouponid is only written when that store has a coupon chosen.
                if(it.couponId.isNotEmpty()) storeObject.put("storecouponid",it.couponId)
                val goodsArray = JSONArray()
                for (i in 0 until it.commodityList.size) {
                    val goodObject = JSONObject()
                    goodObject.put("gid", it.commodityList[i].commodityId)
                    goodObject.put("skuid", it.commodityList[i].specId)
                    goodObject.put("goodsnum", it.commodityList[i].selectNum)
                    goodObject.put("goodsprice", it.commodityList[i].specPrice)
                    // The scid key is added per line only when non-empty. Lines with no scid go
                    // out with just the four base fields.
                    if(it.commodityList[i].scid.isNotEmpty()) goodObject.put("scid", it.commodityList[i].scid)
                    goodsArray.put(goodObject)
                }
                storeObject.put("goods",goodsArray)
                storesArray.put(storeObject)
            }
            jsonObject.put("stores",storesArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().createOrder(body)
    }

    /**
     * Sends only the order id under "oid" and returns the server's string result unchanged. This
     * method neither reads nor acts on that result.
     */
    override fun aliPay(orderId: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("oid",orderId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().aliPay(body)
    }

    /**
     * Takes the order id and passes it through unchanged. Any repeated polling of the pay status
     * would be done by the caller, not here.
     */
    override fun getPayStatus(orderId: String): Observable<HttpResult<OrderPayStatusBean>> {
        return Api.getDefault().getPayStatus(orderId)
    }

    override fun getOrderDetail(orderId: String): Observable<HttpResult<OrderDetailBean>> {
        return Api.getDefault().getOrderDetail(orderId)
    }

    /**
     * Sends an empty "{}" JSON body. The coupon is identified only by the couponId argument passed
     * alongside it.
     */
    override fun getCouponById(couponId: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().getCouponById(couponId,body)
    }

    /**
     * All four values are always written as strings, including count, which is not converted to a
     * number here.
     */
    override fun addShopCart(gid: String, skuid: String, count: String, cid: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("gid",gid)
            jsonObject.put("skuid",skuid)
            jsonObject.put("count",count)
            jsonObject.put("cid",cid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().addShopCart(body)
    }

    /**
     * Builds the buyer's order list query. The page_index key is always present, and state is
     * treated as an "all" value when it equals "0".
     */
    override fun getUserOrderList(pageIndex: String, state: String): Observable<HttpResult<List<OrderListBean>>> {
        val map = HashMap<String, String>()
        map["page_index"] = pageIndex
        // For example, state="0" produces {"page_index":"1"} with no state key, while state="2"
        // adds "state":"2". An empty state is not "0", so it is sent as "state":"".
        if(state != "0") map["state"] = state
        return Api.getDefault().getUserOrderList(map)
    }

    /**
     * Sends an empty "{}" body. The order to act on travels only as the orderId argument.
     */
    override fun orderCancel(orderId: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().orderCancel(orderId,body)
    }

    /**
     * Uses the same empty-body pattern as orderCancel, naming the order only by its id argument.
     */
    override fun noticeSend(orderId: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().noticeSend(orderId,body)
    }

    override fun getShopCartList(cid: String): Observable<HttpResult<List<ShopCartBean>>> {
        return Api.getDefault().getShopCartList(cid)
    }

    /**
     * Only "ids" goes into the body. The isAll flag is not written into the request, so the result
     * depends on what the ids string contains.
     */
    override fun deleteShopCart(ids: String,isAll: Boolean): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("ids",ids)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().deleteShopCart(body)
    }

    /**
     * Sends only the new count in the body, as the string given. The cart entry is identified by
     * the id argument.
     */
    override fun updateShopCartCount(id: String, count: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("count",count)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().updateShopCartCount(id,body)
    }

    override fun getCityIdFromName(name: String): Observable<HttpResult<String>> {
        return Api.getDefault().getCityIdFromName(name)
    }

    override fun getCouponsListFromShop(id: String): Observable<HttpResult<List<CouponsListBean>>> {
        return Api.getDefault().getCouponsListFromShop(id)
    }

    /**
     * Both values are forwarded as arguments with no body. Which kind of deletion happens depends
     * on the type string the caller passes.
     */
    override fun deleteOrder(id: String, type: String): Observable<HttpResult<String>> {
        return Api.getDefault().deleteOrder(id,type)
    }

    /**
     * Builds the seller's order list query with four optional filters. Three of them treat "0" as
     * "no filter", and the two time bounds treat an empty string as "no filter".
     */
    override fun getSellerOrderList(
        pageIndex: String,
        state: String,
        gcatid: String,
        paytype: String,
        starttime: String,
        endtime: String
    ): Observable<HttpResult<List<OrderListBean>>> {
        val map = HashMap<String, String>()
        // Here the paging key is spelled "pageIndex", unlike "page_index" in getUserOrderList.
        // Each map key is sent exactly as written here.
        map["pageIndex"] = pageIndex
        // For example, state="0", gcatid="4", paytype="0", starttime="", endtime="" yields
        // {"pageIndex":…,"gcatid":"4"}. An empty gcatid is not "0", so it would be sent as an
        // empty value.
        if(state != "0")map["state"] = state
        if(gcatid != "0") map["gcatid"] = gcatid
        if(paytype != "0") map["paytype"] = paytype
        if(starttime.isNotEmpty())map["starttime"] = starttime
        if(endtime.isNotEmpty())map["endtime"] = endtime
        return Api.getDefault().getSellerOrderList(map)
    }

    /**
     * The order id goes outside the body. The person, phone and time are always written, even when
     * empty, and deliverytime is sent exactly as formatted by the caller.
     */
    override fun deliverOrder(
        id: String,
        people: String,
        phone: String,
        deliverytime: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("people",people)
            jsonObject.put("phone",phone)
            jsonObject.put("deliverytime",deliverytime)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().deliverOrder(id,body)
    }

    override fun logisticsInfo(id: String): Observable<HttpResult<LogisticsBean>> {
        return Api.getDefault().logisticsInfo(id)
    }

    /**
     * Another empty "{}" body call, where the order is named only by its id.
     */
    override fun userGetOrder(id: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().userGetOrder(id,body)
    }

    /**
     * Builds one review submission per order and store. Service and logistics ratings sit at the
     * top level, and a "goods" array holds one object per reviewed product.
     */
    override fun evaluateOrder(
        oid: String,
        sid: String,
        serverstart: String,
        logisticsstart: String,
        goods: MutableList<CommentBean>
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("oid",oid)
            jsonObject.put("sid",sid)
            jsonObject.put("serverstart",serverstart)
            jsonObject.put("logisticsstart",logisticsstart)
            val goodsArray = JSONArray()
            for (bean in goods){
                val goodObject = JSONObject()
                // The commodity is read with ?., so a bean with no commodity yields null.
                // org.json's put then removes the key, and that goods object is sent without "gid"
                // and "skuid".
                goodObject.put("gid",bean.commodity?.gid)
                goodObject.put("skuid",bean.commodity?.skuid)
                goodObject.put("goodsstart",bean.star)
                goodObject.put("content",bean.commentInfo)
                // The imagesList key is added only when the bean has media. It is copied element
                // by element in list order, so a review without pictures has no imagesList key at
                // all, rather than an empty array.
                if(bean.listNetMedia.isNotEmpty()) goodObject.put("imagesList",JSONArray().apply {
                    for (i in 0 until bean.listNetMedia.size) {
                        this.put(bean.listNetMedia[i])
                    }
                })
                goodsArray.put(goodObject)
            }
            jsonObject.put("goods",goodsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().evaluateOrder(body)
    }

    /**
     * Sends only the action in the body. The product id is passed outside it, and the action value
     * is not checked here.
     */
    override fun collectCommodity(id: String, action: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("action",action)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().collectCommodity(id,body)
    }

    override fun orderCommentDetail(id: String): Observable<HttpResult<MutableList<CommentDetailBean>>> {
        return Api.getDefault().orderCommentDetail(id)
    }

    /**
     * Sends a bare JSON array of seller replies, skipping entries whose isChecked is set. If every
     * entry is checked, or the list is empty, the body is "[]".
     */
    override fun returnComment(dataList: MutableList<CommentDetailBean>): Observable<HttpResult<String>> {
        val jsonArray = JSONArray()
        try {
            dataList.forEach {
                // Only unchecked entries are sent. For example, three comments with the second
                // checked produce an array of two objects: the first and third ids with their
                // replycontent.
                if(!it.isChecked) {
                    val jsonObject = JSONObject()
                    jsonObject.put("id",it.id)
                    jsonObject.put("replycontent",it.replycontent)
                    jsonArray.put(jsonObject)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonArray.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().returnComment(body)
    }

    /**
     * The code is passed as an argument with no body built.
     */
    override fun modifyPhoneVerify(code: String): Observable<HttpResult<String>> {
        return Api.getDefault().modifyPhoneVerify(code)
    }

    /**
     * All three values are sent together in one body. This method does not call modifyPhoneVerify,
     * so the two calls are separate requests made by the caller.
     */
    override fun modifyPhone(
        verify_code: String,
        modify_code: String,
        new_phone: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("verify_code",verify_code)
            jsonObject.put("modify_code",modify_code)
            jsonObject.put("new_phone",new_phone)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().modifyPhone(body)
    }

    /**
     * The page_index key is always sent, while mode is added only when non-empty. An empty mode
     * therefore sends no mode key.
     */
    override fun getHXDiscount(
        page_index: String,
        mode: String
    ): Observable<HttpResult<List<HXDiscountBean>>> {
        val map = HashMap<String, String>()
        map["page_index"] = page_index
        if(mode.isNotEmpty())map["mode"] = mode
        return Api.getDefault().getHXDiscount(map)
    }

    /**
     * Unlike getHXDiscount, state is always written, even when empty or "0". This method applies
     * no filter-skipping rule.
     */
    override fun getMyDiscountList(
        page_index: String,
        state: String
    ): Observable<HttpResult<List<MyDiscountListBean>>> {
        val map = HashMap<String, String>()
        map["page_index"] = page_index
        map["state"] = state
        return Api.getDefault().getMyDiscountList(map)
    }

    override fun getMyCollectionCommodityList(page_index: String): Observable<HttpResult<List<CollectionCommodityBean>>> {
        return Api.getDefault().getMyCollectionCommodityList(page_index)
    }

    override fun getMyCollectionStoreList(page_index: String): Observable<HttpResult<List<CollectionStoreBean>>> {
        return Api.getDefault().getMyCollectionStoreList(page_index)
    }

    /**
     * The favtype key is always written, while idlist is dropped when empty. An empty idlist
     * therefore sends only {"favtype":…}.
     */
    override fun cancelCollection(favtype: String, idlist: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("favtype",favtype)
            if(idlist.isNotEmpty())jsonObject.put("idlist",idlist)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().cancelCollection(body)
    }

    /**
     * The name key is always sent, while image is sent only when non-empty. An empty image string
     * therefore leaves the "image" key out of the body.
     */
    override fun updateUserInfo(image: String, name: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name",name)
            if(image.isNotEmpty()) jsonObject.put("image",image)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().updateUserInfo(body)
    }

    override fun getGeneralizeInfo(): Observable<HttpResult<GeneralizeInfoBean>> {
        return Api.getDefault().getGeneralizeInfo()
    }

    /**
     * Both keys are always put into the map, including an empty type.
     */
    override fun getGeneralizeList(
        page_index: String,
        type: String
    ): Observable<HttpResult<List<GeneralizeListBean>>> {
        val map = HashMap<String, String>()
        map["page_index"] = page_index
        map["type"] = type
        return Api.getDefault().getGeneralizeList(map)
    }

    override fun getMyCommentList(page_index: String): Observable<HttpResult<List<MyCommentListBean>>> {
        return Api.getDefault().getMyCommentList(page_index)
    }

    /**
     * All three passwords go to the server as given. No comparison of new_password and
     * confirm_password is made here.
     */
    override fun modifyPassword(
        original_password: String,
        new_password: String,
        confirm_password: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("original_password",original_password)
            jsonObject.put("new_password",new_password)
            jsonObject.put("confirm_password",confirm_password)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().modifyPassword(body)
    }

    override fun getSellerAccount(): Observable<HttpResult<SellerAccountBean>> {
        return Api.getDefault().getSellerAccount()
    }

    /**
     * The money and type keys are always written. The card id and the alipay account and name are
     * each added only when non-empty, so the caller fills in only the fields for the chosen
     * withdrawal type.
     */
    override fun storeWithdrawal(
        money: String,
        type: String,
        cardid: String,
        alipayaccount: String,
        alipayname: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("money",money)
            jsonObject.put("type",type)
            if(cardid.isNotEmpty())jsonObject.put("cardid",cardid)
            if(alipayaccount.isNotEmpty())jsonObject.put("alipayaccount",alipayaccount)
            if(alipayname.isNotEmpty())jsonObject.put("alipayname",alipayname)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().storeWithdrawal(body)
    }

    /**
     * All three fields are always written. The code is sent as given, and is not checked against
     * any earlier sendCode call here.
     */
    override fun forgetPassword(
        phone: String,
        code: String,
        password: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("phone",phone)
            jsonObject.put("code",code)
            jsonObject.put("password",password)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().forgetPassword(body)
    }

    override fun getSellerCouponList(page_index: String): Observable<HttpResult<List<SellerCouponsListBean>>> {
        return Api.getDefault().getSellerCouponList(page_index)
    }

    /**
     * The integer type picks between two Api methods with the same result type. A value of 1 asks
     * for the seller list, and any other value, including 0 or 2, falls through to the user list.
     */
    override fun getSellerBalancesList(
        page_index: String,
        type: Int
    ): Observable<HttpResult<List<SellerBalancesListBean>>> {
        return if(type == 1) {
            Api.getDefault().getSellerBalancesList(page_index)
        }else{
            Api.getDefault().getUserBalancesList(page_index)
        }
    }

    override fun getSellerActivityList(page_index: String): Observable<HttpResult<List<SellerActivityListBean>>> {
        return Api.getDefault().getSellerActivityList(page_index)
    }

    override fun getEmployeeInfo(): Observable<HttpResult<EmployeeBean>> {
        return Api.getDefault().getEmployeeInfo()
    }

    /**
     * Sends only the mobile number. The employee to add is named by that number rather than by an
     * id.
     */
    override fun addEmployee(mobile: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("mobile",mobile)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().addEmployee(body)
    }

    override fun deleteEmployee(id: String): Observable<HttpResult<String>> {
        return Api.getDefault().deleteEmployee(id)
    }

    /**
     * Nine keys are always written, even when empty. The releationid key is added only when
     * non-empty. Amounts, counts and times are sent as the strings given, with no parsing or range
     * check.
     */
    override fun addCoupon(
        name: String,
        preferentialamount: String,
        amount: String,
        usetype: String,
        releationid: String,
        sendnums: String,
        receivenums: String,
        starttime: String,
        endtime: String,
        remark: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name",name)
            jsonObject.put("preferentialamount",preferentialamount)
            jsonObject.put("amount",amount)
            jsonObject.put("usetype",usetype)
            jsonObject.put("sendnums",sendnums)
            jsonObject.put("receivenums",receivenums)
            jsonObject.put("starttime",starttime)
            jsonObject.put("endtime",endtime)
            jsonObject.put("remark",remark)
            if(releationid.isNotEmpty())jsonObject.put("releationid",releationid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().addCoupon(body)
    }

    /**
     * The coupon id travels outside the map. The map keys are "pageIndex" and the lowercase
     * "isuse", and both are always present.
     */
    override fun getCouponLeadingList(
        id: String,
        pageIndex: String,
        isUse: String
    ): Observable<HttpResult<List<CouponLeadingBean>>> {
        val map = HashMap<String, String>()
        map["pageIndex"] = pageIndex
        map["isuse"] = isUse
        return Api.getDefault().getCouponLeadingList(id,map)
    }

    /**
     * The gidList value is sent as a single string, not a JSON array. The caller must join several
     * product ids beforehand, and all seven keys are always written.
     */
    override fun addActivity(
        name: String,
        discount: String,
        starttime: String,
        endtime: String,
        image: String,
        gidList: String,
        remark: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name",name)
            jsonObject.put("discount",discount)
            jsonObject.put("starttime",starttime)
            jsonObject.put("endtime",endtime)
            jsonObject.put("image",image)
            jsonObject.put("gidList",gidList)
            jsonObject.put("remark",remark)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().addActivity(body)
    }

    override fun deleteActivity(id: String): Observable<HttpResult<String>> {
        return Api.getDefault().deleteActivity(id)
    }

    /**
     * Sends an empty "{}" body. The activity is named only by the id argument.
     */
    override fun stopActivity(id: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().stopActivity(id,body)
    }

    override fun deleteCoupon(id: String): Observable<HttpResult<String>> {
        return Api.getDefault().deleteCoupon(id)
    }

    override fun getStoreInfo(id: String): Observable<HttpResult<StoreInfoBean>> {
        return Api.getDefault().getStoreInfo(id)
    }

    /**
     * Sends only the action under "action", in the same shape as collectCommodity, with the store
     * id passed outside the body.
     */
    override fun storeCollection(id: String, action: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("action",action)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().storeCollection(id,body)
    }

    /**
     * The path argument is forwarded to the Api method, so the caller chooses which list endpoint
     * is read.
     */
    override fun getLopperNewsList(path: String): Observable<HttpResult<List<LopperNewsBean>>> {
        return Api.getDefault().getLopperNewsList(path)
    }

    /**
     * All three arguments, including the path, are forwarded in order. An empty state is passed as
     * "" and is not dropped.
     */
    override fun getLotteryList(
        path: String,
        pageIndex: String,
        state: String
    ): Observable<HttpResult<List<LotteryListBean>>> {
        return Api.getDefault().getLotteryList(path,pageIndex,state)
    }

    override fun getMyLotteryList(
        path: String,
        pageIndex: String
    ): Observable<HttpResult<List<MyLotteryListBean>>> {
        return Api.getDefault().getMyLotteryList(path,pageIndex)
    }

    override fun getStoreDetailsInfo(id: String): Observable<HttpResult<StoreDataBean>> {
        return Api.getDefault().getStoreDetailsInfo(id)
    }

    override fun getStoreTypeList(id: String): Observable<HttpResult<List<TypeManageBean>>> {
        return Api.getDefault().getStoreTypeList(id)
    }

    override fun getLotteryDetails(id: String): Observable<HttpResult<LotteryDetailBean>> {
        return Api.getDefault().getLotteryDetails(id)
    }

    /**
     * The type argument is not put into the body. It goes to the Api method as a separate
     * argument, while the amount is always in the body.
     */
    override fun userWithdraw(
        type: String,
        user_name: String,
        user_account: String,
        amount: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("amount",amount)
            // The user name and account are each sent only when non-empty. This lets the same call
            // work for a withdrawal type that needs neither of them.
            if(user_name.isNotEmpty()) jsonObject.put("user_name",user_name)
            if(user_account.isNotEmpty())jsonObject.put("user_account",user_account)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().userWithdraw(type,body)
    }

    override fun getSellerBannerList(): Observable<HttpResult<List<BannerManageBean>>> {
        return Api.getDefault().getSellerBannerList()
    }

    /**
     * The imgurl, sort and type keys are always written. The hrefurl and goodsid keys are each
     * added only when non-empty, so a banner carries whichever link target the caller fills in.
     */
    override fun addSellerBanner(
        imgurl: String,
        sort: String,
        type: String,
        hrefurl: String,
        goodsid: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("imgurl" ,imgurl)
            jsonObject.put("sort" ,sort)
            jsonObject.put("type" ,type)
            if(hrefurl.isNotEmpty())jsonObject.put("hrefurl" ,hrefurl)
            if(goodsid.isNotEmpty())jsonObject.put("goodsid" ,goodsid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().addSellerBanner(body)
    }

    override fun deleteSellerBanner(id: String): Observable<HttpResult<String>> {
        return Api.getDefault().deleteSellerBanner(id)
    }

    /**
     * Uses the same body as addSellerBanner. The banner being changed is identified by the id
     * argument, which is not part of the JSON.
     */
    override fun updateSellerBanner(
        id: String,
        imgurl: String,
        sort: String,
        type: String,
        hrefurl: String,
        goodsid: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("imgurl" ,imgurl)
            jsonObject.put("sort" ,sort)
            jsonObject.put("type" ,type)
            if(hrefurl.isNotEmpty())jsonObject.put("hrefurl" ,hrefurl)
            if(goodsid.isNotEmpty())jsonObject.put("goodsid" ,goodsid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().updateSellerBanner(id,body)
    }

    /**
     * The keywords, cityId and pageIndex values are forwarded unchanged. An empty keywords string
     * is passed as "" and is not omitted.
     */
    override fun getStoreList(
        keywords: String,
        cityId: String,
        pageIndex: String
    ): Observable<HttpResult<List<StoreListBean>>> {
        return Api.getDefault().getStoreList(keywords,cityId,pageIndex)
    }

    override fun getReturnReasonList(): Observable<HttpResult<List<ReturnReasonBean>>> {
        return Api.getDefault().getReturnReasonList()
    }

    /**
     * The oid, sid, reasonid, type and backmoney keys are always written. The goods state, goods
     * and spec ids, message and imageList are each added only when non-empty. The imageList is
     * sent as one string, not as a JSON array.
     */
    override fun userApplyReturn(
        oid: String,
        sid: String,
        reasonid: String,
        type: String,
        goodstate: String,
        gid: String,
        skuid: String,
        returnmessage: String,
        imageList: String,
        backmoney: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("oid",oid)
            jsonObject.put("sid",sid)
            jsonObject.put("reasonid",reasonid)
            jsonObject.put("type",type)
            jsonObject.put("backmoney",backmoney)
            if(goodstate.isNotEmpty())jsonObject.put("goodstate",goodstate)
            if(gid.isNotEmpty())jsonObject.put("gid",gid)
            if(skuid.isNotEmpty())jsonObject.put("skuid",skuid)
            if(returnmessage.isNotEmpty())jsonObject.put("returnmessage",returnmessage)
            if(imageList.isNotEmpty()) jsonObject.put("imageList", imageList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().userApplyReturn(body)
    }

    override fun getReturnOrderList(pageIndex: String): Observable<HttpResult<List<ReturnOrderListBean>>> {
        return Api.getDefault().getReturnOrderList(pageIndex)
    }

    /**
     * Sends an empty "{}" body. The return request is named only by the id argument.
     */
    override fun cancelReturnMoney(id: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().cancelReturnMoney(id,body)
    }

    override fun deleteReturnMoney(id: String, type: String): Observable<HttpResult<String>> {
        return Api.getDefault().deleteReturnMoney(id,type)
    }

    override fun getReturnOrderDetails(rid: String): Observable<HttpResult<ReturnOrderDetailBean>> {
        return Api.getDefault().getReturnOrderDetails(rid)
    }

    /**
     * Only the content text is in the body, and the return request id goes outside it. An empty
     * content is still sent as "".
     */
    override fun applyPlatform(rid: String, content: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("content",content)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().applyPlatform(rid,body)
    }

    /**
     * Sends an empty "{}" body. The return request is named only by the rid argument.
     */
    override fun userSendCommodity(rid: String): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().userSendCommodity(rid,body)
    }

    override fun getSellerReturnOrderList(pageIndex: String): Observable<HttpResult<List<ReturnOrderListBean>>> {
        return Api.getDefault().getSellerReturnOrderList(pageIndex)
    }

    /**
     * The state key is always written, while content is added only when non-empty. A call with no
     * text therefore sends just {"state":…}.
     */
    override fun sellerAgreeOrRefused(
        rid: String,
        state: String,
        content: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("state",state)
            if(content.isNotEmpty())jsonObject.put("content",content)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().sellerAgreeOrRefused(rid,body)
    }

    override fun getServicePhone(): Observable<HttpResult<String>> {
        return Api.getDefault().getServicePhone()
    }

    override fun getWebUrl(id: String): Observable<HttpResult<WebUrlBean>> {
        return Api.getDefault().getWebUrl(id)
    }

    /**
     * Unlike the other paged lists here, the page size is supplied by the caller and forwarded
     * together with the index.
     */
    override fun getHelpList(
        pageIndex: String,
        pageSize: String
    ): Observable<HttpResult<List<HelpListBean>>> {
        return Api.getDefault().getHelpList(pageIndex,pageSize)
    }

    override fun getMessageList(
        pageIndex: String,
        pageSize: String
    ): Observable<HttpResult<List<MessageBean>>> {
        return Api.getDefault().getMessageList(pageIndex,pageSize)
    }

    override fun getLotteryCodeList(id: String): Observable<HttpResult<List<LotteryCodeBean>>> {
        return Api.getDefault().getLotteryCodeList(id)
    }

    override fun getLotteryResult(id: String): Observable<HttpResult<LotteryResultBean>> {
        return Api.getDefault().getLotteryResult(id)
    }

    override fun freeGoodDetail(id: String): Observable<HttpResult<FreeDetailBean>> {
        return Api.getDefault().freeGoodDetail(id)
    }

    /**
     * All four keys are always written, including an empty buyermessage. No quantity or price is
     * sent, unlike createOrder.
     */
    override fun createFreeOrder(
        cid: String,
        gid: String,
        addressid: String,
        buyermessage: String
    ): Observable<HttpResult<String>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("cid",cid)
            jsonObject.put("gid",gid)
            jsonObject.put("addressid",addressid)
            jsonObject.put("buyermessage",buyermessage)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().createFreeOrder(body)
    }

    /**
     * Sends the login type and openid together. The result is the same LoginBean type that login
     * returns.
     */
    override fun otherLogin(type: String, openid: String): Observable<HttpResult<LoginBean>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("type",type)
            jsonObject.put("openid",openid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().otherLogin(body)
    }

    /**
     * All five keys are always written, even when empty. The invite code key is the camelCase
     * "inviteCode" here, not "invite_code" as in register.
     */
    override fun bindPhone(
        type: String,
        openid: String,
        phone: String,
        code: String,
            inviteCode: String
    ): Observable<HttpResult<LoginBean>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("type",type)
            jsonObject.put("openid",openid)
            jsonObject.put("phone",phone)
            jsonObject.put("code",code)
            jsonObject.put("inviteCode",inviteCode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().bindPhone(body)
    }

    override fun getZFBKey(): Observable<HttpResult<String>> {
        return Api.getDefault().getZFBKey()
    }

    override fun getEmployeeStoreList(): Observable<HttpResult<List<EmployeeStoreBean>>> {
        return Api.getDefault().getEmployeeStoreList()
    }

    override fun getWithdrawInfo(): Observable<HttpResult<WithdrawInfoBean>> {
        return Api.getDefault().getWithdrawInfo()
    }

    /**
     * The caller's versionCode is forwarded together with a fixed second argument "1", which is
     * the same on every call.
     */
    override fun getUpdateInfo(versionCode: String): Observable<HttpResult<UpdateInfoBean>> {
        return Api.getDefault().getUpdateInfo(versionCode,"1")
    }

    override fun getNoReadMessage(): Observable<HttpResult<String>> {
        return Api.getDefault().getNoReadMessage()
    }

    override fun clearMessage(): Observable<HttpResult<String>> {
        return Api.getDefault().clearMessage()
    }

    /**
     * Sends the order id under "oid", as aliPay does. The result is parsed as a WXPayBean rather
     * than a plain string.
     */
    override fun wxPay(oid: String): Observable<HttpResult<WXPayBean>> {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("oid",oid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json = jsonObject.toString()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return Api.getDefault().wxPay(body)
    }
}
