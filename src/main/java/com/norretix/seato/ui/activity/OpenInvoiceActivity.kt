/*
 * A screen that collects invoice details for an order, pre-fills them from the server's stored
 * details, and submits the request through a presenter. The screen is launched with an order id, a
 * type and an amount. The init block attaches two presenter views. initView applies defaults,
 * shows the amount and requests stored details, whose success callback may overwrite those
 * defaults. onOpenClick reads and checks the form, turns the selected buttons into numeric codes
 * and submits. On success the screen returns RESULT_OK and closes, and onDestroy detaches both
 * presenters.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.OpenInvoiceDetailEntity
import com.norretix.seato.mvp.presenter.user.GetOpenInvoiceDetailPresenter
import com.norretix.seato.mvp.presenter.user.OpenInvoicePresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.util.ToastUtil

class OpenInvoiceActivity : BaseActivity() {

    companion object {
        /**
         * Launches through startActivityFromFragment, so the result and requestCode go back to the
         * given fragment rather than to the activity alone.
         */
        fun start(activity: AppCompatActivity, fragment: BaseFragment, type: Int, orderId: String, money: String, requestCode: Int) {
            activity.startActivityFromFragment(fragment, Intent(activity, OpenInvoiceActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("orderId", orderId)
                    .putExtra("money", money), requestCode)
        }
    }

    /**
     * The extras are read lazily on first use; a missing "type" extra yields 0.
     */
    private val mType: Int by lazy { intent.getIntExtra("type", 0) }
    private val mOrderId: String by lazy { intent.getStringExtra("orderId") }
    private val mMoney: String by lazy { intent.getStringExtra("money") }

    private val mGetOpenInvoicePresenter: GetOpenInvoiceDetailPresenter by lazy { GetOpenInvoiceDetailPresenter() }
    private val mOpenInvoicePresenter: OpenInvoicePresenter by lazy { OpenInvoicePresenter() }

    override fun getLayoutId(): Int = R.layout.activity_open_invoice

    /**
     * This runs during construction, before any view exists; the callbacks touch views and
     * loadingDialog only when a presenter invokes them later.
     */
    init {
        mGetOpenInvoicePresenter.attachView(object : UserContract.OpenInvoiceDetailView {
            override fun showLoading() = loadingDialog.show()
            override fun hideLoading() = loadingDialog.dismiss()
            // A failure to load stored details is ignored, so the form keeps the defaults set in
            // initView.
            override fun showError(msg: String, errorCode: Int) {}

            override fun onSuccess(result: HttpResultEntity<OpenInvoiceDetailEntity>) {
                result.data?.run {
                    // pagerType 0 is treated as "nothing stored" and leaves the form untouched.
                    // Server code 1 selects electronic (setInvoiceType(0)), and any other code
                    // selects paper (setInvoiceType(1)).
                    if (pagerType == 0) {
                        return@run
                    }
                    if (pagerType == 1) {
                        setInvoiceType(0)
                    } else {
                        setInvoiceType(1)
                    }
                    // A receiptType of 1 clicks the common layout; any other value clicks the
                    // special layout.
                    findViewById<LinearLayout>(if (receiptType == 1) R.id.mLayoutCommon else R.id.mLayoutSpecial).performClick()
                    findViewById<EditText>(R.id.mEtName).setText(company)
                    findViewById<EditText>(R.id.mEtContent).setText(content)
                    findViewById<EditText>(R.id.mEtNumber).setText(taxNumber)
                    findViewById<EditText>(R.id.mEtBank).setText(bank)
                    findViewById<EditText>(R.id.mEtBankCard).setText(bankCard)
                    findViewById<EditText>(R.id.mEtCompanyAddress).setText(companyAddress)
                    findViewById<EditText>(R.id.mEtCompanyMobile).setText(companyTelephone)
                    findViewById<EditText>(R.id.mEtContacts).setText(truename)
                    findViewById<EditText>(R.id.mEtMobile).setText(telephone)
                    findViewById<EditText>(R.id.mEtAddress).setText(address)
                    findViewById<EditText>(R.id.mEtEmail).setText(email)
                }
            }

            override fun onFailure(result: HttpResultEntity<OpenInvoiceDetailEntity>) {}
        })
        mOpenInvoicePresenter.attachView(object : UserContract.OpenInvoiceView {
            override fun showLoading() = loadingDialog.show()
            override fun hideLoading() = loadingDialog.dismiss()
            override fun showError(msg: String, errorCode: Int) = ToastUtil.showToast(context = this@OpenInvoiceActivity, msg = msg)
            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(context = this@OpenInvoiceActivity, msg = getString(R.string.submit_success))
                // The launching fragment receives RESULT_OK with the requestCode it passed to
                // start.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(context = this@OpenInvoiceActivity, msg = result.msg)
            }
        })
    }

    override fun initView() {
        // Defaults are electronic and common, and the amount is shown with a ¥ prefix. The detail
        // request comes last, so its response can replace these defaults.
        setInvoiceType(0)
        findViewById<LinearLayout>(R.id.mLayoutCommon).performClick()
        findViewById<EditText>(R.id.mEtMoney).setText("¥$mMoney")
        mGetOpenInvoicePresenter.getOpenInvoiceDetail()
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * This selection state is what onOpenClick reads to derive receiptType, 1 for common and 2
     * otherwise.
     */
    fun onCommonClick(v: View) {
        findViewById<LinearLayout>(R.id.mLayoutCommon).isSelected = true
        findViewById<LinearLayout>(R.id.mLayoutSpecial).isSelected = false
    }

    fun onSpecialClick(v: View) {}

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after destruction stops the presenters from calling back into views and a
        // dialog that belong to a finished activity.
        mGetOpenInvoicePresenter.detachView()
        mOpenInvoicePresenter.detachView()
    }

    fun onElectronicsClick(v: View) {
        setInvoiceType(0)
    }

    fun onPaperClick(v: View) {
        setInvoiceType(1)
    }

    /**
     * Type 0 selects electronic and type 1 selects paper; any other value returns before anything
     * changes. The chosen button gets a blue background and white text, and the other gets a
     * white, gray-outlined background. Its id is kept so the shared last line can grey its text.
     * For example, type 1 sets id to mBtnElectronics, and that button's text becomes color_999999.
     */
    fun setInvoiceType(type: Int) {
        val id: Int
        when (type) {
            0 -> {
                findViewById<Button>(R.id.mBtnElectronics).isSelected = true
                findViewById<Button>(R.id.mBtnElectronics).setBackgroundResource(R.drawable.bg_round_blue_all_radius)
                findViewById<Button>(R.id.mBtnElectronics).setTextColor(ContextCompat.getColor(context, R.color.white))
                findViewById<Button>(R.id.mBtnPaper).isSelected = false
                findViewById<Button>(R.id.mBtnPaper).setBackgroundResource(R.drawable.bg_round_white_all_radius_gray_line)
                id = R.id.mBtnPaper
            }
            1 -> {
                findViewById<Button>(R.id.mBtnPaper).isSelected = true
                findViewById<Button>(R.id.mBtnPaper).setBackgroundResource(R.drawable.bg_round_blue_all_radius)
                findViewById<Button>(R.id.mBtnPaper).setTextColor(ContextCompat.getColor(context, R.color.white))
                findViewById<Button>(R.id.mBtnElectronics).isSelected = false
                findViewById<Button>(R.id.mBtnElectronics).setBackgroundResource(R.drawable.bg_round_white_all_radius_gray_line)
                id = R.id.mBtnElectronics
            }
            else -> return
        }
        findViewById<Button>(id).setTextColor(ContextCompat.getColor(context, R.color.color_999999))
    }

    /**
     * Each field is trimmed first. Name, tax number, contacts, mobile and address are then checked
     * in that order, and the first blank one shows its own toast and stops the submit.
     */
    fun onOpenClick(v: View) {
        val name = findViewById<EditText>(R.id.mEtName).text.toString().trim()
        val content = findViewById<EditText>(R.id.mEtContent).text.toString().trim()
        val number = findViewById<EditText>(R.id.mEtNumber).text.toString().trim()
        val bank = findViewById<EditText>(R.id.mEtBank).text.toString().trim()
        val bankCard = findViewById<EditText>(R.id.mEtBankCard).text.toString().trim()
        val companyAddress = findViewById<EditText>(R.id.mEtCompanyAddress).text.toString().trim()
        val companyMobile = findViewById<EditText>(R.id.mEtCompanyMobile).text.toString().trim()
        val contacts = findViewById<EditText>(R.id.mEtContacts).text.toString().trim()
        val mobile = findViewById<EditText>(R.id.mEtMobile).text.toString().trim()
        val address = findViewById<EditText>(R.id.mEtAddress).text.toString().trim()
        val email = findViewById<EditText>(R.id.mEtEmail).text.toString().trim()
        val remark = findViewById<EditText>(R.id.mEtRemark).text.toString().trim()
        if (name.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.invoice_edittext_name))
            return
        }
        if (number.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.invoice_edittext_number))
            return
        }
        if (contacts.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.invoice_edittext_contacts))
            return
        }
        if (mobile.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.invoice_edittext_mobile))
            return
        }
        if (address.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.invoice_edittext_address))
            return
        }

        // Email is required only for an electronic invoice.
        if (findViewById<Button>(R.id.mBtnElectronics).isSelected && email.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.invoice_edittext_email))
            return
        }


        // Electronic maps to 1 and paper maps to 2. These are the same codes onSuccess reads back,
        // where 1 becomes setInvoiceType(0).
        val pagerType = if (findViewById<Button>(R.id.mBtnElectronics).isSelected) 1 else 2
        val receiptType = if (findViewById<LinearLayout>(R.id.mLayoutCommon).isSelected) 1 else 2

        // The order id and type come from the launch extras. The displayed amount is not
        // submitted; only the form fields and the two codes are sent.
        mOpenInvoicePresenter.submitInvoice(mOrderId, mType, pagerType, receiptType, name, content, number,
                bank, bankCard, companyAddress, companyMobile, contacts, mobile, address, email, remark)
    }
}
