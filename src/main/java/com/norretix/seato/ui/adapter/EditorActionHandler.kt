/*
 * Handles the keyboard's DONE action on a row's price field: it normalises the entered text to two
 * decimals or restores the container price, then refreshes the list and asks the activity to
 * recalculate the subtotal.
 */
package com.norretix.seato.ui.adapter

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerSubTotalEntity
import com.norretix.seato.ui.activity.AddOfferActivity

import kotlinx.android.synthetic.main.listitem_offer_subtotal.view.*

import java.math.BigDecimal
import java.math.RoundingMode

internal class EditorActionHandler(private val item: DetailShippingContainerSubTotalEntity,
                                  private val itemView: View,
                                  private val adapter: OfferSubTotalAdapter,
                                  private val position: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The DONE key gets the same treatment as losing focus: blank or partial text restores
        // the container price, other text is rounded half-up to two places.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val priceText = itemView.mEtPrice.text.toString().trim()
            if (priceText.toDoubleOrNull() == null) {
                itemView.mEtPrice.setText(BigDecimal(item.container.price).setScale(2, RoundingMode.HALF_UP).toString())
            } else {
                // Rounding from the string keeps the digits as typed, so "12.345" becomes "12.35";
                // this setText also fires the row's PriceTextWatcher, which records or drops the
                // override.
                itemView.mEtPrice.setText(BigDecimal(priceText).setScale(2, RoundingMode.HALF_UP).toString())
            }
            // Rebinding only after setText lets every row read the updated overrides.
            adapter.notifyDataSetChanged()
            (adapter.adapterContext as AddOfferActivity).recalculateSubTotal()
        }
        return false
    }
}
