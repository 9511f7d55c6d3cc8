/*
 * Ties one order to a view's click; the resign presenter is fetched from the activity on every
 * click, so the listener stores only the entity and activity.
 */
package com.norretix.seato.ui.activity.shippingspace

import android.view.View

import com.norretix.seato.mvp.model.entity.shippingspace.OrderDetailEntity

class ResignClickListener(private val entity: OrderDetailEntity, private val activity: ShippingSpaceOrderDetailActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // Each click calls resignOrder with the orderId of the entity given at construction.
        activity.getResignPresenter().resignOrder(entity.orderId)
    }
}
