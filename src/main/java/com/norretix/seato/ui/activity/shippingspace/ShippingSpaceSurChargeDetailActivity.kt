/*
 * Shows one surcharge item's name and its per-container prices in a list, reading the item from
 * the intent extra that start puts there.
 */
package com.norretix.seato.ui.activity.shippingspace

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.DetailExtraPriceEntity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceSurChargeDetailAdapter
import com.norretix.seato.util.RecyclerViewUtil

import kotlinx.android.synthetic.main.activity_shipping_space_surcharge_detail.*

class ShippingSpaceSurChargeDetailActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, entity: DetailExtraPriceEntity) {
            activity.startActivity(Intent(activity, ShippingSpaceSurChargeDetailActivity::class.java)
                    .putExtra("entity", entity))
        }
    }

    // Reads the same "entity" key that start writes, and launching without it fails the cast on
    // first access.
    private val mEntity: DetailExtraPriceEntity by lazy { intent.getSerializableExtra("entity") as DetailExtraPriceEntity }

    // Rows follow the iteration order of the containers map, and all rows share the entity's price
    // type.
    private val mAdapter: ShippingSpaceSurChargeDetailAdapter by lazy { ShippingSpaceSurChargeDetailAdapter(context, mEntity.priceType, mEntity.containers.values.toList()) }

    override fun getLayoutId(): Int = R.layout.activity_shipping_space_surcharge_detail

    override fun initView() {
        RecyclerViewUtil.initRecyclerView(mLvDisplay)
        // Shows the English name followed by the other name in parentheses.
        mTvName.text = mEntity.nameEnglish + "(" + mEntity.name + ")"
        mLvDisplay.adapter = mAdapter
    }

    fun onBackClick(v: View) {
        finish()
    }

}
