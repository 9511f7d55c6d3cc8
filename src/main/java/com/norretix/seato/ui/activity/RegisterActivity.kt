/*
 * Runs the sign-up screen, where a mobile number can be registered or a QQ or WeChat login can be
 * started. Registration needs a non-blank number and a selected terms checkbox; a presenter then
 * checks the number, and its callbacks either continue to the verification-code screen or offer to
 * log in. For QQ and WeChat, a click shows the loading dialog and calls the SDK helper. The result
 * comes back as an EventBus event, which passes the credentials to a presenter, and the server
 * reply either asks for a bound phone number or stores the login and opens the home screen.
 * Presenter views are attached in init and detached in onDestroy.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.google.gson.Gson
import com.tencent.tauth.Tencent
import com.norretix.seato.R
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.event.QqLoginEvent
import com.norretix.seato.event.WxCodeEvent
import com.norretix.seato.manager.AppManager
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.manager.WeChatShare
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.mvp.model.entity.ThirdLoginEntity
import com.norretix.seato.mvp.presenter.user.ThirdPartyLoginPresenter
import com.norretix.seato.mvp.presenter.user.MobileExistsPresenter
import com.norretix.seato.mvp.presenter.user.ThirdLoginPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_register.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterActivity : BaseActivity() {

    /**
     * Its view's onSuccess continues registration, and its onFailure either offers a login dialog
     * or shows the server message.
     */
    private val mRegisterVerificationExistPresenter: MobileExistsPresenter by lazy {
        MobileExistsPresenter()
    }
    /**
     * Turns the QQ accessToken and openId from onQQLogin into a server login.
     */
    private val mQQLoginPresenter: ThirdPartyLoginPresenter by lazy {
        ThirdPartyLoginPresenter()
    }
    /**
     * Turns the WeChat code from onWxLogin into a server login.
     */
    private val mWxLoginPresenter: ThirdLoginPresenter by lazy {
        ThirdLoginPresenter()
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, RegisterActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_register

    override fun initView() {
        // The checkbox starts selected, so onRegisterClick passes the terms check unless the user
        // turns it off with onTermClick.
        mIvTerm.isSelected = true
        val termBuilder = SpannableString(getString(R.string.read_and_agree_to_the_term))
        // Characters 11..17 hold the terms link
        termBuilder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)),
            11,
            17,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Covers the same range as the colour span, so only the coloured words open the web page
        // for article id "1".
        termBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.launch(activity, HttpManager.getInstance().getArticleUrl("1"))
            }
        }, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvTerm.text = termBuilder
        mTvTerm.setLinkTextColor(ContextCompat.getColor(context, R.color.blue))
        mTvTerm.highlightColor = ContextCompat.getColor(context, R.color.transparent)
        // Without LinkMovementMethod the ClickableSpan never gets taps; the transparent highlight
        // hides the pressed background.
        mTvTerm.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Runs at construction, before any click can start a request, so each lazy presenter is
     * created and given its view here. The callbacks touch loadingDialog, activity and mEtMobile
     * only when they fire, after the layout exists.
     */
    init {
        mRegisterVerificationExistPresenter.attachView(object : UserContract.MobileExistsView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                // Re-reads and trims the field when the reply arrives, and passes 1, the same
                // value given to checkMobileExists.
                VerificationCodeActivity.start(activity, mEtMobile.text.toString().trim(), 1)
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@RegisterActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                // Mobile number already registered: offer to log in instead
                if (result.code == 10026) {
                    // Only the right button has a listener; it reuses the verification screen with
                    // 0 instead of 1. The left button just closes the dialog.
                    val dialog = (CustomDialog(context))
                    dialog.configure(
                        content = getString(R.string.registered_logged_in_or_not),
                        left = getString(R.string.cancel),
                        right = getString(R.string.login),
                        rightListener = View.OnClickListener {
                            VerificationCodeActivity.start(
                                activity,
                                mEtMobile.text.toString().trim(),
                                0
                            )
                        }
                    ).show()
                } else {
                    // Any other failure code shows the server's message unchanged.
                    ToastUtil.showToast(this@RegisterActivity, result.msg)
                }
            }
        })
        mQQLoginPresenter.attachView(object : UserContract.QqLoginView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<ThirdLoginEntity>) {
                // Throws if a success reply has no data.
                val loginEntity = result.data!!
                val token = loginEntity.token
                // A null or blank token sends the user to the binding screen with the login type
                // and auths. Any other token counts as a finished login.
                if (token.isNullOrBlank()) {
                    //需要绑定手机号码
                    ThirdLoginBindMobileActivity.start(
                        activity,
                        loginEntity.type,
                        loginEntity.auths
                    )
                } else {
                    ToastUtil.showToast(
                        this@RegisterActivity,
                        getString(R.string.login_sucesss)
                    )
                    // Sets the in-memory login from selected fields, then saves the whole
                    // ThirdLoginEntity as JSON, not this LoginEntity. commit() writes
                    // synchronously, so the data is saved before HomeActivity starts.
                    AppManager.getInstance().loginEntity =
                            LoginEntity(
                                token,
                                loginEntity.mobile,
                                loginEntity.name,
                                loginEntity.avatar
                            )
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(PreferenceKeys.loginEntity, Gson().toJson(result.data))
                        .commit()
                    HomeActivity.start(activity)
                    // Finishes this activity and those below it in the task, so Back from home
                    // does not return to sign-up.
                    finishAffinity()
                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@RegisterActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<ThirdLoginEntity>) {
                ToastUtil.showToast(this@RegisterActivity, result.msg)
            }
        })
        mWxLoginPresenter.attachView(object : UserContract.WechatLoginView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<ThirdLoginEntity>) {
                // Same steps as the QQ onSuccess; only the presenter that produced the result
                // differs.
                val loginEntity = result.data!!
                val token = loginEntity.token
                if (token.isNullOrBlank()) {
                    //需要绑定手机号码
                    ThirdLoginBindMobileActivity.start(
                        activity,
                        loginEntity.type,
                        loginEntity.auths
                    )
                } else {
                    ToastUtil.showToast(
                        this@RegisterActivity,
                        getString(R.string.login_sucesss)
                    )
                    AppManager.getInstance().loginEntity =
                            LoginEntity(
                                token,
                                loginEntity.mobile,
                                loginEntity.name,
                                loginEntity.avatar
                            )
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(PreferenceKeys.loginEntity, Gson().toJson(result.data))
                        .commit()
                    HomeActivity.start(activity)
                    finishAffinity()
                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@RegisterActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<ThirdLoginEntity>) {
                ToastUtil.showToast(this@RegisterActivity, result.msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the Tencent SDK, with a null listener, so it can
        // finish the QQ authorisation.
        Tencent.onActivityResultData(requestCode, resultCode, data, null)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the three attachView calls in init.
        mRegisterVerificationExistPresenter.detachView()
        mQQLoginPresenter.detachView()
        mWxLoginPresenter.detachView()
    }

    fun onLoginClick(v: View) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQQLogin(event: QqLoginEvent) {
        // Dismisses the dialog shown by onQQLoginClick, whatever the outcome.
        loadingDialog.dismiss()
        // 0 goes on to the server login, 1 and 2 show the cancel and error messages, and any other
        // code only closes the dialog.
        when (event.resultCode) {
            0 -> {
                mQQLoginPresenter.loginWithThirdParty(event.accessToken, event.openId)
            }
            1 -> ToastUtil.showToast(this, getString(R.string.third_login_cancel))
            2 -> ToastUtil.showToast(this, getString(R.string.third_login_error))
        }
    }

    fun onQQLoginClick(v: View) {
        // Stays visible until a QqLoginEvent arrives and onQQLogin dismisses it.
        loadingDialog.show()
        WeChatShare.getInstance().loginWithQq(activity)
    }

    fun onRegisterClick(v: View) {
        val mobile = mEtMobile.text.toString().trim()
        // The only input check is non-blank after trimming; there is no length or format check.
        if (mobile.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_monile))
            return
        }
        if (!mIvTerm.isSelected) {
            ToastUtil.showToast(this, getString(R.string.please_agree_term))
            return
        }
        // Makes no request if either check above fails.
        mRegisterVerificationExistPresenter.checkMobileExists(mobile, 1)
    }

    fun onTermClick(v: View) {
        // Toggles the selection state that onRegisterClick reads.
        mIvTerm.isSelected = !mIvTerm.isSelected
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLogin(event: WxCodeEvent) {
        loadingDialog.dismiss()
        // Same branching as onQQLogin, with the WeChat code sent to thirdLogin.
        when (event.errCode) {
            0 -> {
                mWxLoginPresenter.thirdLogin(event.code)
            }
            1 -> ToastUtil.showToast(this, getString(R.string.third_login_cancel))
            2 -> ToastUtil.showToast(this, getString(R.string.third_login_error))
        }
    }

    fun onWxLoginClick(v: View) {
        loadingDialog.show()
        // Unlike the QQ path, the loading dialog is passed to the SDK helper.
        WeChatShare.getInstance().loginWithWx(loadingDialog)
    }
}
