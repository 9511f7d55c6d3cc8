/*
 * Builds and hands out the app's network clients from one shared HttpManager. It picks the base,
 * H5 and location addresses for the fixed environment, and the system property can redirect them.
 * It builds three Retrofit instances on first use, each with its own Gson and its own
 * OkHttpClient. Every OkHttpClient logs full bodies and sends each request through
 * AuthInterceptor, which appends the current login token. The API services are created lazily, so
 * a base address is fixed when its first service is accessed, while the page-URL helpers read the
 * H5 address again on every call.
 */
package com.norretix.seato.manager

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norretix.seato.adapter.BooleanTypeAdapter
import com.norretix.seato.adapter.DoubleTypeAdapter
import com.norretix.seato.adapter.FloatTypeAdapter
import com.norretix.seato.adapter.IntTypeAdapter
import com.norretix.seato.adapter.LongTypeAdapter
import com.norretix.seato.adapter.NullableStringAdapter
import com.norretix.seato.api.CommonApi
import com.norretix.seato.api.ContainerTruckApi
import com.norretix.seato.api.DriverLocationApi
import com.norretix.seato.api.SeatoApi
import com.norretix.seato.api.ShippingSpaceApi
import com.norretix.seato.api.WxApiService
import com.norretix.seato.util.LogUtil
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URI
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit

/**
 * 网络管理类
 */
class HttpManager private constructor() {
    companion object {
        @Volatile
        private var instance: HttpManager? = null

        /**
         * Synchronized on the companion, so concurrent first calls create only one HttpManager and
         * every later call returns that same object.
         */
        @Synchronized
        fun getInstance(): HttpManager {
            if (instance == null) {
                instance = HttpManager()
            }
            return instance!!
        }
    }

    /**
     * 环境（本地环境，测试环境，正式环境）
     */
    private enum class Environment {
        LOCAL, TEST, OFFICIAL
    }

    private val TAG = "HttpManager"

    // 本地环境
    private val localBaseUrl = "http://192.168.1.5:8081/"
    // 测试环境
    private val testBaseUrl = "http://dev.example:8082/"
    // 正式环境
    private val officialBaseUrl = "https://api.app.example/"

    // 本地环境
    private val localH5Url = "http://192.168.0.110:8032/"
    // 测试环境
    private val testH5Url = "http://dev.example:8087/"
    // 正式环境
    private val officialH5Url = "https://h5.app.example/"

    // 本地位置测试地址
    private val localLocationUrl = "http://dev.example:12306/"
    // 测试环境
    private val testLocationUrl = "http://dev.example:12306/"
    // 正式环境
    private val officialLocationUrl = "https://loc.api.app.example/"

    /**
     * Not passed through onServer, so it is the same in every environment and ignores
     * seato.server.
     */
    private val shopUrl = "http://www.site.example"

    /**
     * 报价页路径
     */
    private val quotePagePath = "/pages/quote/info"

    // 微信接口地址
    private val wxApiUrl = "https://api.weixin.qq.com/"

    /**
     * 当前环境
     */
    private val environment = Environment.OFFICIAL

    private fun getBaseUrl() = onServer(when (environment) {
        Environment.LOCAL -> localBaseUrl
        Environment.TEST -> testBaseUrl
        Environment.OFFICIAL -> officialBaseUrl
    })

    /**
     * Used only by mLocationRetrofit; LOCAL and TEST resolve to the same address.
     */
    private fun getLocationUrl() = onServer(when (environment) {
        Environment.LOCAL -> localLocationUrl
        Environment.TEST -> testLocationUrl
        Environment.OFFICIAL -> officialLocationUrl
    })

    /**
     * Every H5 address ends in a slash, so the helpers below append page paths without adding one.
     */
    private fun getH5Url() = onServer(when (environment) {
        Environment.LOCAL -> localH5Url
        Environment.TEST -> testH5Url
        Environment.OFFICIAL -> officialH5Url
    })

    // 设置了系统属性 seato.server（如 http://127.0.0.1:12345/）时，三个地址都换成它，保留各自的路径
    private fun onServer(url: String) = System.getProperty("seato.server")?.let { it.trimEnd('/') + URI(url).path } ?: url

    fun getShopUrl(): String {
        return shopUrl
    }

    fun getArticleUrl(id: String) = "${getH5Url()}article/info?id=$id"

    fun getOrderAssistUrl(id: String) = "${getH5Url()}order/assist?id=$id"

    fun getTruckInfoUrl(id: String) = "${getH5Url()}truck/info?id=$id"

    fun getMapUrl(id: String) = "${getH5Url()}index/map?id=${id}"

    /**
     * Unlike the other page helpers this has no host, only quotePagePath and the id, such as
     * /pages/quote/info?id=42.
     */
    fun getQuotePageUrl(id: String) = "${quotePagePath}?id=${id}"

    /**
     * Reads the login token at call time, so the URL carries whichever user is logged in when it
     * is built.
     */
    fun getEventUrl() = "${getH5Url()}event2/info?token=${AppManager.getInstance().loginEntity?.token}"

    /**
     * Created on first access and cached; the four main services share mRetrofit and therefore the
     * same base address, Gson and OkHttpClient.
     */
    val commonApiService: CommonApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        mRetrofit.create(CommonApi::class.java)
    }

    val shippingSpaceApiService: ShippingSpaceApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        mRetrofit.create(ShippingSpaceApi::class.java)
    }

    val containerTruckApiService: ContainerTruckApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        mRetrofit.create(ContainerTruckApi::class.java)
    }

    val userApiService: SeatoApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        mRetrofit.create(SeatoApi::class.java)
    }

    /**
     * Uses the separate location Retrofit, so its calls go to the location address rather than the
     * base address.
     */
    val locationApiService: DriverLocationApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        mLocationRetrofit.create(DriverLocationApi::class.java)
    }

    private val mWxApiService: WxApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        mWxRetrofit.create(WxApiService::class.java)
    }

    /**
     * Kotlin's default lazy is synchronized, so this is built exactly once, and getBaseUrl is read
     * only at that moment.
     */
    private val mRetrofit: Retrofit by lazy {
        Retrofit.Builder()
                // 设置网络请求的Url地址
                .baseUrl(getBaseUrl())
                // 设置数据解析器
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                // 设置网络请求适配器，使其支持RxJava2
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // 创建OkHttp客户端
                .client(createOkHttpClient()).build()
    }

    private val mLocationRetrofit: Retrofit by lazy {
        Retrofit.Builder()
                // 设置网络请求的Url地址
                .baseUrl(getLocationUrl())
                // 设置数据解析器
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                // 设置网络请求适配器，使其支持RxJava2
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // 创建OkHttp客户端
                .client(createOkHttpClient()).build()
    }

    /**
     * Has no RxJava2 call adapter, so the WeChat service methods can only return types Retrofit
     * supports by default, such as Call. It uses the fixed wxApiUrl and also goes through
     * createOkHttpClient, so AuthInterceptor runs on its requests too.
     */
    private val mWxRetrofit: Retrofit by lazy {
        Retrofit.Builder()
                // 设置网络请求的Url地址
                .baseUrl(wxApiUrl)
                // 设置数据解析器
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                // 创建OkHttp客户端
                .client(createOkHttpClient()).build()
    }

    /**
     * Gson实例化
     * @return gson实例
     */
    private fun createGson(): Gson {
        // FINAL is excluded, and Kotlin val properties compile to final fields, so model
        // properties must be var for Gson to read or write them.
        val builder = GsonBuilder()
        // 排除 final、transient、static 修饰的字段
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
        // 格式化时间
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss")
        // Null properties are written as explicit JSON nulls instead of being left out of request
        // bodies.
        builder.serializeNulls()
        // Lenient mode lets parsing accept loosely formed JSON such as unquoted names or
        // single-quoted strings.
        builder.setLenient()
        // 添加类型适配器
        builder.registerTypeAdapter(String::class.java, NullableStringAdapter())
        // These adapters are registered for primitive types only, so boxed fields such as Long?
        // keep Gson's default handling.
        builder.registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
        builder.registerTypeAdapter(Int::class.javaPrimitiveType, IntTypeAdapter())
        builder.registerTypeAdapter(Float::class.javaPrimitiveType, FloatTypeAdapter())
        builder.registerTypeAdapter(Double::class.javaPrimitiveType, DoubleTypeAdapter())
        builder.registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())

        return builder.create()
    }

    /**
     * 创建okHttp客户端
     * @return okHttpClient实例
     */
    private fun createOkHttpClient(): OkHttpClient {
        // 实例化http日志拦截器
        val httpLoggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            // 拦截过程中打在日志中的内容
            override fun log(message: String) {
                // With Level.BODY, every header and body line of each request and response arrives
                // here and is written under TAG.
                LogUtil.log(TAG, message)
            }

        })
        // 设置其日志等级，打印http请求体与响应体
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        // 实例化OkHttpClient
        return OkHttpClient.Builder().retryOnConnectionFailure(true)
                // 添加拦截器
                .addInterceptor(httpLoggingInterceptor)
                // 设置认证拦截器自动添加登录token
                .addInterceptor(AuthInterceptor)
                // 设置超时时间
                .connectTimeout(1, TimeUnit.MINUTES)
                // 设置连接池，可以达到连接复用
                .connectionPool(ConnectionPool(20, 5, TimeUnit.MINUTES)).build()
    }

    /**
     * 认证拦截器
     */
    private object AuthInterceptor : Interceptor {
        /**
         * Runs on every request from all three clients. With a non-blank token, GET
         * /user/info?id=1 becomes /user/info?id=1&token=abc; otherwise the original URL is used.
         * addQueryParameter adds a token parameter rather than replacing an existing one, and the
         * method and body are carried over unchanged.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val url = request.url()
            val urlBuilder = url.newBuilder()
            // 添加登录认证token
            val tokenUrl = urlBuilder.addQueryParameter("token", AppManager.getInstance().loginEntity?.token).build()
            val requestBuilder = request.newBuilder()
            // 重新构建，未登录时沿用原地址
            return chain.proceed(requestBuilder.url(when (AppManager.getInstance().loginEntity?.token.isNullOrBlank()) {
                true -> url
                false -> tokenUrl
            }).method(request.method(), request.body()).build())
        }
    }
}
