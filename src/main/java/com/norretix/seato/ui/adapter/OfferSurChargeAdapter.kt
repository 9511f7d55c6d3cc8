/*
 * Shows an offer's surcharges in a RecyclerView and keeps the user's edits in two maps keyed by
 * entity id, without changing the entities. Rows with type 1 are edited in place through an
 * EditText. Other rows show their first container's price, and a click on a type 2 row opens
 * OfferSurChargeDetailActivity with that row's inner map from containerOverrides. Each bind reads
 * the maps, so rebuilt or recycled rows show edited values. When the field loses focus or Done is
 * pressed, the adapter reformats the value, refreshes the list and asks the host to recalculate,
 * so mContext must be an AddOfferActivity.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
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
import com.norretix.seato.mvp.model.entity.shippingspace.DetailExtraPriceEntity
import com.norretix.seato.ui.activity.AddOfferActivity
import com.norretix.seato.ui.activity.OfferSurChargeDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_offer_surcharge.view.*
import java.math.BigDecimal

/**
 * 附加费
 */
class OfferSurChargeAdapter(context: Context, list: MutableList<DetailExtraPriceEntity>?) : BaseAdapter<DetailExtraPriceEntity>(context, list) {
    //修改的价格数据 detailId->price
    val priceOverrides = mutableMapOf<String, String>()

    //修改的箱型数据 detailId->containerId->price
    val containerOverrides = mutableMapOf<String, MutableMap<String, String>>()


    /**
     * The row is inflated without attaching it, because RecyclerView adds the returned holder's
     * view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.listitem_offer_surcharge, parent, false)

        return ItemViewHolder(view)
    }

    /**
     * Every bind replaces the watcher and the focus, editor and click listeners, so each of them
     * points at the entity now in this row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        // If getItem returns null, the run block is skipped and the row keeps whatever its views
        // showed before.
        val entity = getItem(position)
        entity?.run {
            //设置标题
            itemView.mTvName.text = nameEnglish
            //币种
            itemView.mTvCurrency.text = if (priceType == 1) "RMB" else "USD"

            // A recycled row still carries the watcher of the entity it showed before.
            (itemView.mEtPrice.tag as? TextWatcher)?.let { itemView.mEtPrice.removeTextChangedListener(it) }
            // Any type other than 1 takes the container branch, but only type 2 makes a click do
            // anything.
            if (type == 1) { //按票
                //显示输入框，隐藏显示框
                itemView.mEtPrice.visibility = View.VISIBLE
                itemView.mTvPrice.visibility = View.GONE
                //设置输入框
                val newPrice = if (priceOverrides.containsKey(id)) {
                    // An override is kept as the trimmed text that was typed, so it may have any
                    // number of decimals until it is reformatted here.
                    priceOverrides[id]!!
                } else {
                    price
                }
                // The previous watcher was removed above and the new one is added later, so this
                // setText does not trigger change tracking. For example, "12.345" is shown as
                // "12.35".
                itemView.mEtPrice.setText(BigDecimal(newPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString())
            } else {//按柜型
                itemView.mEtPrice.visibility = View.GONE
                itemView.mTvPrice.visibility = View.VISIBLE

                // Only the first entry the containers map yields is shown, so the map needs at
                // least one entry.
                val container = containers.entries.toList()[0].value
                if (containerOverrides.containsKey(id) && containerOverrides[id]!!.containsKey(container.id)) {
                    // An edited container price is shown in orange, in the form "name/price" with
                    // two decimals.
                    itemView.mTvPrice.text = container.name + "/" + BigDecimal(containerOverrides[id]!![container.id]!!).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    itemView.mTvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.orange))
                } else {
                    itemView.mTvPrice.text = container.name + "/" + BigDecimal(container.price).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    // With no override for this container, the entity's own price is shown in
                    // grey.
                    itemView.mTvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                }

            }

            //每票、每箱文字显示
            itemView.mTvUnit.text = if (type == 1) "票" else "箱"

            //箭头显示
            itemView.mIvArrow.visibility = (if (type == 1) View.INVISIBLE else View.VISIBLE)

            //底部线显示不显示
            itemView.mVLine.visibility = if (position != itemCount - 1) View.VISIBLE else View.GONE

            //监听输入框变化
            itemView.mEtPrice.tag = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // The code reads the field's current text instead of the s argument. Its result
                // decides both whether the override is stored and how the field is styled.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val editText = itemView.mEtPrice
                    val price = editText.text.toString().trim()

                    // Compared as numbers, so "100" and "100.00" both count as the original price
                    // and drop the override instead of storing it, as does a partial entry like ".".
                    if (price.toDoubleOrNull().let { it != null && it != this@run.price.toDouble() }) {//设置了价格
                        // The raw text is stored here, so typing "12.5" over an original price of
                        // 10 records "12.5", which is reformatted later on focus loss or Done.
                        priceOverrides[this@run.id] = price
                        itemView.mEtPrice.setTextColor(ContextCompat.getColor(mContext, R.color.orange))
                        itemView.mEtPrice.setBackgroundResource(R.drawable.bg_offer_edittext_change)
                    } else {
                        // Any text that matches the original price or does not parse removes the
                        // entry, so the map only holds real changes.
                        priceOverrides.remove(id)
                        itemView.mEtPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                        itemView.mEtPrice.setBackgroundResource(R.drawable.bg_offer_edittext_normal)
                    }

                }

            }.also { itemView.mEtPrice.addTextChangedListener(it) }
            //监听输入框焦点变化
            itemView.mEtPrice.onFocusChangeListener = object : View.OnFocusChangeListener {
                // Formatting is done only when focus leaves the field, so partial input such as
                // "1." is allowed while typing.
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (!hasFocus) {//失去焦点
                        val editText = itemView.mEtPrice
                        val price = editText.text.toString().trim()
                        if (price.toDoubleOrNull() == null) {
                            // A blank or partial field falls back to the entity price; this setText fires
                            // onTextChanged again, which clears the override and restores the
                            // normal style.
                            itemView.mEtPrice.setText(BigDecimal(this@run.price).setScale(2, BigDecimal.ROUND_HALF_UP).toString())
                        } else {
                            // This setText fires onTextChanged, which stores the formatted value:
                            // "7.1" becomes "7.10", and the override is then set or cleared by the
                            // numeric comparison.
                            itemView.mEtPrice.setText(BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString())
                        }
                        //刷新数据
                        notifyDataSetChanged()

                        //重新计算附加费数据
                        (mContext as AddOfferActivity).recalculateSurCharge()

                    }
                }

            }

            //监听数据输入完成
            itemView.mEtPrice.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // Pressing Done applies the same normalize, refresh and recalculate steps as
                // losing focus.
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {//完成
                        val editText = itemView.mEtPrice
                        val price = editText.text.toString().trim()
                        if (price.toDoubleOrNull() == null) {
                            itemView.mEtPrice.setText(BigDecimal(this@run.price).setScale(2, BigDecimal.ROUND_HALF_UP).toString())
                        } else {
                            itemView.mEtPrice.setText(BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString())
                        }
                        //刷新数据
                        notifyDataSetChanged()

                        //重新计算附加费数据
                        (mContext as AddOfferActivity).recalculateSurCharge()
                    }
                    // Returning false leaves the action unconsumed, so the TextView still runs its
                    // default handling for it.
                    return false
                }

            })

            //item点击事件
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Per-ticket rows ignore clicks and are edited only through their EditText.
                    if (this@run.type == 2) {//按柜型
                        if (!containerOverrides.containsKey(id)) {
                            // An empty inner map is created first so the start call always gets a
                            // non-null map that is stored in containerOverrides.
                            containerOverrides[this@run.id] = mutableMapOf()
                        }
                        // The map held in containerOverrides is passed in, not a copy.
                        OfferSurChargeDetailActivity.start(
                                mContext as AppCompatActivity,
                                this@run,
                                containerOverrides[id]!!,
                                0
                        )
                    }
                }

            })

        }
    }


}
