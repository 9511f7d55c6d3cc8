/*
 * Declares the shared endpoints for port lookups, the version check, category, area and bank
 * lists, ads and banners, file upload and lottery info. Each method returns an RxJava Observable
 * that wraps the body in HttpResultEntity, with ListEntity or List inside for collections. Paths
 * have no leading slash, so Retrofit resolves them under the base URL's own path.
 */
package com.norretix.seato.api;

import com.norretix.seato.mvp.model.entity.AreaEntity;
import com.norretix.seato.mvp.model.entity.BankEntity;
import com.norretix.seato.mvp.model.entity.BannerEntity;
import com.norretix.seato.mvp.model.entity.CategoryEntity;
import com.norretix.seato.mvp.model.entity.CircleEntity;
import com.norretix.seato.mvp.model.entity.HttpResultEntity;
import com.norretix.seato.mvp.model.entity.ListEntity;
import com.norretix.seato.mvp.model.entity.NearByPortEntity;
import com.norretix.seato.mvp.model.entity.NewYearRedPackageBean;
import com.norretix.seato.mvp.model.entity.PortEntity;
import com.norretix.seato.mvp.model.entity.UploadEntity;
import com.norretix.seato.mvp.model.entity.VersionEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface CommonApi {
    @GET("port/list")
    Observable<HttpResultEntity<ListEntity<PortEntity>>> getPortList();

    /**
     * Both coordinates are primitive doubles, so both query values are always sent. Longitude is
     * the first argument.
     */
    @GET("port/near")
    Observable<HttpResultEntity<NearByPortEntity>> getNearbyPorts(@Query("longitude") double longitude, @Query("latitude") double latitude);

    @GET("category/check-version")
    Observable<HttpResultEntity<VersionEntity>> checkVersion(@Query("type") int type);

    /**
     * A null pid is left out of the query string instead of being sent empty.
     */
    @GET("category/getlist")
    Observable<HttpResultEntity<ListEntity<CategoryEntity>>> getCategories(@Query("pid") String pid);

    @GET("area/getlist")
    Observable<HttpResultEntity<ListEntity<AreaEntity>>> getAreas(@Query("pid") String pid, @Query("type") int type);

    @GET("ad/index")
    Observable<HttpResultEntity<ListEntity<CircleEntity>>> getCircles(@Query("port_ids") String port_ids, @Query("page")int page, @Query("page_size")int page_size);

    @Multipart
    @POST("upload")
    Observable<HttpResultEntity<UploadEntity>> uploadFile(@Part("name") String name, @Part("type") String type, @Part MultipartBody.Part file);

    @GET("category/banklist")
    Observable<HttpResultEntity<ListEntity<BankEntity>>>getBankList();

    /**
     * This uses the same path as getBannersByAd but filters by port_ids instead of ad_id.
     */
    @GET("ad/banner")
    Observable<HttpResultEntity<List<BannerEntity>>> getBanners(@Query("port_ids") String port_ids, @Query("page_size")int page_size);

    @GET("sales/activity/lottery-info")
    Observable<HttpResultEntity<NewYearRedPackageBean>>getLotteryInfo();

    @GET("ad/banner")
    Observable<HttpResultEntity<List<BannerEntity>>> getBannersByAd(@Query("ad_id") String ad_id, @Query("page_size")int page_size);

}
