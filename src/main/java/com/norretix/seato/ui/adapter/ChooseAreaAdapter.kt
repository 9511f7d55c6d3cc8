/*
 * Lists areas at one level of a province, city, district and street drill-down; which level it is
 * depends on which mode flag is true. The flags are tested in that order, so the first true one
 * decides. Province and city taps open a further ChooseAreaActivity carrying the choices made so
 * far plus showStreet and level. A district tap either opens the street level or ends the chain,
 * and a street tap always ends it, setting RESULT_OK with the chosen areas as extras.
 */
package com.norretix.seato.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.AreaEntity
import com.norretix.seato.ui.activity.ChooseAreaActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_choose_area.view.*

/**
 * 选择区域adapter
 */
class ChooseAreaAdapter(context: Context, private var isProvinceMode: Boolean, private var isCityMode: Boolean, private var isDistrictMode: Boolean, private var isStreetMode: Boolean, private var province: AreaEntity?, private var city: AreaEntity?, private var district: AreaEntity?, private var showStreet: Boolean, private var level: Int, list: List<AreaEntity>?) : BaseAdapter<AreaEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_choose_area, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        getItem(position)?.run item@{
            itemView.run {
                mTvName.text = name
                // The arrow marks rows that lead deeper. It is hidden at street level, hidden for
                // a district whose isOpenStreet is 0, and hidden everywhere when showStreet is
                // false; for example, a district with isOpenStreet 1 and showStreet true shows it.
                mIvArrow.visibility = if (!isStreetMode && (!isDistrictMode || isOpenStreet != 0) && showStreet) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                setOnClickListener {
                    if (isProvinceMode) {
                        // At province level only the tapped province is passed on; city and
                        // district are not yet chosen.
                        ChooseAreaActivity.start(mContext as AppCompatActivity, this@item, 0, showStreet, level)
                    } else if (isCityMode) {
                        ChooseAreaActivity.start(mContext as AppCompatActivity, province, this@item, 0, showStreet, level)
                    } else if (isDistrictMode) {
                        // The street level opens only when isOpenStreet is exactly 1 and
                        // showStreet is true; otherwise the district itself is the final answer.
                        if (isOpenStreet == 1&&showStreet) {
                            ChooseAreaActivity.start(mContext as AppCompatActivity, province, city, this@item, 0, showStreet, level)
                        } else {
                            (mContext as ChooseAreaActivity).run {
                                // mContext must be a ChooseAreaActivity
                                // or the cast throws.
                                setResult(Activity.RESULT_OK, Intent().putExtra("province", province).putExtra("city", city).putExtra("dist", this@item))
                                finish()
                            }
                        }
                    } else if (isStreetMode) {
                        (mContext as ChooseAreaActivity).run {
                            // Returns all four levels: province, city and district come from the
                            // constructor and the tapped street goes under "street".
                            setResult(Activity.RESULT_OK, Intent().putExtra("province", province).putExtra("city", city).putExtra("dist",district).putExtra("street", this@item))
                            finish()
                        }
                    }
                }
            }
        }
    }
}
