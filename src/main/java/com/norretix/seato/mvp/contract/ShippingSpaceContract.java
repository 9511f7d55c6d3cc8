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
     * Takes a bare List, whereas DiscountPageView and DiscountListView take the same items wrapped
     * in ListEntity.
     */
    interface ShippingDiscountsView extends BaseView, HttpCallback<List<DiscountEntity>> {
    }

    interface DiscountPageView extends BaseView, HttpCallback<ListEntity<DiscountEntity>> {
    }

    interface DiscountListView extends BaseView, HttpCallback<ListEntity<DiscountEntity>> {
    }

    /**
     * Entity types here come from the shippingspace package, not the like-named containertruck
     * classes.
     */
    interface ShippingDetailView extends BaseView, HttpCallback<DetailEntity> {
    }

    interface ShippingCreateOrderView extends BaseView, HttpCallback<CreateOrderEntity> {
    }

    interface ShippingNoView extends BaseView, HttpCallback<String> {
    }

    interface ShippingOrderDetailView extends BaseView, HttpCallback<OrderDetailEntity> {
    }

    interface ShippingOrderListView extends BaseView, HttpCallback<ListEntity<OrderEntity>> {
    }

    /**
     * The String-typed views below can share one implementing class, but every reply then lands in
     * the same onSuccess.
     */
    interface ShippingTextView extends BaseView, HttpCallback<String> {
    }

    interface ShippingRemarkView extends BaseView, HttpCallback<String> {
    }

    interface ShippingCodeView extends BaseView, HttpCallback<String> {
    }

    interface ShippingPhoneView extends BaseView, HttpCallback<String> {
    }

    interface ShippingNameView extends BaseView, HttpCallback<String> {
    }
    interface ShippingAddressView extends BaseView, HttpCallback<String> {
    }
    interface ShippingShareView extends BaseView, HttpCallback<ShareEntity> {
    }


}
