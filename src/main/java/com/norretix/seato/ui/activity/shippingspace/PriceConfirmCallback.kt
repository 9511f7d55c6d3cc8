/*
 * Sends edits confirmed in the change-order dialog to the hosting detail activity, which submits
 * them with its order id through its change-order presenter.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity
import com.norretix.seato.ui.dialog.ShippingSpaceChangeOrderDialog

class PriceConfirmCallback(private val entity: DetailEntity, private val activity: ShippingSpaceOrderDetailActivity) : ShippingSpaceChangeOrderDialog.ChangeOrderListener {
    override fun onOrderChanged(containers: String, containerTotalPrice: String, extraTotalPrice: String, totalPrice: String, totalPriceRMB: String) {
        // The dialog's values pass through unchanged and in the same order.
        activity.getChangeOrderPresenter().submitContainers(activity.getOrderId(), containers, containerTotalPrice, extraTotalPrice, totalPrice, totalPriceRMB)
    }

}
