/*
 * Declares the shipping-space endpoints for discount listings and space details, and for creating,
 * changing, updating, refunding, replacing, cancelling and paying for shipping orders. It also
 * covers attaching an extra image and fetching a share code. Every POST is form-encoded, and every
 * POST except createShippingOrder identifies the order by order_code. List endpoints differ in
 * whether the body is a paged ListEntity or a plain List.
 */
package com.norretix.seato.api;

import com.norretix.seato.mvp.model.entity.HttpResultEntity;
import com.norretix.seato.mvp.model.entity.ListEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.CreateOrderEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.DiscountEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.OrderDetailEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.OrderEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.ShareEntity;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ShippingSpaceApi {

    @GET("shipping/info")
    Observable<HttpResultEntity<DetailEntity>> getShippingDetail(@Query("id") String id);

    /**
     * The 28 arguments are bound by position, and nearly all are Strings, so a misplaced argument
     * still compiles and lands in the wrong form field. exchange_rate, is_deposit and source are
     * primitives and are always sent. String prices such as total_price_rmb go out exactly as the
     * caller formatted them, and any that is null is omitted.
     */
    @FormUrlEncoded
    @POST("orders/shipping/create")
    Observable<HttpResultEntity<CreateOrderEntity>> createShippingOrder(@Field("shipping_id") String shipping_id, @Field("exchange_rate") double exchange_rate, @Field("container_nums") String container_nums, @Field("is_deposit") int is_deposit, @Field("deposit_price") String deposit_price, @Field("total_container_price") String total_container_price, @Field("total_extra_price") String total_extra_price, @Field("total_price") String total_price, @Field("total_price_rmb") String total_price_rmb, @Field("source") int source,
                                                                      @Field("shipper") String shipper, @Field("consignee") String consignee, @Field("notify_party") String notify_party, @Field("pre_carriage") String pre_carriage, @Field("receipt_place") String receipt_place, @Field("delivery_place") String delivery_place, @Field("destination") String destination, @Field("container")String container,
                                                                      @Field("seal_no")String seal_no, @Field("marks_no")String marks_no, @Field("package_no")String package_no, @Field("package_kind")String package_kind, @Field("gross_weight")String gross_weight, @Field("measurement")String measurement, @Field("container_total_number")String container_total_number, @Field("prepaid_at")String prepaid_at,
                                                                      @Field("issue_place")String issue_place, @Field("original_no")String original_no);

    /**
     * Uses the same port filter as getDiscountList but takes no page number, and its body is a
     * plain List instead of ListEntity.
     */
    @GET("shipping/index")
    Observable<HttpResultEntity<List<DiscountEntity>>> getDiscounts(@Query("port_ids") String port_ids, @Query("page_size")int page_size);

    @GET("shipping/list")
    Observable<HttpResultEntity<ListEntity<DiscountEntity>>> getDiscountList(@Query("port_ids") String port_ids, @Query("page")int page, @Query("page_size")int page_size);

    @FormUrlEncoded
    @POST("orders/shipping/extra")
    Observable<HttpResultEntity<String>> uploadExtraImage(@Field("order_code")String orderCode, @Field("extra_img")String extraImage);

    /**
     * A null status or receiptStatus drops that filter. page and pageSize are ints and are always
     * sent.
     */
    @GET("orders/shipping/index")
    Observable<HttpResultEntity<ListEntity<OrderEntity>>> getShippingOrders(@Query("status")String status, @Query("receipt_status")String receiptStatus, @Query("page")int page, @Query("page_size")int pageSize);

    /**
     * Unlike the truck balance payment, this sends both users_payer_id and password along with the
     * envelope ids.
     */
    @FormUrlEncoded
    @POST("pay/shipping/balance")
    Observable<HttpResultEntity<String>> payShippingBalance(@Field("order_code")String orderCode, @Field("total_price")String total_price, @Field("users_envelope_ids")String users_envelope_ids, @Field("users_payer_id")String users_payer_id, @Field("password")String password);

    /**
     * Sends the same five quantity and price fields as createShippingOrder, keyed by order_code
     * instead of shipping_id.
     */
    @FormUrlEncoded
    @POST("orders/shipping/change")
    Observable<HttpResultEntity<String>> changeShippingOrder(@Field("order_code")String orderCode, @Field("container_nums")String container_nums, @Field("total_container_price")String total_container_price, @Field("total_extra_price")String total_extra_price, @Field("total_price")String total_price, @Field("total_price_rmb")String total_price_rmb);

    /**
     * Carries the same eighteen fields as createShippingOrder, from shipper through original_no,
     * in the same order. Keep the two lists in step when adding or reordering a field.
     */
    @FormUrlEncoded
    @POST("orders/shipping/update")
    Observable<HttpResultEntity<String>> updateShippingOrder(@Field("order_code")String orderCode, @Field("shipper") String shipper, @Field("consignee") String consignee, @Field("notify_party") String notify_party, @Field("pre_carriage") String pre_carriage, @Field("receipt_place") String receipt_place, @Field("delivery_place") String delivery_place, @Field("destination") String destination, @Field("container")String container,
                                                                      @Field("seal_no")String seal_no, @Field("marks_no")String marks_no, @Field("package_no")String package_no, @Field("package_kind")String package_kind, @Field("gross_weight")String gross_weight, @Field("measurement")String measurement, @Field("container_total_number")String container_total_number, @Field("prepaid_at")String prepaid_at,
                                                                      @Field("issue_place")String issue_place, @Field("original_no")String original_no);

    @GET("orders/shipping/info")
    Observable<HttpResultEntity<OrderDetailEntity>> getShippingOrderDetail(@Query("order_code")String orderCode);

    /**
     * refundShippingOrder and replaceShippingOrder post the same two fields to different paths.
     * change_status is an int and is always sent.
     */
    @FormUrlEncoded
    @POST("orders/shipping/refund")
    Observable<HttpResultEntity<String>> refundShippingOrder(@Field("order_code")String orderCode, @Field("change_status")int change_status);

    /**
     * Takes the same parameters and returns the same body shape as getDiscountList, but is served
     * from the shipping/past path.
     */
    @GET("shipping/past")
    Observable<HttpResultEntity<ListEntity<DiscountEntity>>> getPastDiscounts(@Query("port_ids") String port_ids, @Query("page")int page, @Query("page_size")int page_size);

    @FormUrlEncoded
    @POST("orders/shipping/cancel")
    Observable<HttpResultEntity<String>> cancelShippingOrder(@Field("order_code")String orderCode);

    @FormUrlEncoded
    @POST("orders/shipping/replace")
    Observable<HttpResultEntity<String>> replaceShippingOrder(@Field("order_code")String orderCode, @Field("change_status")int change_status);

    /**
     * Uses a form POST to read the share code, with order_code as its only field.
     */
    @FormUrlEncoded
    @POST("set/share/getcode")
    Observable<HttpResultEntity<ShareEntity>> getShareCode(@Field("order_code")String orderCode);
}
