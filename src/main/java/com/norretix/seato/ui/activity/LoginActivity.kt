/*
 * Phone-number and third-party (QQ, WeChat) login screen. A mobile login goes from onLoginClick to
 * the MobileExistsPresenter. Its result either offers registration or opens the verification-code
 * page in login mode. A QQ or WeChat login starts through WeChatShare, and the SDK result comes
 * back as an EventBus event on the main thread. The handler forwards the token or code to the
 * matching presenter. A successful third-party reply either opens mobile binding or saves the
 * session and jumps to HomeActivity. The presenters are attached in init and detached in
 * onDestroy.
 */
package com.norretix.seato.ui.activity

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.google.gson.Gson
import com.tencent.tauth.Tencent
import com.norretix.seato.R
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.event.WxCodeEvent
import com.norretix.seato.event.QqLoginEvent
import com.norretix.seato.manager.AppManager
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.manager.WeChatShare
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.mvp.model.entity.ThirdLoginEntity
import com.norretix.seato.mvp.presenter.user.MobileExistsPresenter
import com.norretix.seato.mvp.presenter.user.ThirdLoginPresenter
import com.norretix.seato.mvp.presenter.user.ThirdPartyLoginPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity() {

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. The isReLogin extra
         * makes initView clear the stored session.
         */
        fun startReLogin(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("isReLogin", true)
            context.startActivity(intent)
        }

        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }

    }

    /**
     * Lazy because the intent is only available once the activity exists; it is first read in
     * initView.
     */
    private val isReLogin by lazy { intent.getBooleanExtra("isReLogin", false) }

    /**
     * Although lazy, each presenter is created during construction, because the init block touches
     * it to attach its view.
     */
    private val registerVerificationPresenter by lazy { MobileExistsPresenter() }

    private val qqLoginPresenter by lazy { ThirdPartyLoginPresenter() }

    private val wxLoginPresenter by lazy { ThirdLoginPresenter() }

    /**
     * Views are attached at construction, before onCreate, so the callbacks may only touch
     * loadingDialog, mEtMobile and context when they run later.
     */
    init {
        registerVerificationPresenter.attachView(object : UserContract.MobileExistsView {

            override fun showLoading() {
                loadingDialog.show()
            }

            // The dialog's cancel button has a null listener; its register button opens the
            // verification-code page in mode 1 with the trimmed number currently in mEtMobile.
            override fun onSuccess(result: HttpResultEntity<String>) {
                CustomDialog(context).configure(
                        getString(R.string.tips), getString(R.string.unregistered_registered),
                        getString(R.string.cancel), getString(R.string.register),
                        null,
                        View.OnClickListener {
                            // 1: verification code page for registering
                            VerificationCodeActivity.start(activity, mEtMobile.text.toString().trim(), 1)
                        }).show()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.longToast(this@LoginActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            // Result code 10026 goes to the verification-code page in mode 0; every other code
            // only toasts the server message.
            override fun onFailure(result: HttpResultEntity<String>) {
                when (result.code) {
                    10026 -> {
                        // 0: verification code page for logging in
                        VerificationCodeActivity.start(activity, mEtMobile.text.toString().trim(), 0)
                    }
                    else -> ToastUtil.longToast(this@LoginActivity, result.msg)
                }
            }
        })

        qqLoginPresenter.attachView(object : UserContract.QqLoginView {
            override fun showLoading() {
                loadingDialog.show()
            }

            // A null or blank token sends the returned type and auths to
            // ThirdLoginBindMobileActivity, and nothing is saved. Any other token is a complete
            // login.
            override fun onSuccess(result: HttpResultEntity<ThirdLoginEntity>) {
                if (result.data?.token.isNullOrBlank()) {
                    result.run {
                        ThirdLoginBindMobileActivity.start(activity, data!!.type, data!!.auths)
                    }
                } else {
                    ToastUtil.longToast(this@LoginActivity, getString(R.string.login_sucesss))
                    // The session is kept in two places: in memory on AppManager, and as the whole
                    // ThirdLoginEntity serialized to JSON in default preferences. commit() writes
                    // synchronously before navigating. finishAffinity() then removes this screen
                    // and the activities beneath it in the task.
                    AppManager.getInstance().loginEntity = LoginEntity(result.data!!.token, result.data!!.mobile
                            , result.data!!.name, result.data!!.avatar)
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PreferenceKeys.loginEntity, Gson().toJson(result.data)).commit()
                    HomeActivity.start(activity)
                    finishAffinity()
                }
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.longToast(this@LoginActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<ThirdLoginEntity>) {
                ToastUtil.longToast(this@LoginActivity, result.msg)
            }

        })

        // Handles WeChat replies exactly as the QQ view does. Only the presenter that produces the
        // result differs.
        wxLoginPresenter.attachView(object : UserContract.WechatLoginView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<ThirdLoginEntity>) {
                if (result.data?.token.isNullOrBlank()) {
                    result.run {
                        ThirdLoginBindMobileActivity.start(activity, data!!.type, data!!.auths)
                    }
                } else {
                    ToastUtil.longToast(this@LoginActivity, getString(R.string.login_sucesss))
                    AppManager.getInstance().loginEntity = LoginEntity(result.data!!.token, result.data!!.mobile
                            , result.data!!.name, result.data!!.avatar)
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PreferenceKeys.loginEntity, Gson().toJson(result.data)).commit()
                    HomeActivity.start(activity)
                    finishAffinity()
                }
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.longToast(this@LoginActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<ThirdLoginEntity>) {
                ToastUtil.longToast(this@LoginActivity, result.msg)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }


    override fun initView() {
        // A forced re-login wipes both the in-memory and the persisted session, so neither copy
        // survives into the new login.
        if (isReLogin) {
            ToastUtil.longToast(this, getString(R.string.login_invalid))
            AppManager.getInstance().loginEntity = null
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove(PreferenceKeys.loginEntity)
                    .commit()
        }

        // The terms box starts checked. onTermClick toggles it, and onLoginClick refuses to
        // proceed while it is unchecked.
        mIvTerm.isSelected = true

        // characters 11..17 of the text are the clickable term link
        val spannable = SpannableString(getString(R.string.read_and_agree_to_the_term))
        // Both spans cover characters 11 through 16, since the end index 17 is exclusive. If the
        // string resource changes, these offsets must change with it; setSpan throws when the text
        // is shorter than 17 characters.
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)), 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                // Opens the article URL that HttpManager builds for id "1".
                WebActivity.launch(activity, HttpManager.getInstance().getArticleUrl("1"))

            }
        }, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvTerm.text = spannable
        // Paired with LinkMovementMethod below, which is required for the ClickableSpan to receive
        // taps. The transparent highlight hides the tap background.
        mTvTerm.setLinkTextColor(ContextCompat.getColor(context, R.color.blue))
        mTvTerm.highlightColor = ContextCompat.getColor(context, R.color.transparent)
        mTvTerm.movementMethod = LinkMovementMethod.getInstance()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the three views attached in init, after the base class has handled its own
        // teardown.
        registerVerificationPresenter.detachView()
        qqLoginPresenter.detachView()
        wxLoginPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the Tencent SDK so it can process the QQ authorization
        // reply.
        Tencent.onActivityResultData(requestCode, resultCode, data, null)
    }

    /**
     * Handles QqLoginEvent on the QQ path. Codes are 0 success, 1 cancel, 2 failure. Any other
     * code only dismisses the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQQLogin(event: QqLoginEvent) {
        // The dialog shown in onQQLoginClick is dismissed first, whatever the code, so codes
        // outside 0, 1 and 2 end silently.
        loadingDialog.dismiss()
        when (event.resultCode) {
            0 /*成功*/
            -> {
                // Only a success reaches the network. The presenter shows its own loading dialog
                // through the attached view.
                qqLoginPresenter.loginWithThirdParty(event.accessToken, event.openId)
            }
            1 -> {/*取消*/
                ToastUtil.longToast(this, getString(R.string.third_login_cancel))
            }
            2 /*失败*/
            -> {
                ToastUtil.longToast(this, getString(R.string.third_login_error))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLogin(event: WxCodeEvent) {
        // Same code scheme as the QQ handler; a success passes only the authorization code to the
        // WeChat presenter.
        loadingDialog.dismiss()
        when (event.errCode) {
            0 /*成功*/
            -> {
                wxLoginPresenter.thirdLogin(event.code)
            }
            1 -> {/*取消*/
                ToastUtil.longToast(this, getString(R.string.third_login_cancel))
            }
            2 /*失败*/
            -> {
                ToastUtil.longToast(this, getString(R.string.third_login_error))
            }
        }
    }


    fun onBackClick(v: View) {
        finish()
    }

    fun onTermClick(v: View) {
        mIvTerm.isSelected = !mIvTerm.isSelected
    }

    fun onRegisterClick(v: View) {
        RegisterActivity.start(activity)
    }

    fun onWxLoginClick(v: View) {
        loadingDialog.show()
        // The loading dialog is handed to WeChatShare along with the request.
        WeChatShare.getInstance().loginWithWx(loadingDialog)
    }

    fun onQQLoginClick(v: View) {
        loadingDialog.show()
        // QQ login needs the activity so that its result returns through onActivityResult above.
        WeChatShare.getInstance().loginWithQq(activity)
    }

    fun onLoginClick(v: View) {
        val mobile = mEtMobile.text.toString().trim()
        // Checks run in order: first a blank number, then the unchecked terms box. Only then is
        // the lookup sent, with mode 1.
        if (mobile.isBlank()) {
            ToastUtil.longToast(this, getString(R.string.please_input_monile))
            return
        }
        if (!mIvTerm.isSelected) {
            ToastUtil.longToast(this, getString(R.string.please_agree_term))
            return
        }
        registerVerificationPresenter.checkMobileExists(mobile, 1)
    }

}
