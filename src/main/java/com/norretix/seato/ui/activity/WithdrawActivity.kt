/*
 * Lets the user withdraw money up to the allowed amount in the user info passed in by start. The
 * user chooses a bank card from another screen, which returns it with request code 0. If no pay
 * password is set, another screen is opened with request code 1, and the withdrawal is retried
 * when it returns. The password dialog hands the amount, card id and password to the presenter.
 * The presenter is attached in init, and its callbacks show results and close the screen on
 * success.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.BankCardEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.UserInfoEntity
import com.norretix.seato.mvp.presenter.user.WithdrawPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.dialog.PayPasswordDialog
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_withdraw.*

class WithdrawActivity : BaseActivity() {

    // Cast without a null check, so the screen must be started through start with a
    // UserInfoEntity.
    private val userInfo by lazy { intent.getSerializableExtra("userInfo") as UserInfoEntity }
    private val presenter by lazy { WithdrawPresenter() }
    // Stays null until a card comes back from the picker, and withdrawing is blocked until then.
    private var bankCard: BankCardEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw
    }

    override fun initView() {
        mEtMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Clamps the amount to the maximum: with a maximum of "50.00", typing "60" replaces
            // the text with "50.00"; text that is not a number counts as 0.0 and is left
            // unchanged.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // 不为空
                if (!sequence.isNullOrBlank()) {
                    // 大于最大金额
                    if ((sequence.toString().toDoubleOrNull() ?: 0.0) > userInfo.allowWithdrawMoney.toDouble()) {
                        // setText fires this listener again, but the new value equals the maximum,
                        // so it does not clamp a second time.
                        mEtMoney.setText(userInfo.allowWithdrawMoney)
                    }
                }
            }
        })
        mTvMoney.text = userInfo.allowWithdrawMoney
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            data?.let { resultData ->
                resultData.getSerializableExtra("bankCard").let {
                    bankCard = it as BankCardEntity
                    mTvBankCard.text = bankCard?.bankCard
                }
            }
        }
        // A pay password has just been set, so the flag is updated locally and the withdrawal is
        // started again with the same inputs.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            userInfo.isSetPayPassword = 1
            // The view argument is not used, so a new throwaway View is passed in.
            onWithdrawClick(View(context))
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onBankCardClick(v: View) {
        BankCardManagementActivity.startForResult(activity, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with attachView in init.
        presenter.detachView()
    }

    fun onWithdrawClick(v: View) {
        val money = mEtMoney.text.toString().trim()
        // Rejects blank text, "0", "0.00" and any text that is not a number, since each of these
        // parses to 0.0.
        if (!money.isNotBlank() || (money.toDoubleOrNull() ?: 0.0) == 0.0) {
            ToastUtil.showToast(this, getString(R.string.withdraw_edittext_money))
            return
        }
        if (bankCard == null) {
            ToastUtil.showToast(this, getString(R.string.withdraw_bank_card))
            return
        }
        if (userInfo.isSetPayPassword != 1) {
            ToastUtil.showToast(this, getString(R.string.please_set_pay_password))
            SetPayPasswordActivity.startForResult(activity, 1)
            return
        }
        PayPasswordDialog(context, object : PayPasswordDialog.OnPasswordListener {
            override fun onPasswordEntered(dialog: PayPasswordDialog, password: String) {
                dialog.dismiss()
                // The null check above makes the !! hold while the dialog is open.
                presenter.withdraw(bankCard!!.id, money, password)
            }
        }).show()
    }

    // Runs when the object is built, before onCreate, so the presenter has a view before any
    // click; loadingDialog is only used later, inside the callbacks.
    init {
        presenter.attachView(object : UserContract.WithdrawalView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@WithdrawActivity, getString(R.string.withdraw_success))
                // Reports OK to the caller before closing, just as a finished pay-password setup
                // does.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@WithdrawActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@WithdrawActivity, result.msg)
            }
        })
    }

    companion object {
        /**
         * The caller receives RESULT_OK under this request code after a successful withdrawal or a
         * new pay password.
         */
        fun start(activity: AppCompatActivity, userInfo: UserInfoEntity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, WithdrawActivity::class.java)
                    .putExtra("userInfo", userInfo), requestCode
            )
        }
    }
}
