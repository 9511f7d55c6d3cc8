package com.norretix.seato.mvp.model

import com.a.a.a.a.c.a
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.mvp.model.entity.AccountBindEntity
import com.norretix.seato.mvp.model.entity.AddAddressEntity
import com.norretix.seato.mvp.model.entity.AddBankCardEntity
import com.norretix.seato.mvp.model.entity.AddFinancialPaymentEntity
import com.norretix.seato.mvp.model.entity.AddOfferEntity
import com.norretix.seato.mvp.model.entity.AddressEntity
import com.norretix.seato.mvp.model.entity.BalanceRecordEntity
import com.norretix.seato.mvp.model.entity.BankCardEntity
import com.norretix.seato.mvp.model.entity.FinancialPaymentDetailEntity
import com.norretix.seato.mvp.model.entity.FinancialPaymentEntity
import com.norretix.seato.mvp.model.entity.FollowEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.mvp.model.entity.MessageEntity
import com.norretix.seato.mvp.model.entity.NoReadMessageEntity
import com.norretix.seato.mvp.model.entity.OfferDetailEntity
import com.norretix.seato.mvp.model.entity.OfferEntity
import com.norretix.seato.mvp.model.entity.OpenInvoiceDetailEntity
import com.norretix.seato.mvp.model.entity.RedPackageEntity
import com.norretix.seato.mvp.model.entity.ShareEntity
import com.norretix.seato.mvp.model.entity.ThirdLoginEntity
import com.norretix.seato.mvp.model.entity.UnpayCountEntity
import com.norretix.seato.mvp.model.entity.UserInfoEntity
import com.norretix.seato.mvp.model.entity.WxPayEntity
import com.norretix.seato.util.TimeUtils

import io.reactivex.h

/**
 * 仓库
 * 接口代理用这个
 */
class ApiRepository {

    /**
     * Every method here fetches HttpManager.getInstance() on each call and ends with the same
     * .a(a.a()) step, so new methods should keep both. The trailing 1 is fixed here, so callers
     * cannot choose it.
     */
    fun loginWithThirdCode(code: String): h<HttpResultEntity<ThirdLoginEntity>> =
            HttpManager.getInstance().userApiService.loginWithThirdCode(code, 1)
                    .a(a.a())

    /**
     * The password is passed through as received, with no hashing in this class.
     */
    fun verifyPayPassword(
            password: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.verifyPayPassword(password)
                    .a(a.a())

    fun fetchUserInfo(): h<HttpResultEntity<UserInfoEntity>> =
            HttpManager.getInstance().userApiService.fetchUserInfo()
                    .a(a.a())

    fun sendVerifyCode(mobile: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.sendVerifyCode(mobile, 1)
                    .a(a.a())

    fun sendRegisterCode(mobile: String): h<HttpResultEntity<String>> {
        // 随机串与秒级时间戳一起参与签名
        val nonce = TimeUtils.createNonce()
        // Integer division truncates to whole seconds, so 12345678 ms becomes 12345.
        val timestamp = System.currentTimeMillis() / 1000
        // The sign must be built from the same nonce and timestamp that are sent below. Generating
        // either value again would make the request disagree with its own sign. "register" is
        // fixed input to the sign, not a request field.
        val sign = TimeUtils.createSign("register", mobile, nonce, timestamp)
        // The two trailing 1s are fixed and not covered by the sign.
        return HttpManager.getInstance().userApiService.sendRegisterCode(mobile, nonce, timestamp, sign, 1, 1)
                .a(a.a())
    }

    /**
     * Both trailing constants are fixed, and this matches loginByToken.
     */
    fun loginByCode(
            mobile: String,
            code: String): h<HttpResultEntity<LoginEntity>> {

        return HttpManager.getInstance().userApiService.loginByCode(mobile, code, 1, 1)
                .a(a.a())
    }

    fun loginByToken(token: String): h<HttpResultEntity<LoginEntity>> {

        return HttpManager.getInstance().userApiService.loginByToken(token, 1, 1)
                .a(a.a())
    }

    fun checkMobile(mobile: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.checkMobile(mobile)
                    .a(a.a())

    fun resetPassword(code: String, password: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.resetPassword(code, password)
                    .a(a.a())

    /**
     * All fields, including sign, are forwarded unchanged. This class neither builds nor checks
     * that signature, unlike sendRegisterCode.
     */
    fun notifyPayResult(resultStatus: String, outTradeNo: String, code: String, totalAmount: String,
                        sign: String, signType: String, appId: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.notifyPayResult(resultStatus, outTradeNo, code, totalAmount,
                    sign, signType, appId)
                    .a(a.a())

    fun archiveById(id: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.archiveById(id)
                    .a(a.a())

    /**
     * The totals arrive as ready-made Strings and are forwarded as given. Nothing here checks that
     * containerTotalPrice plus extraTotalPrice matches totalPrice, or that totalPriceRMB agrees.
     */
    fun createOffer(id: String,
                    hasSeaFreight: Double,
                    containers: String,
                    extraPrices: String,
                    containerTotalPrice: String,
                    extraTotalPrice: String,
                    totalPrice: String,
                    totalPriceRMB: String): h<HttpResultEntity<AddOfferEntity>> =
            HttpManager.getInstance().userApiService.createOffer(id,
                    hasSeaFreight,
                    containers,
                    extraPrices,
                    containerTotalPrice,
                    extraTotalPrice,
                    totalPrice,
                    totalPriceRMB)
                    .a(a.a())

    /**
     * ids is one preformatted String, and the caller decides how several ids are joined. The same
     * holds for deleteIds, clearIds and confirmByIds.
     */
    fun removeIds(ids: String, unlockingMode: Int): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.removeIds(ids, unlockingMode)
                    .a(a.a())

    fun changePassword(password: String, newPassword: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.changePassword(password, newPassword)
                    .a(a.a())

    /**
     * Several arguments share a type and are passed by position, so their order must match the
     * service call exactly.
     */
    fun addBankCard(name: String, idcard: String, bank: String,
                    openBank: String,
                    bankCard: String,
                    type: Int,
                    bankId: String,
                    areaId: String): h<HttpResultEntity<AddBankCardEntity>> =
            HttpManager.getInstance().userApiService.addBankCard(name, idcard, bank,
                    openBank,
                    bankCard, type, bankId, areaId)
                    .a(a.a())

    fun saveAddress(
            id: String,
            name: String,
            mobile: String,
            address: String): h<HttpResultEntity<AddAddressEntity>> =
            HttpManager.getInstance().userApiService.saveAddress(id, name, mobile,
                    address)
                    .a(a.a())

    /**
     * page and limit are not checked, so zero or negative values reach the server unchanged. The
     * same applies to the other paged fetches.
     */
    fun fetchBankCards(
            page: Int, limit: Int): h<HttpResultEntity<ListEntity<BankCardEntity>>> =
            HttpManager.getInstance().userApiService.fetchBankCards(page, limit)
                    .a(a.a())

    fun fetchAddresses(
            id: String,
            page: Int, limit: Int): h<HttpResultEntity<ListEntity<AddressEntity>>> =
            HttpManager.getInstance().userApiService.fetchAddresses(id, page, limit)
                    .a(a.a())

    fun fetchOffers(page: Int, limit: Int): h<HttpResultEntity<ListEntity<OfferEntity>>> =
            HttpManager.getInstance().userApiService.fetchOffers(page, limit)
                    .a(a.a())

    /**
     * two is forwarded as the first argument without any check.
     */
    fun fetchFollows(two: Int, page: Int, limit: Int): h<HttpResultEntity<ListEntity<FollowEntity>>> =
            HttpManager.getInstance().userApiService.fetchFollows(two, page, limit)
                    .a(a.a())

    /**
     * This has the same parameter list as createWxPay. Keep the two in step so both payment paths
     * send identical order data.
     */
    fun payOrder(orderId: String, pay_source: Int, price: String, payPrice: String, redPackages: String, financial: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.payOrder(orderId, pay_source, price, payPrice, redPackages, financial)
                    .a(a.a())

    /**
     * Unlike loginByCode, type comes from the caller. Only the first constant stays fixed.
     */
    fun loginByCodeWithAuth(
            mobile: String,
            code: String,
            type: Int,
            auths: String): h<HttpResultEntity<LoginEntity>> {

        return HttpManager.getInstance().userApiService.loginByCodeWithAuth(mobile, code, 1, type, auths)
                .a(a.a())
    }

    /**
     * Unlike addBankCard, this takes no name or idcard, so those cannot be changed through this
     * call.
     */
    fun updateBankCard(id: String, bank: String, openBank: String, bankCard: String,
                       type: Int, bankId: String, areaId: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.updateBankCard(id, bank, openBank, bankCard, type, bankId, areaId)
                    .a(a.a())

    /**
     * The trailing 1 is fixed, so callers only supply mobile, code and name.
     */
    fun addFinancialPayment(mobile: String, code: String, name: String): h<HttpResultEntity<AddFinancialPaymentEntity>> =
            HttpManager.getInstance().userApiService.addFinancialPayment(mobile, code, name, 1)
                    .a(a.a())

    fun submitCategoryContent(categoryId: String, categoryName: String, content: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.submitCategoryContent(categoryId, categoryName, content)
                    .a(a.a())

    fun fetchRecordDetail(id: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.fetchRecordDetail(id)
                    .a(a.a())

    fun fetchStatusText(status: Int): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.fetchStatusText(status)
                    .a(a.a())

    fun setPayPassword(password: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.setPayPassword(password)
                    .a(a.a())

    fun fetchRecordStatus(id: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.fetchRecordStatus(id)
                    .a(a.a())

    fun unbindThirdLogin(accessToken: String, openId: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.unbindThirdLogin(accessToken, openId)
                    .a(a.a())

    /**
     * Most of these sixteen arguments are Strings passed by position, so swapping two of them
     * still compiles and sends wrong fields. Keep the order identical to the service call.
     * hasSeaFreight is an Int here but a Double in createOffer.
     */
    fun submitInvoice(orderId: String, unlockingMode: Int,
                      hasSeaFreight: Int, invoiceType: Int, company: String,
                      content: String, taxNumber: String, bank: String,
                      bankCard: String, companyAddress: String, companyMobile: String, name: String, mobile: String,

                      address: String, email: String, remark: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.submitInvoice(orderId, unlockingMode,
                    hasSeaFreight,
                    invoiceType, company, content, taxNumber, bank,
                    bankCard, companyAddress, companyMobile, name, mobile, address, email, remark)
                    .a(a.a())

    /**
     * A fixed 1 is added here, while unbindThirdLogin sends only the token and openId.
     */
    fun bindThirdLogin(accessToken: String, openId: String): h<HttpResultEntity<ThirdLoginEntity>> =
            HttpManager.getInstance().userApiService.bindThirdLogin(accessToken, openId, 1)
                    .a(a.a())

    fun fetchAccountBind(): h<HttpResultEntity<AccountBindEntity>> =
            HttpManager.getInstance().userApiService.fetchAccountBind()
                    .a(a.a())

    fun fetchNoReadMessage(): h<HttpResultEntity<NoReadMessageEntity>> =
            HttpManager.getInstance().userApiService.fetchNoReadMessage()
                    .a(a.a())

    fun fetchOpenInvoiceDetail(): h<HttpResultEntity<OpenInvoiceDetailEntity>> =
            HttpManager.getInstance().userApiService.fetchOpenInvoiceDetail()
                    .a(a.a())

    fun fetchByCode(code: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.fetchByCode(code)
                    .a(a.a())

    fun deleteIds(ids: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.deleteIds(ids)
                    .a(a.a())

    fun fetchRedPackages(status: String, page: Int, limit: Int): h<HttpResultEntity<ListEntity<RedPackageEntity>>> =
            HttpManager.getInstance().userApiService.fetchRedPackages(status, page, limit)
                    .a(a.a())

    fun clearIds(ids: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.clearIds(ids)
                    .a(a.a())

    fun sendCaptcha(mobile: String, type: Int): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.sendCaptcha(mobile, type)
                    .a(a.a())

    /**
     * Amounts stay Strings and are not parsed or compared here, so price and payPrice reach the
     * server exactly as the caller formatted them.
     */
    fun createWxPay(orderId: String, pay_source: Int, price: String, payPrice: String, redPackages: String, financial: String): h<HttpResultEntity<WxPayEntity>> =
            HttpManager.getInstance().userApiService.createWxPay(orderId, pay_source, price, payPrice, redPackages, financial)
                    .a(a.a())

    fun fetchBalanceRecords(page: Int, limit: Int): h<HttpResultEntity<ListEntity<BalanceRecordEntity>>> =
            HttpManager.getInstance().userApiService.fetchBalanceRecords(page, limit)
                    .a(a.a())

    /**
     * A fixed 1 is sent ahead of the paging values, and pageSize goes out where the other lists
     * send limit.
     */
    fun fetchMessages(page: Int, pageSize: Int): h<HttpResultEntity<ListEntity<MessageEntity>>> =
            HttpManager.getInstance().userApiService.fetchMessages(1, page, pageSize)
                    .a(a.a())

    fun fetchFinancialPayments(page: Int, limit: Int): h<HttpResultEntity<ListEntity<FinancialPaymentEntity>>> =
            HttpManager.getInstance().userApiService.fetchFinancialPayments(page, limit)
                    .a(a.a())

    fun updateName(id: String, name: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.updateName(id, name)
                    .a(a.a())

    /**
     * money is forwarded as an unparsed String, so empty or malformed amounts are not caught here.
     */
    fun withdrawToBankCard(bankCard: String, money: String, password: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.withdrawToBankCard(bankCard, money, password)
                    .a(a.a())

    fun fetchUnpayCount(): h<HttpResultEntity<UnpayCountEntity>> =
            HttpManager.getInstance().userApiService.fetchUnpayCount()
                    .a(a.a())

    fun fetchShareInfo(): h<HttpResultEntity<ShareEntity>> =
            HttpManager.getInstance().userApiService.fetchShareInfo()
                    .a(a.a())

    fun fetchFinancialPaymentDetail(id: String): h<HttpResultEntity<FinancialPaymentDetailEntity>> =
            HttpManager.getInstance().userApiService.fetchFinancialPaymentDetail(id)
                    .a(a.a())

    fun fetchSettings(): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.fetchSettings()
                    .a(a.a())

    fun fetchOfferDetail(id: String): h<HttpResultEntity<OfferDetailEntity>> =
            HttpManager.getInstance().userApiService.fetchOfferDetail(id)
                    .a(a.a())

    fun confirmByIds(ids: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.confirmByIds(ids)
                    .a(a.a())

    fun updateStatus(id: String, status: Int): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.updateStatus(id, status)
                    .a(a.a())

    fun verifyCode(code: String): h<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.verifyCode(code)
                    .a(a.a())
}
