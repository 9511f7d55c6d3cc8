/*
 * Posts driver log events and fetches the latest driver location for an id, both under a v1 path
 * prefix.
 */
package com.norretix.seato.api;

import com.norretix.seato.mvp.model.entity.HttpResultEntity;
import com.norretix.seato.mvp.model.entity.LastLocationEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DriverLocationApi {
    /**
     * The {Path} segment is filled from path and URL-encoded, so path must be non-null, and any
     * slash in it is escaped. Form keys are sent with their capitals exactly as written, and
     * coordinates are Strings here.
     */
    @FormUrlEncoded
    @POST("v1/log/event/{Path}")
    Observable<HttpResultEntity<String>> postLogEvent(@Path("Path") String path, @Field("Who") String who, @Field("Latitude") String latitude,
                                                    @Field("Longitude") String longitude, @Field("Source") int source, @Field("Tag") String tag,
                                                    @Field("Title") String title, @Field("SubTitle") String subTitle, @Field("Desc") String desc);

    @GET("v1/driver/location/orderid/latest")
    Observable<HttpResultEntity<LastLocationEntity>> getLastLocation(@Query("id") String id);
}
