/*
 * Shows one offer's price breakdown together with the sailing it belongs to. The screen is started
 * with an offer id, and initView asks the offer presenter to load it. The offer callback fills
 * both price lists and the dollar and RMB amounts, then uses the offer's shippingId to ask the
 * second presenter for the sailing, whose callback reveals the scrollable content and fills in the
 * route fields. Both presenters are attached in init and detached in onDestroy, and they share one
 * loadingDialog and the same toast for errors.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingDetailView
import com.norretix.seato.mvp.contract.UserContract.OfferDetailView
import com.norretix.seato.mvp.presenter.shipping.DetailPresenter
import com.norretix.seato.mvp.presenter.user.GetOfferDetailPresenter
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.OfferDetailEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.OfferDetailSubTotalAdapter
import com.norretix.seato.ui.adapter.OfferDetailSurChargeAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil

import kotlinx.android.synthetic.main.activity_offer_detail.*

import java.math.BigDecimal

class OfferDetailActivity : BaseActivity(){

    /**
     * Stores the id under the "id" key, which is the key mId reads back.
     */
    companion object Launcher {
        fun start(activity: AppCompatActivity, id: String) {
            activity.startActivity(Intent(activity, OfferDetailActivity::class.java).putExtra("id", id))
        }
    }

    /**
     * Lazy, so the extra is read on first use in initView, once the launching intent is available.
     */
    private val mId by lazy { intent.getStringExtra("id") }

    //报价详情
    private var offerDetail: OfferDetailEntity? = null
    private val mGetOfferDetailPresenter by lazy { GetOfferDetailPresenter() }

    //船期详情
    private var shippingDetail : DetailEntity? = null
    private val mGetDetailPresenter by lazy { DetailPresenter() }

    override fun getLayoutId(): Int = R.layout.activity_offer_detail

    /**
     * Runs at construction, before onCreate; the callbacks only touch views later, when a
     * presenter invokes them.
     */
    init {
        mGetOfferDetailPresenter.attachView(object : OfferDetailView{
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@OfferDetailActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<OfferDetailEntity>) {
                // If data is null, nothing below runs, so no prices are shown and the sailing is
                // never requested.
                offerDetail = result.data

                // The sailing is requested only from here, because its id comes from the loaded
                // offer.
                if (offerDetail != null){
                    // The local copy allows non-null access, since the mutable property itself
                    // cannot be smart-cast.
                    val offerDetail = offerDetail!!
                    //加载船期详情
                    mGetDetailPresenter.loadDetail(offerDetail.shippingId)

                    //报价
                    mLvContainerSubTotalDisplay.adapter =
                            OfferDetailSubTotalAdapter(context, offerDetail.containerPriceInfo.values.toList())

                    //附加费
                    mLvSurChargeDisplay.adapter =
                            OfferDetailSurChargeAdapter(context, offerDetail.extraPriceInfo.values.toList())

                    // The rate is shown as "<rate>:1", meaning that many RMB per dollar.
                    mTvRate.text = "${getString(R.string.rmb_dollar_rate)}${offerDetail.exchangeRate}:1"
                    // Amounts are rounded half-up to two places for display; for example 1500.125
                    // shows as 1500.13.
                    mTvBoxDollarMoney.text = "${getString(R.string.dollar)} : $ ${BigDecimal(offerDetail.containerPrice).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                    // The RMB figure is containerPrice times exchangeRate, rounded once after
                    // multiplying; for example 100 × 6.85 gives 685.00.
                    mTvBoxConversionRMBMoney.text = "${getString(R.string.conversion_of_rmb)} : ¥ ${BigDecimal(offerDetail.containerPrice).multiply(BigDecimal.valueOf(offerDetail.exchangeRate)).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                    // Surcharge lines use the same dollar and converted-RMB formulas, applied to
                    // extraPrice.
                    mTvSurChargeDollarMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.dollar)} : $ ${BigDecimal(offerDetail.extraPrice).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                    mTvSurChargeConversionRMBMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.conversion_of_rmb)} : ¥ ${BigDecimal(offerDetail.extraPrice).multiply(BigDecimal.valueOf(offerDetail.exchangeRate)).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                    // The total comes straight from totalPriceRMB rather than being summed from
                    // the two RMB figures above.
                    mTvTotalMoney.text = "${BigDecimal(offerDetail.totalPriceRMB).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                }

            }

            override fun onFailure(result: HttpResultEntity<OfferDetailEntity>) {
                ToastUtil.showToast(this@OfferDetailActivity, result.msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

        })

        mGetDetailPresenter.attachView(object : ShippingDetailView {
            override fun onSuccess(result: HttpResultEntity<DetailEntity>) {
                shippingDetail = result.data
                // If data is null, the scroll layout keeps whatever visibility it had before.
                shippingDetail?.let {
                    mLayoutScroll.visibility = View.VISIBLE

                    Glide.with(activity).load(it.info.image).into(mIvImage)
                    mTvStart.text = it.info.startPortName
                    mTvEnd.text = it.info.endPortName
                    mTvDate.text = "${it.info.sailDate} ${it.info.sailWeek}"
                    mTvShipsName.text = it.info.shipName
                    mTvVoyageNumber.text = it.info.voyageNumber

                    // Mirrors the seven field checks below, so the "more" section appears only if
                    // at least one row would show. The transfer port counts only when isTransfer
                    // is 1.
                    if (it.info.startWharf.isNotEmpty() || it.info.endWharf.isNotEmpty()
                            || it.info.customsAt.isNotEmpty() || it.info.portAt.isNotEmpty()
                            || (it.info.isTransfer == 1 && it.info.transferPort.isNotEmpty())
                            || it.info.voyage.isNotEmpty() || it.info.remark.isNotEmpty()){
                        // Rows are only switched to visible here; each row is shown only if its
                        // own field is non-empty.
                        mLayoutMore.visibility = View.VISIBLE

                        //装货码头
                        if (it.info.startWharf.isNotEmpty()){
                            mLayoutLoadingDock.visibility = View.VISIBLE
                            mTvLoadingDock.text = it.info.startWharf
                        }

                        //卸货码头
                        if (it.info.endWharf.isNotEmpty()){
                            mLayoutUnloadingDock.visibility = View.VISIBLE
                            mTvUnloadingDock.text = it.info.endWharf
                        }

                        if (it.info.customsAt.isNotEmpty()){
                            mLayoutInterceptionTime.visibility = View.VISIBLE
                            mTvInterceptionTime.text = it.info.customsAt
                        }

                        if (it.info.portAt.isNotEmpty()){
                            mLayoutPortInterceptionTime.visibility = View.VISIBLE
                            mTvPortInterceptionTime.text = it.info.portAt
                        }

                        //中转港
                        if (it.info.isTransfer == 1 && it.info.transferPort.isNotEmpty()){
                            mLayoutTransitPort.visibility = View.VISIBLE
                            mTvTransitPort.text = it.info.transferPort
                        }

                        //航程
                        if (it.info.voyage.isNotEmpty()){
                            mLayoutVoyage.visibility = View.VISIBLE
                            // The voyage length is followed by the localized "day" string.
                            mTvVoyage.text = "${it.info.voyage}${getString(R.string.day)}"
                        }

                        //其他
                        if (it.info.remark.isNotEmpty()){
                            mLayoutOther.visibility = View.VISIBLE
                            mTvOthers.text = it.info.remark
                        }
                    }else{
                        // Hides the whole section when every optional field is empty.
                        mLayoutMore.visibility = View.GONE
                    }
                }
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@OfferDetailActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<DetailEntity>) {
                ToastUtil.showToast(this@OfferDetailActivity, result.msg)
            }

        })
    }


    /**
     * Disabling change animations on both lists avoids the item-change animation when their
     * adapters are set.
     */
    override fun initView() {
        RecyclerViewUtil.initRecyclerView(mLvContainerSubTotalDisplay)
        (mLvContainerSubTotalDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        RecyclerViewUtil.initRecyclerView(mLvSurChargeDisplay)
        (mLvSurChargeDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        //获取报价详情
        mGetOfferDetailPresenter.loadOfferDetail(mId)
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Both presenters are detached so that late responses no longer reach this activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGetOfferDetailPresenter.detachView()
        mGetDetailPresenter.detachView()
    }

    /**
     * Uses mLayoutOther's current visibility as the toggle state: when it is visible, it is hidden
     * and the label becomes "more" with a down arrow; otherwise it is shown and the label becomes
     * "retract" with an up arrow.
     */
    fun onMoreClick(v: View) {
        if (mLayoutOther.visibility == View.VISIBLE) {
            mTvMore.text = getString(R.string.more)
            mIvMore.setImageResource(R.drawable.ic_more_orange_down)
            mLayoutOther.visibility = View.GONE
        } else {
            mTvMore.text = getString(R.string.retract)
            mIvMore.setImageResource(R.drawable.ic_more_orange_up)
            mLayoutOther.visibility = View.VISIBLE
        }
    }
}
