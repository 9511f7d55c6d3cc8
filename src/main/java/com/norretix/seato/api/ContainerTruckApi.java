/*
 * Declares the container-truck endpoints for shipping spaces, offers, port areas and yards, for
 * creating, updating and paying for truck orders, and for driver assignment and calls. Reads use
 * GET with query strings, and every POST is form-encoded, with its @Field names forming the body.
 * Whole orders are addressed by order_code, while driver-level actions take an id instead.
 * Responses arrive wrapped in HttpResultEntity, and most POSTs expect only a String payload back.
 */
package com.norretix.seato.api;

import com.norretix.seato.mvp.model.entity.HttpResultEntity;
import com.norretix.seato.mvp.model.entity.ListEntity;
import com.norretix.seato.mvp.model.entity.containertruck.CreateOrderEntity;
import com.norretix.seato.mvp.model.entity.containertruck.DriverDetailEntity;
import com.norretix.seato.mvp.model.entity.containertruck.OrderDetailEntity;
import com.norretix.seato.mvp.model.entity.containertruck.OrderEntity;
import com.norretix.seato.mvp.model.entity.containertruck.PortAreaEntity;
import com.norretix.seato.mvp.model.entity.containertruck.PreferentialDetailEntity;
import com.norretix.seato.mvp.model.entity.containertruck.PreferentialEntity;
import com.norretix.seato.mvp.model.entity.containertruck.ShippingSpaceEntity;
import com.norretix.seato.mvp.model.entity.containertruck.UpdateOrderEntity;
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerListEntity;
import com.norretix.seato.mvp.model.entity.containertruck.YardEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ContainerTruckApi {
    @GET("orders/shipping/getlist")
    Observable<HttpResultEntity<ListEntity<ShippingSpaceEntity>>> getShippingSpaces();

    /**
     * This is a paged listing. page and page_size are ints, so they are always sent, unlike the
     * optional String filters elsewhere.
     */
    @GET("truck/index")
    Observable<HttpResultEntity<ListEntity<PreferentialEntity>>> getPreferentials(@Query("page") int page, @Query("page_size") int page_size);

    @GET("port/area")
    Observable<HttpResultEntity<ListEntity<PortAreaEntity>>> getPortAreas(@Query("port_id") String portId);

    /**
     * Acts on one driver entry by id rather than by order code. status is a primitive int, so it
     * is always present.
     */
    @FormUrlEncoded
    @POST("orders/truck/confirm-order-driver")
    Observable<HttpResultEntity<String>> confirmOrderDriver(@Field("id") String id, @Field("status") int status);

    @GET("truck/index/info")
    Observable<HttpResultEntity<PreferentialDetailEntity>> getPreferentialDetail(@Query("id") String id, @Query("orders_shipping_id")String shippingId);

    /**
     * status and receipt_status are Strings, so passing null leaves that filter out of the query.
     * The paging values are always included.
     */
    @GET("orders/truck/index")
    Observable<HttpResultEntity<ListEntity<OrderEntity>>> getTruckOrders(@Query("status") String status, @Query("receipt_status")String receiptStatus, @Query("page") int page, @Query("page_size") int page_size);

    /**
     * All three identifiers are optional query values, and any that is null is not sent.
     */
    @GET("yard/index/containers")
    Observable<HttpResultEntity<YardContainerListEntity>> getYardContainers(@Query("start_area_id") String start_area_id, @Query("yard_id") String yard_id, @Query("orders_shipping_id") String orders_shipping_id);

    /**
     * This is the only truck payment that sends a password. Prices and envelope ids travel as
     * Strings in whatever format the caller gives them, so no rounding happens here.
     */
    @FormUrlEncoded
    @POST("pay/truck/balance")
    Observable<HttpResultEntity<String>> payTruckBalance(@Field("order_code") String orderCode, @Field("total_price") String total_price, @Field("users_envelope_ids") String users_envelope_ids, @Field("password") String password);

    /**
     * The Java parameter names differ from the wire names: area_id is sent as start_area_id,
     * ctnrNum as container_nums and shippingOrderId as orders_shipping_id. Most arguments are
     * Strings, so swapping two of them still compiles and sends the wrong values. source and type
     * are ints and are always sent.
     */
    @FormUrlEncoded
    @POST("orders/truck/create")
    Observable<HttpResultEntity<CreateOrderEntity>> createTruckOrder(@Field("start_area_id") String area_id, @Field("container_yard_id") String containerYardId, @Field("container_nums") String ctnrNum, @Field("total_price") String totalPrice, @Field("orders_shipping_id") String shippingOrderId, @Field("source") int source, @Field("type") int type, @Field("truck_id") String truckId);

    /**
     * Nine String fields follow order_code by position. orders_truck_list is a single String, so
     * the caller must serialise any list before passing it.
     */
    @FormUrlEncoded
    @POST("orders/truck/update")
    Observable<HttpResultEntity<UpdateOrderEntity>> updateTruckOrder(@Field("order_code")String order_code, @Field("start_address")String start_address, @Field("shipping_no")String shipping_no, @Field("truename")String truename, @Field("telephone")String telephone, @Field("end_port_at")String end_port_at, @Field("ship_name")String ship_name, @Field("voyage_number")String voyage_number, @Field("orders_truck_list")String orders_truck_list);

    @GET("yard/index/list")
    Observable<HttpResultEntity<ListEntity<YardEntity>>> getYards(@Query("port_area_id")String area_id);

    @FormUrlEncoded
    @POST("orders/truck/update-img")
    Observable<HttpResultEntity<String>> updateTruckImages(@Field("order_code")String order_code, @Field("goods_img")String goods_img, @Field("container_img")String container_img);

    /**
     * Differs from payTruckBalance by sending users_payer_id in place of password.
     */
    @FormUrlEncoded
    @POST("pay/truck/daifu")
    Observable<HttpResultEntity<String>> payTruckDaifu(@Field("order_code") String orderCode, @Field("total_price") String total_price, @Field("users_envelope_ids") String users_envelope_ids, @Field("users_payer_id") String users_payer_id);

    @GET("orders/truck/info")
    Observable<HttpResultEntity<OrderDetailEntity>> getTruckOrderDetail(@Query("order_code")String orderCode);

    @FormUrlEncoded
    @POST("orders/truck/cancel-driver")
    Observable<HttpResultEntity<String>> cancelDriverOrder(@Field("id")String id, @Field("category_id")String category_id, @Field("remark")String remark);

    /**
     * cancelCall, startCall, getCallStatus and cancelTruck each post only order_code.
     * getCallStatus is also a form POST, even though it returns a status.
     */
    @FormUrlEncoded
    @POST("orders/truck/cancel-call")
    Observable<HttpResultEntity<String>> cancelCall(@Field("order_code")String orderCode);

    @FormUrlEncoded
    @POST("orders/truck/start-call")
    Observable<HttpResultEntity<String>> startCall(@Field("order_code")String orderCode);

    @FormUrlEncoded
    @POST("orders/truck/call-status")
    Observable<HttpResultEntity<String>> getCallStatus(@Field("order_code")String orderCode);

    @GET("orders/truck/order-driver-info")
    Observable<HttpResultEntity<DriverDetailEntity>> getDriverDetail(@Query("id")String id);

    @FormUrlEncoded
    @POST("orders/truck/cancel-truck")
    Observable<HttpResultEntity<String>> cancelTruck(@Field("order_code")String orderCode);

}
