/*
 * Lists the user's bank cards in a pull-to-refresh list and works in one of two modes set by the
 * launching intent. In management mode, the operation button toggles edit mode, which swaps the
 * add bar for a bottom bar used to delete the card selected in the adapter. In choose mode, the
 * same button returns the selected card to the caller. Two presenters are attached to anonymous
 * views in init and detached in onDestroy. A successful add (request code 0) or delete starts a
 * reload, and each load refills bankCards in place and resets edit mode.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.BankCardEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.presenter.user.DeleteBankCardPresenter
import com.norretix.seato.mvp.presenter.user.GetBankCardsPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.BankCardManagementAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_bank_card_management.*

class BankCardManagementActivity : BaseActivity() {

    companion object {

        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, BankCardManagementActivity::class.java))
        }

        // Opens the screen in choose mode; the picked card is returned as the "bankCard" extra.
        fun startForResult(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, BankCardManagementActivity::class.java).putExtra("isChoose", true), requestCode)
        }
    }

    private var editMode = false

    // Lazy, so the extra is read on first use rather than at construction, when the activity's
    // intent is not yet set.
    private val isChoose by lazy {
        intent.getBooleanExtra("isChoose", false)
    }
    // Cleared and refilled on each successful load but never reassigned, so the reference passed
    // to the adapter stays the same.
    private var bankCards: MutableList<BankCardEntity> = ArrayList()
    private val mAdapter by lazy {
        BankCardManagementAdapter(context, isChoose, bankCards)
    }

    private val mGetBankCardsPresenter by lazy {
        GetBankCardsPresenter()
    }
    private val mDeleteBankCardPresenter by lazy {
        DeleteBankCardPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bank_card_management
    }

    override fun initView() {
        mLayoutRefresh.setOnRefreshListener {
            // A user pull sets the spinner as refreshing, so showLoading skips the dialog and
            // hideLoading stops the spinner instead.
            mGetBankCardsPresenter.loadBankCards(1, 1000)
        }
        RecyclerViewUtil.initRecyclerView(mLvDisplay)
        // The title and the operation button's label follow the mode, and the button's behaviour
        // in onOperationClick branches the same way.
        mTvTitle.text = getString(if (isChoose) R.string.choose_bank_card else R.string.bank_card_management)
        mTvOperation.text = getString(if (isChoose) R.string.confirm else R.string.edit_edit)

        mGetBankCardsPresenter.loadBankCards(1, 1000)
    }

    fun onBackClick(v: View) {
        finish()
    }

    // In choose mode the activity finishes even when the list is empty, and then no result is set,
    // so the caller receives RESULT_CANCELED. Otherwise each click flips editMode, and the add bar
    // and bottom bar are shown in opposite states.
    fun onOperationClick(v: View) {
        if (isChoose) {
            if (bankCards.isNotEmpty()) {
                // selectedPosition comes from the adapter and indexes bankCards, so it must lie
                // within the current list.
                setResult(Activity.RESULT_OK, Intent().putExtra("bankCard", bankCards[mAdapter.selectedPosition]))
            }
            finish()
        }else {
            editMode = !editMode
            if (editMode) {
                mTvOperation.text = getString(R.string.edit_finish)
                mLayoutAdd.visibility = View.GONE
                mLayoutBottom.visibility = View.VISIBLE
            }else {
                mTvOperation.text = getString(R.string.edit_edit)
                mLayoutAdd.visibility = View.VISIBLE
                mLayoutBottom.visibility = View.GONE
            }
            mAdapter.editMode = editMode
        }
    }

    fun onAddClick(v: View) {
        // Request code 0 is the one onActivityResult checks before reloading.
        AddBankCardActivity.startForResult(activity, 0)
    }

    fun onCancelClick(v: View) {
        mLayoutAdd.visibility = View.VISIBLE
        editMode = false
        mTvOperation.text = getString(R.string.edit_edit)
        mLayoutBottom.visibility = View.GONE
        mAdapter.editMode = editMode
    }

    fun onDeleteClick(v: View) {
        // With an empty list, pressing delete simply leaves edit mode, as onCancelClick does. With
        // a non-empty list, a toast asks the user to pick a card first.
        if (mAdapter.selectedId == "") {
            if (bankCards.isEmpty()) {
                mLayoutAdd.visibility = View.VISIBLE
                editMode = false
                mTvOperation.text = getString(R.string.edit_edit)
                mLayoutBottom.visibility = View.GONE
                mAdapter.editMode = editMode
            }else {
                ToastUtil.showToast(context, getString(R.string.please_selected_delete_item))
            }
            return
        }

        mDeleteBankCardPresenter.deleteBankCard(mAdapter.selectedId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Marking the layout as refreshing before the request routes the loading feedback to
            // the spinner instead of the dialog.
            mLayoutRefresh.isRefreshing = true
            mGetBankCardsPresenter.loadBankCards(1, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mGetBankCardsPresenter.detachView()
        mDeleteBankCardPresenter.detachView()
    }

    // Runs at construction, before initView. The callbacks touch views only when the presenters
    // invoke them, after the layout exists.
    init {
        mGetBankCardsPresenter.attachView(object : UserContract.BankCardListView {
            override fun showLoading() {
                if (!mLayoutRefresh.isRefreshing) {
                    loadingDialog.show()
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<BankCardEntity>>) {
                result.data?.let {
                    bankCards.clear()
                    bankCards.addAll(it.list)
                    // The adapter is set again on every success, which rebinds it to the refilled
                    // list.
                    mLvDisplay.adapter = mAdapter
                    mLayoutAdd.visibility = View.VISIBLE
                    // In management mode every reload, including the one after a delete, leaves
                    // edit mode and hides the bottom bar.
                    if (!isChoose) {
                        editMode = false
                        mTvOperation.text = getString(R.string.edit_edit)
                        mAdapter.editMode = editMode
                        mLayoutBottom.visibility = View.GONE
                    }
                }
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@BankCardManagementActivity, msg)
            }

            override fun hideLoading() {
                if (mLayoutRefresh.isRefreshing) {
                    mLayoutRefresh.isRefreshing = false
                }else {
                    loadingDialog.dismiss()
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<BankCardEntity>>) {
                ToastUtil.showToast(this@BankCardManagementActivity, result.msg)
            }
        })
        mDeleteBankCardPresenter.attachView(object : UserContract.DeleteBankCardView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(context, getString(R.string.delete_success))
                // Clears the deleted card's id so a later delete press cannot resend it, then
                // reloads with the spinner.
                mAdapter.selectedId = ""
                mLayoutRefresh.isRefreshing = true
                mGetBankCardsPresenter.loadBankCards(1, 1000)
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@BankCardManagementActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@BankCardManagementActivity, result.msg)
            }
        })
    }
}
