/*
 * Menu screen for wallet settings: each click handler opens one related screen (bank cards, or
 * set, change or recover the pay password), the back handler closes this one, and nothing is
 * loaded.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.ui.activity.base.BaseActivity

class WalletSettingActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, WalletSettingActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_wallet_setting

    /**
     * Needs no setup; all behaviour is in the click handlers.
     */
    override fun initView() {

    }

    fun onBackClick(v: View) {
        finish()
    }

    // 银行卡管理
    fun onBankCardManagementClick(v: View) {
        BankCardManagementActivity.start(activity)
    }

    // 设置支付密码
    fun onSetPayPasswordClick(v: View) {
        SetPayPasswordActivity.start(activity)
    }

    // 修改支付密码
    fun onChangePayPasswordClick(v: View) {
        ChangePayPasswordActivity.start(activity)
    }

    // 找回支付密码
    fun onFindPayPasswordClick(v: View) {
        FindPayPasswordActivity.start(activity)
    }

}
