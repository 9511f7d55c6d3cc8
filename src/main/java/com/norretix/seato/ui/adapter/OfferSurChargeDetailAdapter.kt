/*
 * Shows an editable price row for each surcharge entry and records the user's edits in the
 * caller's change map, keyed by item id. Each bind shows the map's value when the id is present
 * and the item's own price otherwise. It then attaches a text watcher, a focus listener and an
 * editor-action listener to the price field. The watcher writes or removes the map entry and
 * recolors the field as the user types. Losing focus or pressing Done rewrites the text in
 * two-place form and redraws the whole list, and the caller reads the map back afterwards.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.DetailExtraPriceContainerEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_offer_surcharge_detail.view.*
import java.math.BigDecimal

/**
 * currency only picks the symbol shown. change is shared with the caller, which sees each accepted
 * edit as a price string, without its symbol, under the item's id.
 */
class OfferSurChargeDetailAdapter(context: Context, private val currency: Int,
                                  val change:MutableMap<String,String>,list: List<DetailExtraPriceContainerEntity>) : BaseAdapter<DetailExtraPriceContainerEntity>(context,list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position)
        if(null!=item){
            itemView.mTvName.text = item.name
            // An edited price wins over the item's own, so a rebind after notifyDataSetChanged
            // shows what the user entered rather than the original.
            val price = if(change.containsKey(item.id)){
                change[item.id]!!
            }else{
                item.price
            }
            // Currency 1 gets "¥" and any other value gets "$". Prices are rounded half up to two
            // places, so "12.345" shows as "¥12.35".
            // A recycled row still carries the watcher of the item it showed before.
            (itemView.mEtPrice.tag as? TextWatcher)?.let { itemView.mEtPrice.removeTextChangedListener(it) }
            // This setText runs after the old watcher is removed and before the new one is
            // attached, so showing a price on bind never writes to the map.
            itemView.mEtPrice.setText("${if(currency==1) "¥" else "$"}${BigDecimal(price).setScale(2,BigDecimal.ROUND_HALF_UP)}")
            // Orange text and the changed background mark rows whose id is in the map; every other
            // row gets the normal look, which also resets recycled views.
            if(change.containsKey(item.id)){
                itemView.mEtPrice.setTextColor(ContextCompat.getColor(mContext,R.color.orange))
                itemView.mEtPrice.setBackgroundResource(R.drawable.bg_offer_edittext_change)
            }else{
                itemView.mEtPrice.setTextColor(ContextCompat.getColor(mContext,R.color.color_666666))
                itemView.mEtPrice.setBackgroundResource(R.drawable.bg_offer_edittext_normal)
            }
            // Only the last row hides its divider line.
            itemView.mVLine.visibility = if(position==itemCount-1) View.GONE else View.VISIBLE
            // The watcher is kept in the view's tag so the next bind of this view can find it and
            // remove it before attaching its own.
            itemView.mEtPrice.tag = object :TextWatcher{

                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // It reads the field instead of the callback arguments and strips both
                    // symbols, so "¥12.5" is compared as 12.5.
                    val newPrice =  itemView.mEtPrice.text.toString()
                            .trim().replace("$","").replace("¥","")
                    // The comparison is numeric, so typing "12.50" over a price of "12.5" removes
                    // the entry. Clearing the field, or leaving a partial entry like ".", also
                    // removes it, which falls back to the item's own price.
                    if(newPrice.toDoubleOrNull().let { it != null && it != item.price.toDouble() }){
                        change[item.id] = newPrice
                        itemView.mEtPrice.setTextColor(ContextCompat.getColor(mContext,R.color.orange))
                        itemView.mEtPrice.setBackgroundResource(R.drawable.bg_offer_edittext_change)
                    }else{
                        change.remove(item.id)
                        itemView.mEtPrice.setTextColor(ContextCompat.getColor(mContext,R.color.color_666666))
                        itemView.mEtPrice.setBackgroundResource(R.drawable.bg_offer_edittext_normal)
                    }
                }
            }.also { itemView.mEtPrice.addTextChangedListener(it) }
            // On losing focus, a blank or partial field gets the original price back and any other
            // value is put in two-place form. That setText fires the watcher again, so the map ends up
            // holding the formatted string.
            itemView.mEtPrice.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
                if(!b){
                    val priceText = itemView.mEtPrice.text.toString()
                            .trim().replace("$","").replace("¥","")
                    if(priceText.toDoubleOrNull() == null){
                        itemView.mEtPrice.setText("${if(currency==1) "¥" else "$"}${BigDecimal(item.price).setScale(2,BigDecimal.ROUND_HALF_UP)}")
                    }else{
                        itemView.mEtPrice.setText("${if(currency==1) "¥" else "$"}${BigDecimal(priceText).setScale(2,BigDecimal.ROUND_HALF_UP)}")
                    }
                    // Rebinding every row redraws each field from the map and the item prices, so
                    // colors match the stored state.
                    notifyDataSetChanged()
                }
            }
            itemView.mEtPrice.setOnEditorActionListener(object :TextView.OnEditorActionListener{
                override fun onEditorAction(view: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                    // Other actions leave the text alone, and Done performs the same rewrite as
                    // losing focus.
                    if(i==EditorInfo.IME_ACTION_DONE){
                        val priceText = itemView.mEtPrice.text.toString()
                                .trim().replace("$","").replace("¥","")
                        if(priceText.toDoubleOrNull() == null){
                            itemView.mEtPrice.setText("${if(currency==1) "¥" else "$"}${BigDecimal(item.price).setScale(2,BigDecimal.ROUND_HALF_UP)}")
                        }else{
                            itemView.mEtPrice.setText("${if(currency==1) "¥" else "$"}${BigDecimal(priceText).setScale(2,BigDecimal.ROUND_HALF_UP)}")
                        }
                        notifyDataSetChanged()
                    }
                    // Returning false leaves the action unconsumed, so the default Done handling
                    // still runs after the rewrite.
                    return false
                }

            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated with the parent for layout params but not attached, since the
        // RecyclerView adds it itself.
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_offer_surcharge_detail,parent,false))
    }
}
