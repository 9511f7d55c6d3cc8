/*
 * Shows the per-container surcharges for one extra-price entry together with a map of edits, and
 * returns those edits to the caller. start launches the activity for a result and passes the entry
 * and the current change map. The lazy mChange and mEntity read them back, and both are handed to
 * the adapter. onUpdateClick sends back the entry id and the adapter's change map. onBackClick
 * closes the screen without setting a result.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.DetailExtraPriceEntity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.OfferSurChargeDetailAdapter
import com.norretix.seato.util.RecyclerViewUtil
import kotlinx.android.synthetic.main.activity_offer_surcharge_detail.*
import java.io.Serializable

/**
 * 报价附加费详情
 */
class OfferSurChargeDetailActivity : BaseActivity() {

    companion object {
        /**
         * The cast to Serializable throws ClassCastException if the map passed in does not
         * implement Serializable.
         */
        fun start(activity: AppCompatActivity, entity: DetailExtraPriceEntity, change: Map<String, String>,
                  requestCode: Int) {
            activity.startActivityForResult(Intent(activity, OfferSurChargeDetailActivity::class.java)
                    .putExtra("entity", entity)
                    .putExtra("change", change as Serializable), requestCode)
        }
    }

    private val mEntity: DetailExtraPriceEntity by lazy {
        intent.getSerializableExtra("entity") as DetailExtraPriceEntity
    }

    private val mChange: MutableMap<String, String> by lazy {
        // Unchecked cast. The map is typed as mutable before it is handed to the adapter.
        intent.getSerializableExtra("change") as MutableMap<String, String>
    }

    private val mAdapter: OfferSurChargeDetailAdapter by lazy {
        OfferSurChargeDetailAdapter(context, mEntity.priceType, mChange, mEntity.containers.values.toList())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_offer_surcharge_detail
    }

    override fun initView() {
        RecyclerViewUtil.initRecyclerView(mLvDisplay)
        mTvName.text = "${mEntity.nameEnglish}(${mEntity.name})"
        mLvDisplay.adapter = mAdapter
    }

    /**
     * Because no result is set here, the caller receives RESULT_CANCELED and no data.
     */
    fun onBackClick(v: View) {
        finish()
    }

    fun onUpdateClick(v: View) {
        // The result reuses the "change" key that start uses, so the caller can pass the returned
        // map back in on the next launch.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra("id", mEntity.id)
                .putExtra("change", mAdapter.change as Serializable))

        // Calls finish after setResult so the caller receives RESULT_OK together with the id and
        // the change map.
        finish()
    }

}
