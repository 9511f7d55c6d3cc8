package com.norretix.seato.ui.fragment.home

import android.view.View
import com.bumptech.glide.Glide
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.UnpayCountEntity
import com.norretix.seato.mvp.presenter.user.GetUnpayCountPresenter
import com.norretix.seato.ui.activity.AddressMangementActivity
import com.norretix.seato.ui.activity.FeedBackActivity
import com.norretix.seato.ui.activity.FinancialPaymentActivity
import com.norretix.seato.ui.activity.FollowActivity
import com.norretix.seato.ui.activity.HistoryOrderActivity
import com.norretix.seato.ui.activity.InvoiceManagementActivity
import com.norretix.seato.ui.activity.MessageActivity
import com.norretix.seato.ui.activity.OfferActivity
import com.norretix.seato.ui.activity.ScannerActivity
import com.norretix.seato.ui.activity.SettingActivity
import com.norretix.seato.ui.activity.WalletActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckMyOrderActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceMyOrderActivity
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.R
import kotlinx.android.synthetic.main.fragment_my.*

/**
 * 主页我的模块
 */
class MyFragment : BaseFragment() {

    companion object FACTORY {
        fun newInstance() = MyFragment()
    }

    /**
     * 未支付订单统计数据获取P
     * */
    private val mGetUnpayCountPresenter by lazy {
        GetUnpayCountPresenter()
    }

    // Attaching in init creates the lazy presenter when the fragment is constructed, so it is
    // ready before the first onResume.
    init {
        mGetUnpayCountPresenter.attachView(object : UserContract.UnpayCountView {
            override fun showLoading() {

            }

            override fun showError(msg: String, errorCode: Int) {

            }

            override fun hideLoading() {

            }

            // Runs only after getUnpayCount() in onResume, so the badge view already exists. A
            // null data leaves the badge as it was.
            override fun onSuccess(result: HttpResultEntity<UnpayCountEntity>) {
                val data = result.data
                if (data != null) {
                    // A count of zero or less hides the badge instead of showing "0".
                    if (data.totalCount > 0) {
                        mTvNoFinishCount.visibility = View.VISIBLE
                        mTvNoFinishCount.text = data.totalCount.toString()
                    } else {
                        mTvNoFinishCount.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(result: HttpResultEntity<UnpayCountEntity>) {

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my
    }

    private fun host() = hostActivity

    override fun initListener() {
        mLayoutScanner.setOnClickListener {
            ScannerActivity.launch(host())
        }
        mLayoutSetting.setOnClickListener {
            SettingActivity.launch(host())
        }
        mLayoutHistory.setOnClickListener {
            HistoryOrderActivity.launch(host(), 0)
        }
        mLayoutNoFinish.setOnClickListener {
            HistoryOrderActivity.launch(host(), 1)
        }
        mLayoutFinish.setOnClickListener {
            HistoryOrderActivity.launch(host(), 3)
        }
        mLayoutFollow.setOnClickListener {
            FollowActivity.start(host())
        }
        mLayoutOffer.setOnClickListener {
            OfferActivity.start(host())
        }
        mLayoutContainerTruck.setOnClickListener {
            ContainerTruckMyOrderActivity.start(host())
        }
        mLayoutShippingSpace.setOnClickListener {
            ShippingSpaceMyOrderActivity.start(host())
        }
        mLayoutFinancialPayment.setOnClickListener {
            FinancialPaymentActivity.start(host())
        }
        mLayoutWallet.setOnClickListener {
            WalletActivity.start(host())
        }
        mLayoutMessage.setOnClickListener {
            MessageActivity.launch(host())
        }
        mLayoutFeedBack.setOnClickListener {
            FeedBackActivity.launch(host())
        }
        mLayoutInvoice.setOnClickListener {
            InvoiceManagementActivity.launch(host())
        }
        mLayoutAddress.setOnClickListener {
            AddressMangementActivity.launch(host())
        }
    }

    override fun initData() {
        (if (AppManager.getInstance().loginEntity?.avatar.isNullOrBlank()) {
            Glide.with(this).load(R.drawable.ic_head)
        } else {
            Glide.with(this).load(AppManager.getInstance().loginEntity?.avatar)
        }).into(mIvImage)
        // The name is preferred, and the masked mobile is shown only when the name is null or
        // blank.
        mTvMobile.text = if (AppManager.getInstance().loginEntity?.name.isNullOrBlank()) {
            // Masks the middle digits of an 11-digit mobile, e.g. "13812345678" becomes
            // "138****5678".
            AppManager.getInstance().loginEntity?.mobile.orEmpty().take(
                3
            ) + "****" + AppManager.getInstance().loginEntity?.mobile.orEmpty().drop(7).take(4)
        } else {
            AppManager.getInstance().loginEntity?.name
        }
    }

    /**
     * 设置未读消息数量
     * @param count Int
     */
    fun setUnreadMessageCount(count: Int) {
        // Zero or negative counts hide the badge.
        if (count > 0) {
            mTvNoReadMessageCount.visibility = View.VISIBLE
            mTvNoReadMessageCount.text = count.toString()
        } else {
            mTvNoReadMessageCount.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached in onDestroy, matching the attach in init, so the view callback lives as long
        // as the fragment instance.
        mGetUnpayCountPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the unpaid count on every return to this screen, not just on first display.
        mGetUnpayCountPresenter.getUnpayCount()
    }
}
