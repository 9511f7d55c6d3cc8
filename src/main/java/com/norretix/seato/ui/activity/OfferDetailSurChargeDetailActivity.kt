/*
 * Shows a read-only list of per-container surcharge prices for one extra-price entry. start puts
 * the entry into the intent under "entity". The lazy mEntity reads it back, and the lazy mAdapter
 * builds its rows from that entry's price type and containers. initView then fills the header and
 * attaches the list.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.OfferDetailExtraPriceEntity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.OfferDetailSurChargeDetailAdapter
import com.norretix.seato.util.RecyclerViewUtil
import kotlinx.android.synthetic.main.activity_offer_detail_surcharge_detail.*

/**
 * 报价详情附加费详情
 */
class OfferDetailSurChargeDetailActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, entity: OfferDetailExtraPriceEntity) {
            activity.startActivity(Intent(activity, OfferDetailSurChargeDetailActivity::class.java)
                    .putExtra("entity", entity))
        }
    }

    // Lazy, so the intent is read on first use. The cast throws if the activity was launched
    // without a serializable "entity" extra, so it should be started through start.
    private val mEntity: OfferDetailExtraPriceEntity by lazy {
        intent.getSerializableExtra("entity") as OfferDetailExtraPriceEntity
    }

    private val mAdapter: OfferDetailSurChargeDetailAdapter by lazy {
        // The container map's values become a list in the map's iteration order, and that order
        // sets the row order.
        OfferDetailSurChargeDetailAdapter(context, mEntity.priceType, mEntity.containers.values.toList())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_offer_detail_surcharge_detail
    }

    override fun initView() {
        RecyclerViewUtil.initRecyclerView(mLvDisplay)
        // The header shows the English name followed by the other name in brackets, for example
        // "A(B)".
        mTvName.text = "${mEntity.nameEnglish}(${mEntity.name})"
        mLvDisplay.adapter = mAdapter
    }

    fun onBackClick(v: View) {
        finish()
    }

}
