/*
 * Groups the container-truck view callbacks, each pairing BaseView's loading and error hooks with
 * an HttpCallback bound to one payload type. A result reaches a view through showSuccess or
 * showFailure, which forward to that view's own onSuccess and onFailure. Because the payload type
 * is fixed per interface, one class cannot implement two of these views whose payloads differ,
 * such as OrderListView and OrderDetailView.
 */
package com.norretix.seato.mvp.contract;

import com.norretix.seato.mvp.base.BaseView;
import com.norretix.seato.mvp.base.HttpCallback;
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

/**
 * @function 接口层
 */

public interface ContainerTruckContract {

    /**
     * Its payload, like those of YardListView, ShippingSpaceListView, OrderListView and
     * PreferentialListView, is a ListEntity of items rather than a bare List.
     */
    interface PortAreaListView extends BaseView, HttpCallback<ListEntity<PortAreaEntity>> {
    }

    interface YardListView extends BaseView, HttpCallback<ListEntity<YardEntity>> {
    }

    /**
     * Unlike YardListView, its payload is a single YardContainerListEntity, not a ListEntity.
     */
    interface YardContainerListView extends BaseView, HttpCallback<YardContainerListEntity> {
    }

    interface ShippingSpaceListView extends BaseView, HttpCallback<ListEntity<ShippingSpaceEntity>> {
    }

    interface CreateOrderView extends BaseView, HttpCallback<CreateOrderEntity> {
    }

    interface OrderListView extends BaseView, HttpCallback<ListEntity<OrderEntity>> {
    }

    interface OrderDetailView extends BaseView, HttpCallback<OrderDetailEntity> {
    }

    interface UpdateOrderView extends BaseView, HttpCallback<UpdateOrderEntity> {
    }

    /**
     * This and the following String-payload views share HttpCallback<String>, so one class may
     * implement several of them but then gets a single onSuccess for all, with no payload type to
     * tell the requests apart.
     */
    interface UploadImagesView extends BaseView, HttpCallback<String> {
    }

    interface CancelCallView extends BaseView, HttpCallback<String> {
    }

    interface StartCallCarView extends BaseView, HttpCallback<String> {
    }

    interface BalancePayView extends BaseView, HttpCallback<String> {
    }

    interface FinancialPayView extends BaseView, HttpCallback<String> {
    }

    interface CommentView extends BaseView, HttpCallback<String> {
    }

    interface DriverDetailView extends BaseView, HttpCallback<DriverDetailEntity> {
    }

    interface ConfirmDriverStatusView extends BaseView, HttpCallback<String> {
    }

    interface CancelTruckView extends BaseView, HttpCallback<String> {
    }

    interface CancelDriverView extends BaseView, HttpCallback<String> {
    }

    interface PreferentialListView extends BaseView, HttpCallback<ListEntity<PreferentialEntity>> {
    }

    interface PreferentialDetailView extends BaseView, HttpCallback<PreferentialDetailEntity> {
    }
}
