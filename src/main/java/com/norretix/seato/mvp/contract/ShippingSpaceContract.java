/*
 * Groups the shipping-space view callbacks, each combining BaseView's loading and error hooks with
 * an HttpCallback bound to one payload type. Its CreateOrderEntity, OrderDetailEntity and
 * OrderEntity come from the shippingspace entity package, not the containertruck one, so these
 * order views take different classes from the container-truck order views.
 */
package com.norretix.seato.mvp.contract;

import com.norretix.seato.mvp.base.BaseView;
import com.norretix.seato.mvp.base.HttpCallback;
import com.norretix.seato.mvp.model.entity.ListEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.CreateOrderEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.DiscountEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.OrderDetailEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.OrderEntity;
import com.norretix.seato.mvp.model.entity.shippingspace.ShareEntity;

import java.util.List;

/**
 * @function 接口层
 */

public interface ShippingSpaceContract {
    /**
     * Takes a bare List, whereas DiscountPageView and PastDiscountListView take the same items wrapped
     * in ListEntity.
     */
    interface ShippingDiscountsView extends BaseView, HttpCallback<List<DiscountEntity>> {
    }

    /**
     * DiscountPageView and PastDiscountListView share one payload type, so a class implementing
     * both handles both results in one onSuccess and cannot tell them apart by type.
     */
    interface DiscountPageView extends BaseView, HttpCallback<ListEntity<DiscountEntity>> {
    }

    interface PastDiscountListView extends BaseView, HttpCallback<ListEntity<DiscountEntity>> {
    }

    interface ShippingDetailView extends BaseView, HttpCallback<DetailEntity> {
    }

    interface ShippingCreateOrderView extends BaseView, HttpCallback<CreateOrderEntity> {
    }

    /**
     * From here through ShippingBalancePayView, every view except ShippingOrderDetailView and
     * ShippingOrderListView takes a String payload, so any of those String views can share an
     * implementing class, but only through a single onSuccess.
     */
    interface ShippingSubmitBillView extends BaseView, HttpCallback<String> {
    }

    interface ShippingOrderDetailView extends BaseView, HttpCallback<OrderDetailEntity> {
    }

    interface ShippingOrderListView extends BaseView, HttpCallback<ListEntity<OrderEntity>> {
    }

    interface ShippingCancelOrderView extends BaseView, HttpCallback<String> {
    }

    interface ShippingSubmitContainersView extends BaseView, HttpCallback<String> {
    }

    interface ShippingExtraImageView extends BaseView, HttpCallback<String> {
    }

    interface ShippingRefundView extends BaseView, HttpCallback<String> {
    }

    interface ShippingResignView extends BaseView, HttpCallback<String> {
    }
    interface ShippingBalancePayView extends BaseView, HttpCallback<String> {
    }
    interface ShippingShareView extends BaseView, HttpCallback<ShareEntity> {
    }


}
