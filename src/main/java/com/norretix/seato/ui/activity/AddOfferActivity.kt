/*
 * Two presenters drive the screen. DetailPresenter loads the shipping space from initView, and its
 * reply fills the header, the container pager and both price lists. AddOfferPresenter sends the
 * quote and closes the screen on success. The pager calls updateContainers, while adapter edits
 * and onActivityResult lead to recalculateSubTotal and recalculateSurCharge. Both of those refresh
 * the total, so containerRmb, surChargeDollar and surChargeRmb hold the last computed parts that
 * onSubmitClick sends.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingDetailView
import com.norretix.seato.mvp.contract.UserContract.AddOfferView
import com.norretix.seato.mvp.model.entity.AddOfferEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerSubTotalEntity
import com.norretix.seato.mvp.presenter.shipping.DetailPresenter
import com.norretix.seato.mvp.presenter.user.AddOfferPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.OfferSubTotalAdapter
import com.norretix.seato.ui.adapter.OfferSurChargeAdapter
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceOnlinePageAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_add_offer.*
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal

/**
 * Quotes a followed shipping space: containers are picked on the pager, container and surcharge
 * prices may be changed, and the quote goes to users-price/create. Amounts are summed in RMB and
 * sent in dollars at the shipping space's exchange rate, as the booking screen does.
 */
class AddOfferActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, relationId: String) {
            activity.startActivity(Intent(activity, AddOfferActivity::class.java).putExtra("id", relationId))
        }
    }

    /**
     * The relation id passed to start, used as the id of the detail to load.
     */
    private val mId by lazy { intent.getStringExtra("id") }

    /**
     * Null until the detail reply arrives. recalculateSubTotal and totalRmb use it with !!, so
     * they may only run after that reply.
     */
    private var detail: DetailEntity? = null
    /**
     * Chosen containers keyed by container id, as the pager groups them. An empty map means
     * nothing is chosen, which blocks submit and zeroes the surcharges.
     */
    private var containerMap: Map<String, List<DetailShippingContainerEntity>> = LinkedHashMap()
    private val subTotals = mutableListOf<DetailShippingContainerSubTotalEntity>()
    /**
     * Running sums set by the two recalculate methods and read by totalRmb and onSubmitClick.
     * containerRmb already includes dollar-priced boxes converted at the exchange rate.
     */
    private var containerRmb = .0
    private var surChargeDollar = .0
    private var surChargeRmb = .0

    /**
     * The adapter shares the subTotals list, so clearing and refilling it in updateContainers
     * changes what the adapter shows.
     */
    private val mSubTotalAdapter by lazy { OfferSubTotalAdapter(context, subTotals) }
    // Created on the first detail response, whose surcharges it lists.
    private val mSurChargeAdapter by lazy { OfferSurChargeAdapter(context, detail?.extraPrices?.toMutableList()) }

    private val mGetDetailPresenter by lazy { DetailPresenter() }
    private val mAddOfferPresenter by lazy { AddOfferPresenter() }

    /**
     * The presenters are attached during construction, so they are ready when initView calls
     * loadDetail. Both are detached in onDestroy.
     */
    init {
        mGetDetailPresenter.attachView(object : ShippingDetailView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@AddOfferActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<DetailEntity>) {
                detail = result.data
                detail?.apply {
                    mTvStart.text = info.startPortName
                    mTvEnd.text = info.endPortName
                    mTvDate.text = "${info.sailDate} ${info.sailWeek}"
                    mTvRate.text = "${getString(R.string.rmb_dollar_rate)}${info.exchangeRate}:1"
                    // Keeps every container page plus one alive, so pages are not rebuilt while
                    // swiping.
                    mVpDisplay.offscreenPageLimit = shippingContainers.size + 1
                    mVpDisplay.adapter = ShippingSpaceOnlinePageAdapter(context, mVpDisplay, shippingContainers)
                    // The list adapters are only set here, because the surcharge adapter is built
                    // from detail.extraPrices when it is first used.
                    mLvContainerSubTotalDisplay.adapter = mSubTotalAdapter
                    mLvSurChargeDisplay.adapter = mSurChargeAdapter
                }
            }

            override fun onFailure(result: HttpResultEntity<DetailEntity>) {
                ToastUtil.showToast(this@AddOfferActivity, result.msg)
            }
        })

        mAddOfferPresenter.attachView(object : AddOfferView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@AddOfferActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<AddOfferEntity>) {
                ToastUtil.showToast(this@AddOfferActivity, getString(R.string.submit_success))
                // The screen closes only on a success status. A rejected quote leaves all edits in
                // place.
                finish()
            }

            override fun onFailure(result: HttpResultEntity<AddOfferEntity>) {
                ToastUtil.showToast(this@AddOfferActivity, result.msg)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_add_offer

    override fun initView() {
        RecyclerViewUtil.initRecyclerView(mLvContainerSubTotalDisplay)
        RecyclerViewUtil.initRecyclerView(mLvSurChargeDisplay)
        mGetDetailPresenter.loadDetail(mId)
    }

    /**
     * Called by the pager with its chosen containers, grouped by container id.
     */
    fun updateContainers(entityMap: Map<String, List<DetailShippingContainerEntity>>) {
        containerMap = entityMap
        subTotals.clear()
        // Each group becomes one subtotal row, where it[0] stands for the group and the group size
        // is the count, so every group must be non-empty. Example: {A: [a1, a2], B: [b1]} gives
        // rows (a1, 2) and (b1, 1).
        entityMap.values.forEach { subTotals.add(DetailShippingContainerSubTotalEntity(it[0], it.size)) }
        mSubTotalAdapter.notifyDataSetChanged()
        recalculateSubTotal()
        // Surcharges are recomputed as well, since per-container surcharges depend on how many
        // boxes of each category are chosen.
        recalculateSurCharge()
    }

    /**
     * Container freight with the edited unit prices; dollar-priced boxes are converted to RMB.
     */
    fun recalculateSubTotal() {
        var rmb = .0
        var dollar = .0
        subTotals.forEach {
            // An edited price from the adapter, keyed by container id, replaces the listed one.
            // Either value is turned into a Double before it is multiplied by the box count.
            val price = (mSubTotalAdapter.priceOverrides[it.container.id] ?: it.container.price).toDouble() * it.count
            // priceType 1 is summed as RMB; any other value is summed as dollars.
            if (it.container.priceType == 1) rmb += price else dollar += price
        }
        // Example: 1000 RMB plus 200 dollars at rate 6.5 gives 1000 + 1300 = 2300 RMB.
        containerRmb = rmb + dollar * detail!!.info.exchangeRate
        mTvBoxDollarMoney.text = "${getString(R.string.dollar)} : $ ${money(dollar)}"
        mTvBoxConversionRMBMoney.text = "${getString(R.string.conversion_of_rmb)} : ¥ ${money(containerRmb)}"
        showTotal()
    }

    /**
     * Per-ticket surcharges count once, per-container ones once per chosen box of their category;
     * nothing is charged while no container is chosen.
     */
    fun recalculateSurCharge() {
        surChargeDollar = .0
        surChargeRmb = .0
        // Nothing is summed while no container is chosen, so the surcharge labels show zeros.
        if (containerMap.isNotEmpty()) detail?.extraPrices?.forEach { extra ->
            val sum = if (extra.type == 1) {
                (mSurChargeAdapter.priceOverrides[extra.id] ?: extra.price).toDouble()
            } else {
                // Per-container surcharges are looked up by each chosen group's category, and a
                // category without a price adds nothing. Edits from onActivityResult win, keyed by
                // surcharge id and then entry id. Example: a price of 50 for a group of 3 boxes
                // adds 150.
                containerMap.values.sumOf { boxes ->
                    val c = extra.containers[boxes[0].categoryId] ?: return@sumOf .0
                    (mSurChargeAdapter.containerOverrides[extra.id]?.get(c.id) ?: c.price).toDouble() * boxes.size
                }
            }
            // As with containers, priceType 1 means RMB and every other value means dollars.
            if (extra.priceType == 1) surChargeRmb += sum else surChargeDollar += sum
        }
        // Before the detail arrives, the sums are reset but the labels and the total are left as
        // they were.
        val rate = detail?.info?.exchangeRate ?: return
        mTvSurChargeDollarMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.dollar)} : $ ${money(surChargeDollar)}"
        // The converted label shows only the dollar part. RMB surcharges have their own label and
        // are added in totalRmb.
        mTvSurChargeConversionRMBMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.conversion_of_rmb)} : ¥ ${money(surChargeDollar * rate)}"
        mTvSurChargeRMBMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.rmb)} : ¥ ${money(surChargeRmb)}"
        showTotal()
    }

    /**
     * Example: containerRmb 2300 with surcharges of 100 dollars and 200 RMB at rate 6.5 gives 2300
     * + 650 + 200 = 3150.
     */
    private fun totalRmb() = containerRmb + surChargeDollar * detail!!.info.exchangeRate + surChargeRmb

    private fun showTotal() {
        mTvTotalMoney.text = money(totalRmb())
    }

    /**
     * Rounds half up to two decimal places, starting from the exact binary value of the double.
     */
    private fun money(value: Double) = BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

    /**
     * The surcharge detail screen (request 0) hands back one surcharge's edited container prices.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The extra "id" names the surcharge, and "change" maps the ids of its container entries
        // to edited prices. The map replaces any earlier edits for that surcharge.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            @Suppress("UNCHECKED_CAST")
            mSurChargeAdapter.containerOverrides[data.getStringExtra("id")!!] = data.getSerializableExtra("change") as MutableMap<String, String>
            mSurChargeAdapter.notifyDataSetChanged()
            recalculateSurCharge()
        }
    }

    fun onSubmitClick(v: View) {
        // Submit does nothing until the detail has loaded.
        val detail = detail ?: return
        if (containerMap.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.lbl_choose_containers_to_go_on))
            return
        }
        val rate = detail.info.exchangeRate
        val containers = JSONArray()
        // One entry per chosen group, carrying its count and the edited or listed unit price.
        subTotals.forEach {
            containers.put(JSONObject().put("shipping_container_id", it.container.id).put("category_id", it.container.categoryId)
                    .put("num", it.count).put("new_price", mSubTotalAdapter.priceOverrides[it.container.id] ?: it.container.price))
        }
        val extras = JSONArray()
        // Every surcharge is sent, edited or not, along with its container overrides or an empty
        // object.
        detail.extraPrices.forEach {
            extras.put(JSONObject().put("company_ship_price_id", it.id).put("new_price", mSurChargeAdapter.priceOverrides[it.id] ?: it.price)
                    .put("containers", JSONObject(mSurChargeAdapter.containerOverrides[it.id] ?: emptyMap<String, String>())))
        }
        val total = totalRmb()
        // The amounts are sent in dollars by dividing by the rate, and the last argument is the
        // RMB total. Example: a total of 3150 at rate 6.5 sends 484.62 and 3150.00.
        mAddOfferPresenter.addOffer(detail.info.id, rate, containers.toString(), extras.toString(), money(containerRmb / rate),
                money(surChargeDollar + surChargeRmb / rate), money(total / rate), money(total))
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attach in init, so the presenters stop calling into this screen.
        mGetDetailPresenter.detachView()
        mAddOfferPresenter.detachView()
    }
}
