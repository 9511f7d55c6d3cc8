/*
 * Submits a new address through UserModel.saveAddress and routes the reply to the attached
 * AddAddressView: a status equal to successStatus goes to onSuccess, any other status goes to
 * onFailure, and a thrown error goes to onError.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class AddAddressPresenter : BasePresenter<UserContract.AddAddressView>() {

    /**
     * Introduce Model use lazy operator.
     */
    private val mModel by lazy {
        UserModel()
    }

    /**
     * Saves a new address and reports the result to the view.
     */
    fun addAddress(areaId:String,name:String,mobile:String,address:String) {
        checkViewAttached()

        view?.showLoading()

        // The subscription is kept through addDisposable; both callbacks hide loading first, and
        // view?. skips every call if the view has become null.
        val disposable = mModel
                .saveAddress(areaId, name, mobile, address)
                .subscribe({
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    view?.hideLoading()
                    view?.onError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })

        addDisposable(disposable)
    }
}
