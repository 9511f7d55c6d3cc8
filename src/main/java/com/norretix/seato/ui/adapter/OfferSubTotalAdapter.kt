/*
 * Binds each container row of an offer's subtotal list: a name, a count, an editable unit price
 * and its line subtotal. Each bind attaches a PriceTextWatcher, a FocusChangeHandler and an
 * EditorActionHandler to the price field. The watcher writes edits into priceOverrides, and the
 * handlers rebind the whole list so that every row redisplays from that map.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerSubTotalEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter

import kotlinx.android.synthetic.main.listitem_offer_subtotal.view.*

import java.math.BigDecimal
import java.math.RoundingMode

class OfferSubTotalAdapter(context: Context, list: List<DetailShippingContainerSubTotalEntity>?) : BaseAdapter<DetailShippingContainerSubTotalEntity>(context, list) {

    // Prices edited by the user, keyed by container id
    val priceOverrides = mutableMapOf<String, String>()

    // Lets the item listeners reach the adapter's context
    internal val adapterContext
        get() = mContext

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val item = getItem(position)
        if (item != null) {
            itemView.mTvType.text = item.container.name
            itemView.mTvNumber.text = "×${item.count}"
            // An override, when present, takes precedence over the container's own price.
            val displayPriceStr = if (priceOverrides.containsKey(item.container.id)) priceOverrides[item.container.id]!! else item.container.price
            // A recycled row still carries the watcher of the item it showed before.
            (itemView.mEtPrice.tag as? TextWatcher)?.let { itemView.mEtPrice.removeTextChangedListener(it) }
            // The new watcher is added only after this setText, so binding itself does not record
            // an override.
            itemView.mEtPrice.setText(BigDecimal(displayPriceStr.toDouble()).setScale(2, RoundingMode.HALF_UP).toString())
            // The subtotal is unit price times count, e.g. "12.5" × 3 gives "37.50".
            itemView.mTvSubTotal.text = BigDecimal(displayPriceStr.toDouble() * item.count).setScale(2, RoundingMode.HALF_UP).toString()
            // The watcher is kept in the tag so the next bind of this view can remove it.
            itemView.mEtPrice.tag = PriceTextWatcher(item, itemView, this, position).also { itemView.mEtPrice.addTextChangedListener(it) }
            itemView.mEtPrice.onFocusChangeListener = FocusChangeHandler(item, itemView, this, position)
            itemView.mEtPrice.setOnEditorActionListener(EditorActionHandler(item, itemView, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.listitem_offer_subtotal, parent, false)
        return BaseAdapter.ItemViewHolder(view)
    }
}
