/*
 * Builds the two location-API requests and returns them as Observables already composed with
 * ioToMain. getLastLocation forwards an id. addLog takes the logged-in mobile and the current
 * coordinates from AppManager and adds them to the caller's path and title.
 */
package com.norretix.seato.mvp.model

import com.base.library.common.core.utils.SchedulerUtils
import com.norretix.seato.manager.AppManager
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.LastLocationEntity

import io.reactivex.Observable

/**
 * desc : 位置及托单接口
 */
class LocationModel {

    fun getLastLocation(id: String): Observable<HttpResultEntity<LastLocationEntity>> {
        return HttpManager
                .getInstance()
                .locationApiService
                .getLastLocation(id)
                .compose(SchedulerUtils.ioToMain())
    }

    fun addLog(path: String, title: String): Observable<HttpResultEntity<String>> {
        // With no login entity or no mobile this becomes "", and the request is still sent.
        val mobile = AppManager.getInstance().loginEntity?.mobile ?: ""
        // These are read when addLog is called, so the request carries whatever AppManager holds
        // at that moment, not at the time the request runs.
        val latitude = AppManager.getInstance().latitude
        val longitude = AppManager.getInstance().longitude
        // Only path and title come from the caller. The values 1, "shipping" and two empty strings
        // are fixed.
        return HttpManager
                .getInstance()
                .locationApiService
                .postLogEvent(path, mobile, latitude, longitude, 1, "shipping", title, "", "")
                .compose(SchedulerUtils.ioToMain())
    }
}
