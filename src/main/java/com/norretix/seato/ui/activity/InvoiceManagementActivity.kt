/*
 * Shows an invoice screen with two tabs, each backed by its own invoice fragment that replaces the
 * content of mFlContainer when that tab is chosen. selectTab is the single switching path: it
 * restyles both tab labels, swaps the fragment, stores a reference to it for onOpenClick, and
 * resets the amount shown to 0.00. tabIndex is shared state, and onOpenClick uses it to route the
 * open action to the fragment on screen.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.fragment.containertruck.ContainerTruckMyInvoiceFragment
import com.norretix.seato.ui.fragment.shippingspace.ShippingSpaceMyInvoiceFragment
import kotlinx.android.synthetic.main.activity_invoice_management.*
import java.math.BigDecimal

class InvoiceManagementActivity : BaseActivity() {

    companion object {
        fun launch(activity: AppCompatActivity) {
            val intent = Intent(activity, InvoiceManagementActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_invoice_management

    fun showMoney(money: String) {
        val bigMoney = BigDecimal(money.toDouble())
        // two decimals, rounded half up
        mTvMoney.text= bigMoney.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
    }

    override fun initView() {
        selectTab(0)
    }

    /**
     * Starting at -1 makes sure the first selectTab(0) from initView is not skipped by the
     * same-tab check.
     */
    private var tabIndex = -1

    private var shippingSpaceFragment: ShippingSpaceMyInvoiceFragment? = null
    private var containerTruckFragment: ContainerTruckMyInvoiceFragment? = null


    fun selectTab(tab: Int) {
        // Choosing the current tab again returns early, so its fragment is not replaced and the
        // amount is not reset.
        if (tab == tabIndex) {
            return
        }
        tabIndex = tab
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // A value other than 0 or 1 still updates tabIndex, but it changes no styling and commits
        // an empty transaction.
        when (tabIndex) {
            0 -> {
                mTvShippingSpace.setBackgroundResource(R.drawable.bg_order_left_tab_selected)
                mTvShippingSpace.setTextColor(ContextCompat.getColor(context, R.color.white))
                mTvShippingSpace.paint.isFakeBoldText = true

                mTvContainerTruck.setBackgroundResource(R.drawable.bg_order_right_tab_normal)
                mTvContainerTruck.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                mTvContainerTruck.paint.isFakeBoldText = false

                val fragment = ShippingSpaceMyInvoiceFragment.newInstance()
                // The reference is stored so onOpenClick can reach this fragment. The field for
                // the other tab is not cleared when its fragment is replaced.
                shippingSpaceFragment = fragment
                transaction.replace(R.id.mFlContainer, fragment)
            }

            1 -> {
                mTvShippingSpace.setBackgroundResource(R.drawable.bg_order_left_tab_normal)
                mTvShippingSpace.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                mTvShippingSpace.paint.isFakeBoldText = false

                mTvContainerTruck.setBackgroundResource(R.drawable.bg_order_right_tab_selected)
                mTvContainerTruck.setTextColor(ContextCompat.getColor(context, R.color.white))
                mTvContainerTruck.paint.isFakeBoldText = true

                val fragment = ContainerTruckMyInvoiceFragment.newInstance()
                containerTruckFragment = fragment
                transaction.replace(R.id.mFlContainer, fragment)
            }
        }
        // A commit is carried out asynchronously, so the new fragment may not be attached yet when
        // this method returns.
        transaction.commit()
        // The amount is reset on every actual tab switch, which clears any value shown for the
        // previous tab.
        showMoney("0")
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onOpenClick(v: View) {
        // The action is routed by the current tabIndex. If no fragment has been stored for that
        // tab, the safe call does nothing.
        when (tabIndex) {
            0 -> shippingSpaceFragment?.openInvoice()

            1 -> containerTruckFragment?.openInvoice()
        }
    }

    fun onShippingSpaceClick(v: View) {
        selectTab(0)
    }

    fun onContainerTruckClick(v: View) {
        selectTab(1)
    }
}
