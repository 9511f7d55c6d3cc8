/*
 * Runs one presenter call through the real model and network layers to the backend and back to a
 * view. The anonymous view records whichever callback fires into result: the banner list on
 * success, the message on failure, or the HTTP code and error text on an error. The test then
 * waits until result is set. A failure or error leaves a String there, and the cast to a list
 * fails.
 */
package com.norretix.seato.mvp

import com.norretix.seato.TestBackend
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.entity.BannerEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.common.GetSplashPresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Presenter → model → Retrofit/OkHttp/Gson → the backend stand-in, and back to the view on the main thread. */
@RunWith(RobolectricTestRunner::class)
class PresenterStackTest {

    @Test
    fun splashAdComesBackParsedToTheView() {
        TestBackend.server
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
        // The callbacks arrive on the main looper, so the wait must idle it until one of them has
        // set result.
        TestBackend.idleUntil { result != null }

        // The splash ad is asked for by its ad id: the backend holds one ad there.
        @Suppress("UNCHECKED_CAST")
        val banners = result as List<BannerEntity>
        assertEquals(listOf("5"), banners.map { it.id })
        assertEquals("1", banners[0].relationId)
        // The view is detached only after the assertions, so a failing assertion skips this step.
        presenter.detachView()
    }
}
