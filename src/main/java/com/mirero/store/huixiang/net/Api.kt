/*
 * Builds a single ApiService on the first getDefault() call, under Kotlin's synchronized lazy, and
 * returns that instance afterwards. Its OkHttp client's TLS context is initialised with a
 * PlatformTrustManager, which is handed to OkHttp together with the socket factory.
 */
package com.mirero.store.huixiang.net

import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.melbera.lib.net.PlatformTrustManager
import com.mirero.store.huixiang.App
import com.mirero.store.huixiang.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.net.ssl.SSLContext

/**
 * The ApiService every request goes through: base URL from the api_base_url setting, and the token
 * saved at login sent as "Authorization: Bearer <token>".
 */
object Api {
    private val apiService: ApiService by lazy {
        val trustManager = PlatformTrustManager()
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        val client = OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .addInterceptor { chain ->
                val token = SharedPreferencesUtil.getUserString(App.instance, "token")
                // The token is read on every request, so a login or logout takes effect without
                // rebuilding the client; with an empty token no Authorization header is set.
                val request = chain.request().newBuilder()
                if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        // Retrofit rejects a base URL whose path does not end in a slash, so the api_base_url
        // resource must end with one.
        Retrofit.Builder()
            .baseUrl(App.instance.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    fun getDefault(): ApiService = apiService
}
