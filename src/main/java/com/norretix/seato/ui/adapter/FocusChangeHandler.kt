/*
 * Applies the same price clean-up as the DONE key when a row's price field loses focus, then
 * rebinds the list and has the activity recalculate its subtotal.
 */
package com.norretix.seato.ui.adapter

import android.view.View

import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerSubTotalEntity
import com.norretix.seato.ui.activity.AddOfferActivity

import kotlinx.android.synthetic.main.listitem_offer_subtotal.view.*

import java.math.BigDecimal
import java.math.RoundingMode

internal class FocusChangeHandler(private val item: DetailShippingContainerSubTotalEntity,
                                 private val itemView: View,
                                 private val adapter: OfferSubTotalAdapter,
                                 private val position: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // On losing focus, a blank or partial field falls back to the container price; other
        // text is rounded half-up to two places.
        if (!hasFocus) {
            val priceText = itemView.mEtPrice.text.toString().trim()
            if (priceText.toDoubleOrNull() == null) {
                // Text that does not parse as a number, such as "" or ".", is replaced with the
                // container price, e.g. "12.5" is shown as "12.50".
                itemView.mEtPrice.setText(BigDecimal(item.container.price).setScale(2, RoundingMode.HALF_UP).toString())
            } else {
                itemView.mEtPrice.setText(BigDecimal(priceText).setScale(2, RoundingMode.HALF_UP).toString())
            }
            adapter.notifyDataSetChanged()
            (adapter.adapterContext as AddOfferActivity).recalculateSubTotal()
        }
    }
}
