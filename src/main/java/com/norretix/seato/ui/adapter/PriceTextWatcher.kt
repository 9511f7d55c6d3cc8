/*
 * Tracks, on every keystroke, whether a row's price field differs from the container's price. A
 * differing number is stored in the adapter's priceOverrides under the container id, and the field
 * is drawn in orange with the changed background. Otherwise the entry is removed and normal
 * styling returns.
 */
package com.norretix.seato.ui.adapter

import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerSubTotalEntity

import kotlinx.android.synthetic.main.listitem_offer_subtotal.view.*

internal class PriceTextWatcher(private val item: DetailShippingContainerSubTotalEntity, private val itemView: View, private val adapter: OfferSubTotalAdapter, private val position: Int) : TextWatcher {
    override fun afterTextChanged(p0: Editable?) {
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // The text is read from the field itself rather than from the callback arguments.
        val priceText = itemView.mEtPrice.text.toString().trim()
        // The comparison is numeric, so "12.50" against a stored "12.5" is not an override; a
        // blank or partial (".") field or the original price drops the override and restores
        // normal styling.
        if (priceText.toDoubleOrNull().let { it != null && it != item.container.price.toDouble() }) {
            // The trimmed text is stored as typed, e.g. "13" for a price of "12.5"; the focus and
            // DONE handlers later set it to "13.00", which this watcher stores in turn.
            adapter.priceOverrides.put(item.container.id, priceText)
            itemView.mEtPrice.setTextColor(ContextCompat.getColor(adapter.adapterContext, R.color.orange))
            itemView.mEtPrice.setBackgroundResource(R.drawable.bg_offer_edittext_change)
        } else {
            adapter.priceOverrides.remove(item.container.id)
            itemView.mEtPrice.setTextColor(ContextCompat.getColor(adapter.adapterContext, R.color.color_666666))
            itemView.mEtPrice.setBackgroundResource(R.drawable.bg_offer_edittext_normal)
        }
    }
}
