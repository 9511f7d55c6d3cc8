/*
 * Collects a bank card's details in a form and submits them through AddBankCardPresenter, which
 * reports back through the view attached in the initializer. The bank and area pickers return
 * their choices to onActivityResult under request codes 0 and 1, where they are kept in the bank
 * and area fields. The personal or company toggle sets the name hint, whether the ID card row
 * shows, the type code sent and which fields are required. On success the screen returns RESULT_OK
 * to its caller and closes, and onDestroy detaches the presenter.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.AddBankCardEntity
import com.norretix.seato.mvp.model.entity.AreaEntity
import com.norretix.seato.mvp.model.entity.BankEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.user.AddBankCardPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_add_bank_card.*

class AddBankCardActivity : BaseActivity() {

    private val mAddBankCardPresenter by lazy { AddBankCardPresenter() }

    // The view is attached while the object is being constructed, before onCreate, so
    // loadingDialog and the activity are only touched once the presenter calls these callbacks.
    init {
        mAddBankCardPresenter.attachView(object : UserContract.AddBankCardView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<AddBankCardEntity>) {
                ToastUtil.showToast(this@AddBankCardActivity, getString(R.string.add_success))
                // The activity that used startForResult receives RESULT_OK in its own
                // onActivityResult.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@AddBankCardActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<AddBankCardEntity>) {
                ToastUtil.showToast(this@AddBankCardActivity, result.msg)
            }

        })
    }

    override fun getLayoutId(): Int = R.layout.activity_add_bank_card

    companion object {
        fun startForResult(activity: AppCompatActivity, requestCode: Int) {
            val intent = Intent(activity, AddBankCardActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun initView() {
        // Clicks the personal option at start; onAddClick later reads the selected state of
        // mLayoutPersonal and mLayoutCompany to pick the type and the required fields.
        mLayoutPersonal.performClick()
    }

    private var bank: BankEntity? = null
    private var area: AreaEntity? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            //选择银行
            0 -> {
                // A cancelled bank picker or a missing Intent leaves the earlier bank and its
                // label unchanged.
                if (data == null || resultCode != Activity.RESULT_OK) return
                bank = data.getSerializableExtra("bank") as BankEntity
                mTvBank.text = bank?.name
            }
            //选择地区
            1 -> {
                // A cancelled area picker leaves the earlier area and address label unchanged.
                if (data == null || resultCode != Activity.RESULT_OK) return
                val province = data.getSerializableExtra("province") as AreaEntity
                val city = data.getSerializableExtra("city") as AreaEntity
                area = data.getSerializableExtra("dist") as AreaEntity
                // Joins the three names with dashes, so province A, city B and district C show as
                // "A-B-C"; only the district is kept for submission.
                mTvBankAddress.text = "${province.name}-${city.name}-${area?.name}"
            }
        }
    }

    /**
     * 个人账户
     */
    fun onPersonalClick(v: View) {
        mLayoutPersonal.isSelected = true
        mLayoutCompany.isSelected = false
        mEtName.hint = getString(R.string.add_bank_card_edittext_name)
        mLayoutIdCard.visibility = View.VISIBLE
    }

    /**
     * 公司账户
     */
    fun onCompanyClick(v: View) {
        mLayoutPersonal.isSelected = false
        mLayoutCompany.isSelected = true
        mEtName.hint = getString(R.string.add_bank_card_edittext_company_name)
        mLayoutIdCard.visibility = View.GONE
    }

    /**
     * 点击选择开户银行
     */
    fun onChooseBankClick(v: View) {
        ChooseBankActivity.start(activity, 0)
    }

    /**
     * 选择开户行地址
     */
    fun onChooseAddressClick(v: View) {
        ChooseAreaActivity.start(activity, 1, false, 1)
    }

    /**
     * 提交
     */
    fun onAddClick(v: View) {
        val name = mEtName.text.toString().trim()
        val idCard = mEtIdCard.text.toString().trim()
        val openBankName = mEtOpenBank.text.toString().trim()
        val bankNum = mEtBankCard.text.toString().trim()
        val personal = mLayoutPersonal.isSelected
        // Sends 1 for a personal account and 2 for a company account.
        val type = if (personal) 1 else 2

        if (name.isBlank()) {
            ToastUtil.showToast(this, if (mLayoutPersonal.isSelected)
                getString(R.string.add_bank_card_edittext_name) else
                getString(R.string.add_bank_card_edittext_company_name))
            return
        }

        // The ID card is required only in personal mode, where its row is visible.
        if (mLayoutPersonal.isSelected && idCard.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_idcard))
            return
        }

        // The field is copied to a local so the null check smart-casts it for bank.name and
        // bank.id below.
        val bank = this.bank
        if (bank == null) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_bank))
            return
        }

        if (openBankName.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_open_bank))
            return
        }

        // The bank address is required only for company accounts; a personal account may submit
        // without one.
        if ((area == null && mLayoutCompany.isSelected)) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_open_bank_address))
            return
        }

        if (bankNum.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.add_bank_card_edittext_bank_card))
            return
        }
        // The checks above run in order, and the first one that fails shows its message and stops
        // the submission. With no area chosen, an empty string is sent as the area id.
        mAddBankCardPresenter.addBankCard(name, idCard, bank.name, openBankName, bankNum, type, bank.id, area?.id
                ?: "")
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in the initializer.
        mAddBankCardPresenter.detachView()
    }
}
