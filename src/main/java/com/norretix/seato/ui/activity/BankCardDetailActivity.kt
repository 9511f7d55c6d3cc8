/*
 * Shows an existing bank card for editing and sends the changes through ChangeBankCardPresenter.
 * start() passes the card as a serializable extra. initView fills the form from it and seeds
 * selectedBank and selectedArea. onActivityResult replaces those two choices when the bank or area
 * picker returns. onChangeClick validates the form and calls bindBankCard. The presenter's
 * callbacks show loading, toast messages, and on success return RESULT_OK and close. The presenter
 * is attached at construction and detached in onDestroy.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.AreaEntity
import com.norretix.seato.mvp.model.entity.BankCardEntity
import com.norretix.seato.mvp.model.entity.BankEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.user.ChangeBankCardPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil

class BankCardDetailActivity : BaseActivity() {

    companion object {
        /**
         * The caller gets RESULT_OK under requestCode only after a successful update; backing out
         * finishes without setting a result.
         */
        fun start(activity: AppCompatActivity, bankCardEntity: BankCardEntity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, BankCardDetailActivity::class.java).putExtra("bankCard", bankCardEntity), requestCode)
        }
    }

    /**
     * Lazy, so the extra is read on first use in initView, when the intent is available; the
     * screen must be launched with a "bankCard" extra of this type, as start() does.
     */
    private val bankCardEntity by lazy {
        intent.getSerializableExtra("bankCard") as BankCardEntity
    }

    private val mChangeBankCardPresenter by lazy {
        ChangeBankCardPresenter()
    }

    /**
     * Attached while the activity is being constructed, so presenter callbacks can reach this
     * activity until onDestroy detaches them.
     */
    init {
        mChangeBankCardPresenter.attachView(object : UserContract.ChangeBankCardView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@BankCardDetailActivity, getString(R.string.update_success))
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@BankCardDetailActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@BankCardDetailActivity, result.msg)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bank_card_detail
    }

    override fun initView() {
        findViewById<EditText>(R.id.mEtName).setText(bankCardEntity.name)
        findViewById<EditText>(R.id.mEtIdCard).setText(bankCardEntity.idcard)
        findViewById<TextView>(R.id.mTvBank).apply {
            text = bankCardEntity.bank
            // An empty bankId or "0" leaves selectedBank null, so onChangeClick will ask the user
            // to pick a bank before sending.
            if (bankCardEntity.bankId.isNotEmpty() && bankCardEntity.bankId != "0") {
                selectedBank = BankEntity(bankCardEntity.bankId, bankCardEntity.bank, "")
            }
        }
        findViewById<EditText>(R.id.mEtOpenBank).setText(bankCardEntity.openBank)
        // The address label and selectedArea are filled only when the card has an area name;
        // otherwise selectedArea stays null.
        if (bankCardEntity.areaName.isNotEmpty()) {
            findViewById<TextView>(R.id.mTvBankAddress).text =
                    "${bankCardEntity.provinceName}-${bankCardEntity.cityName}-${bankCardEntity.areaName}"
            selectedArea = AreaEntity(bankCardEntity.areaId, bankCardEntity.areaName, "", 3, 0)
        }
        findViewById<EditText>(R.id.mEtBankCard).setText(bankCardEntity.bankCard)
        // Type 1 clicks the personal layout and any other value clicks the company layout, setting
        // the selection the form relies on. Both layouts are then disabled so the account type
        // stays as stored.
        findViewById<LinearLayout>(if (bankCardEntity.type == 1) R.id.mLayoutPersonal else R.id.mLayoutCompany).performClick()
        findViewById<LinearLayout>(R.id.mLayoutPersonal).isEnabled = false
        findViewById<LinearLayout>(R.id.mLayoutCompany).isEnabled = false
    }

    /**
     * Null means no bank is chosen; it is set from the card in initView or from the bank picker's
     * result.
     */
    private var selectedBank: BankEntity? = null

    private var selectedArea: AreaEntity? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 0 comes back from the bank picker and 1 from the area picker, matching the numbers
        // passed in onChooseBankClick and onChooseAddressClick.
        when (requestCode) {
            0 -> {
                // A cancelled pick or missing data keeps the previous choice and label.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    selectedBank = data.getSerializableExtra("bank") as BankEntity
                    findViewById<TextView>(R.id.mTvBank).text = selectedBank?.name
                }
            }
            1 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    val province = data.getSerializableExtra("province") as AreaEntity
                    val city = data.getSerializableExtra("city") as AreaEntity
                    // Only the district is kept; province and city serve just the label, and only
                    // the district id is sent on update.
                    selectedArea = data.getSerializableExtra("dist") as AreaEntity
                    findViewById<TextView>(R.id.mTvBankAddress).text =
                            "${province.name}-${city.name}-${selectedArea?.name}"
                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Checks run in order and stop at the first failure with a toast. For example, a company
     * account with an empty ID card passes, because that check applies only when personal is
     * selected.
     */
    fun onChangeClick(v: View) {
        val name = findViewById<EditText>(R.id.mEtName).text.toString().trim()
        val idCard = findViewById<EditText>(R.id.mEtIdCard).text.toString().trim()
        val openBank = findViewById<EditText>(R.id.mEtOpenBank).text.toString().trim()
        val bankCard = findViewById<EditText>(R.id.mEtBankCard).text.toString().trim()
        val isPersonal = findViewById<LinearLayout>(R.id.mLayoutPersonal).isSelected
        // The type is sent as 1 for personal and 2 for company, the same code initView reads from
        // the card.
        val type = if (isPersonal) 1 else 2
        if (name.isEmpty()) {
            ToastUtil.showToast(this, if (isPersonal) getString(R.string.add_bank_card_edittext_name) else getString(R.string.add_bank_card_edittext_company_name))
            return
        }
        if (isPersonal && idCard.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_idcard))
            return
        }
        if (selectedBank == null) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_bank))
            return
        }
        if (openBank.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_open_bank))
            return
        }
        // The opening bank address is only required for company accounts
        if (selectedArea == null && findViewById<LinearLayout>(R.id.mLayoutCompany).isSelected) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_open_bank_address))
            return
        }
        if (bankCard.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_bank_card))
            return
        }
        // The !! calls hold because the null check above returns early. A personal account with no
        // area sends an empty area id.
        mChangeBankCardPresenter.bindBankCard(bankCardEntity.id, name, idCard, selectedBank!!.name,
                openBank, bankCard, type, selectedBank!!.id, selectedArea?.id ?: "")
    }

    fun onChooseAddressClick(v: View) {
        ChooseAreaActivity.start(activity, 1, false, 1)
    }

    fun onChooseBankClick(v: View) {
        ChooseBankActivity.start(activity, 0)
    }

    /**
     * Mirrors onPersonalClick; the selected flags set here are what onChangeClick reads to choose
     * the type and the required fields.
     */
    fun onCompanyClick(v: View) {
        findViewById<LinearLayout>(R.id.mLayoutPersonal).isSelected = false
        findViewById<LinearLayout>(R.id.mLayoutCompany).isSelected = true
        findViewById<EditText>(R.id.mEtName).apply {
            hint = getString(R.string.add_bank_card_edittext_company_name)
        }
        findViewById<LinearLayout>(R.id.mLayoutIdCard).visibility = View.GONE
    }

    /**
     * Detaching stops presenter callbacks from touching this activity's dialog and views after it
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mChangeBankCardPresenter.detachView()
    }

    /**
     * Shows the ID card row again, since personal accounts must supply an ID card number.
     */
    fun onPersonalClick(v: View) {
        findViewById<LinearLayout>(R.id.mLayoutPersonal).isSelected = true
        findViewById<LinearLayout>(R.id.mLayoutCompany).isSelected = false
        findViewById<EditText>(R.id.mEtName).apply {
            hint = getString(R.string.add_bank_card_edittext_name)
        }
        findViewById<LinearLayout>(R.id.mLayoutIdCard).visibility = View.VISIBLE
    }

}
