/*
 * Wraps the common endpoints of HttpManager.getInstance().commonApiService as Observables for
 * callers. Each method fetches the service through HttpManager.getInstance(), forwards its
 * arguments, and applies the SchedulerUtils.ioToMain() transformer before returning. The class has
 * no fields, so calls share no state here. Only uploadFile builds a value of its own: it turns a
 * File into a multipart part before handing it to the service.
 */
package com.norretix.seato.mvp.model

import com.base.library.common.core.utils.SchedulerUtils
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.mvp.model.entity.AreaEntity
import com.norretix.seato.mvp.model.entity.BankEntity
import com.norretix.seato.mvp.model.entity.BannerEntity
import com.norretix.seato.mvp.model.entity.CategoryEntity
import com.norretix.seato.mvp.model.entity.CircleEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.NearByPortEntity
import com.norretix.seato.mvp.model.entity.NewYearRedPackageBean
import com.norretix.seato.mvp.model.entity.PortEntity
import com.norretix.seato.mvp.model.entity.UploadEntity
import com.norretix.seato.mvp.model.entity.VersionEntity

import io.reactivex.Observable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 *desc: 通用接口
 */
class CommonModel {
    fun getPortList(): Observable<HttpResultEntity<ListEntity<PortEntity>>> {
        return HttpManager
                .getInstance()
                .commonApiService
                .portList
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Callers pass latitude first, but the service method takes longitude first, so the pair is
     * swapped on the way through. For example, getNearByPorts(31.2, 121.5) calls
     * getNearbyPorts(121.5, 31.2).
     */
    fun getNearByPorts(latitude: Double, longitude: Double): Observable<HttpResultEntity<NearByPortEntity>> {
        return HttpManager.getInstance()
                .commonApiService
                .getNearbyPorts(longitude, latitude)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * pid is forwarded unchanged, and the categories under it come back wrapped in a ListEntity.
     */
    fun getCategories(pid: String): Observable<HttpResultEntity<ListEntity<CategoryEntity>>> {
        return HttpManager
                .getInstance()
                .commonApiService
                .getCategories(pid)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getAreas(id: String, type: Int): Observable<HttpResultEntity<ListEntity<AreaEntity>>> {
        return HttpManager
                .getInstance()
                .commonApiService
                .getAreas(id, type)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getCircles(portIds: String, page: Int, pageSize: Int): Observable<HttpResultEntity<ListEntity<CircleEntity>>> {
        return HttpManager
                .getInstance()
                .commonApiService
                .getCircles(portIds, page, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The whole file becomes the body of one form part, sent with a multipart/form-data media
     * type. That part's field name is name and its file name is file.name. The name is also passed
     * to the service as a separate argument, along with type.
     */
    fun uploadFile(name: String, type: String, file: File): Observable<HttpResultEntity<UploadEntity>> {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData(name, file.name, requestFile)
        return HttpManager
                .getInstance()
                .commonApiService
                .uploadFile(name, type, body)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Always sends the fixed value 1 to checkVersion, and callers cannot choose another value.
     */
    fun getVersion(): Observable<HttpResultEntity<VersionEntity>> {
        return HttpManager
                .getInstance()
                .commonApiService
                .checkVersion(1)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Unlike most list calls here, the result is a plain List rather than a ListEntity;
     * getBannersByAd returns the same shape.
     */
    fun getBanners(portIds: String, pageSize: Int): Observable<HttpResultEntity<List<BannerEntity>>> {
        return HttpManager
                .getInstance()
                .commonApiService
                .getBanners(portIds, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getBankList(): Observable<HttpResultEntity<ListEntity<BankEntity>>> {
        return HttpManager
            .getInstance()
            .commonApiService
            .getBankList()
            .compose(SchedulerUtils.ioToMain())
    }

    fun getBannersByAd(id: String, pageSize: Int): Observable<HttpResultEntity<List<BannerEntity>>> {
            return HttpManager
                    .getInstance()
                    .commonApiService
                    .getBannersByAd(id, pageSize)
                    .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Reads the lotteryInfo property of the service, whose result is typed as
     * NewYearRedPackageBean.
     */
    fun getNewYearRedPackage(): Observable<HttpResultEntity<NewYearRedPackageBean>> {
        return HttpManager.getInstance().commonApiService
            .lotteryInfo
            .compose(SchedulerUtils.ioToMain())
    }
}
