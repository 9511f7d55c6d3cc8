package com.norretix.seato.mvp

import android.os.Looper
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.entity.BannerEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.common.GetSplashPresenter
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Presenter → model → Retrofit/OkHttp/Gson → a local HTTP server, and back to the view on the main thread. */
@RunWith(RobolectricTestRunner::class)
class PresenterStackTest {

    @Test
    fun splashAdComesBackParsedToTheView() {
        var query: String? = null
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ad/banner") { exchange ->
            query = exchange.requestURI.query
            val body = """{"status":"succ","code":200,"msg":"","data":[{"id":"7","type":1,"url":"","relation_id":"9","img":"ad.png"}]}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("seato.server", "http://127.0.0.1:${server.address.port}/")
        try {
            var result: Any? = null
            val presenter = GetSplashPresenter()
            presenter.attachView(object : HomeContract.BannerView {
                override fun showLoading() {}
                override fun hideLoading() {}
                override fun showError(ex: String, httpCode: Int) { result = "$httpCode $ex" }
                override fun onSuccess(data: HttpResultEntity<List<BannerEntity>>) { result = data.data }
                override fun onFailure(data: HttpResultEntity<List<BannerEntity>>) { result = data.msg }
            })
            presenter.loadBanners("4", 1000)
            repeat(200) {
                if (result == null) {
                    Thread.sleep(25)
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
            assertEquals("ad_id=4&page_size=1000", query)
            assertEquals(listOf(BannerEntity("7", 1, "", "9", "ad.png")), result)
            presenter.detachView()
        } finally {
            server.stop(0)
            System.clearProperty("seato.server")
        }
    }
}
