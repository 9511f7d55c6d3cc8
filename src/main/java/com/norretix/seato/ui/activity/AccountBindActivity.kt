/*
 * Lets the user link or unlink QQ and WeChat accounts to their profile and shows the current state
 * of each. Four presenters are attached in init, and each one shows or hides the shared loading
 * dialog and toasts its errors. The screen loads the bind state first and caches it in bindEntity.
 * A tap then either unbinds through the unbind presenter or starts a third-party login. That
 * login's result comes back through the EventBus handlers onQQLogin and onWxLogin, which pass the
 * token or code on to the matching bind presenter. All four presenters are detached in onDestroy.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.tencent.tauth.Tencent
import com.norretix.seato.R
import com.norretix.seato.event.WxCodeEvent
import com.norretix.seato.event.QqLoginEvent
import com.norretix.seato.manager.WeChatShare
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.AccountBindEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.user.AccountBindQQPresenter
import com.norretix.seato.mvp.presenter.user.AccountBindWxPresenter
import com.norretix.seato.mvp.presenter.user.AccountUnBindPresenter
import com.norretix.seato.mvp.presenter.user.GetAccountBindPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_account_bind.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountBindActivity : BaseActivity() {

  companion object {
    fun start(activity: AppCompatActivity) {
      activity.startActivity(Intent(activity, AccountBindActivity::class.java))
    }
  }

  /**
   * The presenters are lazy, but init uses all four, so each one is created when the activity is
   * constructed.
   */
  private val mGetAccountBindPresenter by lazy { GetAccountBindPresenter() }
  private val mAccountBindQQPresenter by lazy { AccountBindQQPresenter() }
  private val mAccountBindWxPresenter by lazy { AccountBindWxPresenter() }
  private val mAccountUnBindPresenter by lazy { AccountUnBindPresenter() }

  /**
   * Stays null until the first fetch succeeds. While it is null, taps on the QQ and WeChat rows do
   * nothing.
   */
  private var bindEntity: AccountBindEntity? = null
  // 2 = WeChat, 3 = QQ
  private var bindType: Int = 0

  /**
   * Views are attached in the constructor, before the layout exists. The callbacks only touch the
   * widgets and loadingDialog when they run later.
   */
  init {
    mGetAccountBindPresenter.attachView(object : UserContract.AccountBindView {
      override fun showLoading() {
        loadingDialog.show()
      }

      // A bind value of 1 means linked and shows the nickname with an unbind label. Any other
      // value clears the name and shows a bind label.
      override fun onSuccess(result: HttpResultEntity<AccountBindEntity>) {
        bindEntity = result.data
        bindEntity?.let {
          if (it.qq.bind == 1) {
            mTvQQName.text = it.qq.nick
            mTvQQBind.text = getString(R.string.unbind)
          } else {
            mTvQQName.text = ""
            mTvQQBind.text = getString(R.string.bind)
          }

          if (it.wx.bind == 1) {
            mTvWxName.text = it.wx.nick
            mTvWxBind.text = getString(R.string.unbind)
          } else {
            mTvWxName.text = ""
            mTvWxBind.text = getString(R.string.bind)
          }
        }
      }

      override fun hideLoading() {
        loadingDialog.dismiss()
      }

      override fun showError(msg: String, code: Int) {
        ToastUtil.showToast(this@AccountBindActivity, msg)
      }

      override fun onFailure(result: HttpResultEntity<AccountBindEntity>) {
        ToastUtil.showToast(this@AccountBindActivity, result.msg)
      }
    })

    mAccountBindQQPresenter.attachView(object : UserContract.BindQqView {
      override fun showLoading() {
        loadingDialog.show()
      }

      // The name is cleared right away and then filled in by fetching the bind state again, which
      // also refreshes bindEntity.
      override fun onSuccess(result: HttpResultEntity<String>) {
        ToastUtil.showToast(this@AccountBindActivity, getString(R.string.bind_success))
        mTvQQName.text = ""
        mTvQQBind.text = getString(R.string.unbind)
        mGetAccountBindPresenter.getAccountBind()
      }

      override fun hideLoading() {
        loadingDialog.dismiss()
      }

      override fun showError(msg: String, code: Int) {
        ToastUtil.showToast(this@AccountBindActivity, msg)
      }

      override fun onFailure(result: HttpResultEntity<String>) {
        ToastUtil.showToast(this@AccountBindActivity, result.msg)
      }
    })

    mAccountBindWxPresenter.attachView(object : UserContract.BindWxView {
      override fun showLoading() {
        loadingDialog.show()
      }

      override fun onSuccess(result: HttpResultEntity<String>) {
        ToastUtil.showToast(this@AccountBindActivity, getString(R.string.bind_success))
        mTvWxName.text = ""
        mTvWxBind.text = getString(R.string.unbind)
        mGetAccountBindPresenter.getAccountBind()
      }

      override fun hideLoading() {
        loadingDialog.dismiss()
      }

      override fun showError(msg: String, code: Int) {
        ToastUtil.showToast(this@AccountBindActivity, msg)
      }

      override fun onFailure(result: HttpResultEntity<String>) {
        ToastUtil.showToast(this@AccountBindActivity, result.msg)
      }
    })

    mAccountUnBindPresenter.attachView(object : UserContract.UnbindView {
      override fun showLoading() {
        loadingDialog.show()
      }

      // Unlike binding, unbinding does not fetch again. It edits the cached entity and the widgets
      // for the type stored in bindType just before the request. With bindType 2, only the WeChat
      // fields are reset.
      override fun onSuccess(result: HttpResultEntity<String>) {
        ToastUtil.showToast(this@AccountBindActivity, getString(R.string.unbind_success))

        bindEntity?.let {
          when (bindType) {
            2 -> {
              it.wx.bind = 0
              it.wx.nick = ""
              mTvWxName.text = ""
              mTvWxBind.text = getString(R.string.bind)
            }
            3 -> {
              it.qq.bind = 0
              it.qq.nick = ""
              mTvQQName.text = ""
              mTvQQBind.text = getString(R.string.bind)
            }
          }
        }
      }

      override fun hideLoading() {
        loadingDialog.dismiss()
      }

      override fun showError(msg: String, code: Int) {
        ToastUtil.showToast(this@AccountBindActivity, msg)
      }

      override fun onFailure(result: HttpResultEntity<String>) {
        ToastUtil.showToast(this@AccountBindActivity, result.msg)
      }
    })
  }

  override fun getLayoutId(): Int = R.layout.activity_account_bind

  override fun initView() {
    // Every row starts from the server state, so until this request succeeds no tap has any
    // effect.
    mGetAccountBindPresenter.getAccountBind()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Passes the activity result to the Tencent SDK so the QQ login started in onQQClick can
    // finish. The listener is null, so this activity learns the outcome only through onQQLogin.
    Tencent.onActivityResultData(requestCode, resultCode, data, null)
  }

  fun onBackClick(view: View) {
    finish()
  }

  /**
   * Detaching all four presenters stops late responses from updating widgets after the activity is
   * gone.
   */
  override fun onDestroy() {
    super.onDestroy()
    mGetAccountBindPresenter.detachView()
    mAccountBindQQPresenter.detachView()
    mAccountBindWxPresenter.detachView()
    mAccountUnBindPresenter.detachView()
  }

  fun onQQClick(view: View) {
    bindEntity?.let {
      if (it.qq.bind == 1) {
        bindType = 3
        // Unbinding goes through unbind with the account type, 3 for QQ.
        mAccountUnBindPresenter.unbind(bindType)
      } else {
        // The dialog stays up during the external login and is dismissed by onQQLogin whatever the
        // result is.
        loadingDialog.show()
        WeChatShare.getInstance().loginWithQq(activity)
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onQQLogin(event: QqLoginEvent) {
    loadingDialog.dismiss()
    // A result of 0 binds with the access token and openId, 1 means the user cancelled, and 2
    // means the login failed. Any other value only closes the dialog.
    when (event.resultCode) {
      0 -> mAccountBindQQPresenter.bindQq(event.accessToken, event.openId)
      1 -> ToastUtil.showToast(this, getString(R.string.third_login_cancel))
      2 -> ToastUtil.showToast(this, getString(R.string.third_login_error))
    }
  }

  fun onWxClick(view: View) {
    bindEntity?.let {
      if (it.wx.bind == 1) {
        // Sets bindType to 2 before unbinding, so the success callback resets the WeChat fields.
        bindType = 2
        mAccountUnBindPresenter.unbind(bindType)
      } else {
        loadingDialog.show()
        WeChatShare.getInstance().loginWithWx(loadingDialog)
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onWxLogin(event: WxCodeEvent) {
    loadingDialog.dismiss()
    // Uses the same codes as QQ, but on success only the code from the event is sent to the WeChat
    // bind presenter.
    when (event.errCode) {
      0 -> mAccountBindWxPresenter.bindWx(event.code)
      1 -> ToastUtil.showToast(this, getString(R.string.third_login_cancel))
      2 -> ToastUtil.showToast(this, getString(R.string.third_login_error))
    }
  }
}
