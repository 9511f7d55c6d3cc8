/*
 * Wraps the user API service's account, login, payment, bank card, address, offer, invoice,
 * message and collection requests as methods that each return an Observable of HttpResultEntity.
 * The class holds no state, so instances are interchangeable and the methods can be called in any
 * order. Only sendRegisterCode computes values of its own: a nonce, a seconds timestamp and a sign
 * made from them. Every other method forwards its arguments, in some cases adding fixed constants.
 * Callers read the status of the result entity before using its data, as the presenters do.
 */
package com.norretix.seato.mvp.model

import com.base.library.common.core.utils.SchedulerUtils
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

import io.reactivex.Observable

/**
 * 仓库
 * 接口代理用这个
 */
class UserModel {

    /**
     * Every method here fetches HttpManager.getInstance() on each call and ends with the same
     * .compose(SchedulerUtils.ioToMain()) step, so new methods should keep both. The trailing 1 is fixed here, so callers
     * cannot choose it.
     */
    fun loginWithThirdCode(code: String): Observable<HttpResultEntity<ThirdLoginEntity>> =
            HttpManager.getInstance().userApiService.loginWithWxchat(code, 1)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The password is passed through as received, with no hashing in this class.
     */
    fun createPayPassword(
            password: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.createAccountPassword(password)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * No arguments are sent from here. The account whose info comes back is not chosen in this
     * class.
     */
    fun fetchUserInfo(): Observable<HttpResultEntity<UserInfoEntity>> =
            HttpManager.getInstance().userApiService.getUserInfo()
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The mobile goes out with a fixed 1 and without any nonce or sign, unlike sendRegisterCode.
     * It is not trimmed or validated here.
     */
    fun sendVerifyCode(mobile: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.sendLoginCode(mobile, 1)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Each call makes a fresh nonce, timestamp and sign. Nothing is stored, so two calls never
     * share these values, even within the same second.
     */
    fun sendRegisterCode(mobile: String): Observable<HttpResultEntity<String>> {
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
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Both trailing constants are fixed, and this matches loginByToken.
     */
    fun loginByCode(
            mobile: String,
            code: String): Observable<HttpResultEntity<LoginEntity>> {

        // mobile comes before code, and both are Strings, so swapping them still compiles but
        // sends the wrong fields.
        return HttpManager.getInstance().userApiService.loginByCode(mobile, code, 1, 1)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Uses the same two fixed 1s and returns the same LoginEntity result as loginByCode, so one
     * result handler can serve both login paths.
     */
    fun loginByToken(token: String): Observable<HttpResultEntity<LoginEntity>> {

        return HttpManager.getInstance().userApiService.loginByFlash(token, 1, 1)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Only the mobile is sent, with no constant added, unlike sendVerifyCode.
     */
    fun sendFinancialPaymentCode(mobile: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.sendPayerCode(mobile)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * code is sent before password. Both are Strings passed by position.
     */
    fun addRedPackage(code: String, password: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.createRedPacket(code, password)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * All fields, including sign, are forwarded unchanged. This class neither builds nor checks
     * that signature, unlike sendRegisterCode.
     */
    fun notifyPayResult(resultStatus: String, outTradeNo: String, code: String, totalAmount: String,
                        sign: String, signType: String, appId: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.reportAliPayResult(resultStatus, outTradeNo, code, totalAmount,
                    sign, signType, appId)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Takes a single id, unlike the plural delete methods, which take one preformatted ids String.
     */
    fun deleteBankCard(id: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.deleteBankCard(id)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The totals arrive as ready-made Strings and are forwarded as given. Nothing here checks that
     * containerTotalPrice plus extraTotalPrice matches totalPrice, or that totalPriceRMB agrees.
     */
    fun createOffer(id: String,
                    exchangeRate: Double,
                    containers: String,
                    extraPrices: String,
                    containerTotalPrice: String,
                    extraTotalPrice: String,
                    totalPrice: String,
                    totalPriceRMB: String): Observable<HttpResultEntity<AddOfferEntity>> =
            HttpManager.getInstance().userApiService.createOffer(id,
                    exchangeRate,
                    containers,
                    extraPrices,
                    containerTotalPrice,
                    extraTotalPrice,
                    totalPrice,
                    totalPriceRMB)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * ids is one preformatted String, and the caller decides how several ids are joined. The same
     * holds for deleteFinancialPayments, deleteAddresses and deleteOffers.
     */
    fun deleteFollows(ids: String, type: Int): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.deleteCollections(ids, type)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The old password goes first and the new one second. They are not compared, so equal values
     * are still sent.
     */
    fun changePassword(password: String, newPassword: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.updateAccountPassword(password, newPassword)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Several arguments share a type and are passed by position, so their order must match the
     * service call exactly.
     */
    fun addBankCard(name: String, idcard: String, bank: String,
                    openBank: String,
                    bankCard: String,
                    type: Int,
                    bankId: String,
                    areaId: String): Observable<HttpResultEntity<AddBankCardEntity>> =
            HttpManager.getInstance().userApiService.createBankCard(name, idcard, bank,
                    openBank,
                    bankCard, type, bankId, areaId)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * id is passed first and forwarded as given, even when it is empty. This class adds nothing to
     * the address fields.
     */
    fun saveAddress(
            id: String,
            name: String,
            mobile: String,
            address: String): Observable<HttpResultEntity<AddAddressEntity>> =
            HttpManager.getInstance().userApiService.createAddress(id, name, mobile,
                    address)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * page and limit are not checked, so zero or negative values reach the server unchanged. The
     * same applies to the other paged fetches.
     */
    fun fetchBankCards(
            page: Int, limit: Int): Observable<HttpResultEntity<ListEntity<BankCardEntity>>> =
            HttpManager.getInstance().userApiService.getBankCards(page, limit)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The id is sent ahead of the paging values.
     */
    fun fetchAddresses(
            id: String,
            page: Int, limit: Int): Observable<HttpResultEntity<ListEntity<AddressEntity>>> =
            HttpManager.getInstance().userApiService.getAddresses(id, page, limit)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Only the paging values are sent. No filter is applied here.
     */
    fun fetchOffers(page: Int, limit: Int): Observable<HttpResultEntity<ListEntity<OfferEntity>>> =
            HttpManager.getInstance().userApiService.getOffers(page, limit)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * type is forwarded as the first argument without any check.
     */
    fun fetchFollows(type: Int, page: Int, limit: Int): Observable<HttpResultEntity<ListEntity<FollowEntity>>> =
            HttpManager.getInstance().userApiService.getCollections(type, page, limit)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * This has the same parameter list as createWxPay. Keep the two in step so both payment paths
     * send identical order data.
     */
    fun payOrder(orderId: String, pay_source: Int, price: String, payPrice: String, redPackages: String, financial: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.createAliPay(orderId, pay_source, price, payPrice, redPackages, financial)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Unlike loginByCode, type comes from the caller. Only the first constant stays fixed.
     */
    fun loginByCodeWithAuth(
            mobile: String,
            code: String,
            type: Int,
            auths: String): Observable<HttpResultEntity<LoginEntity>> {

        // auths is a preformatted String forwarded as is. The fixed 1 sits third, between code and
        // type.
        return HttpManager.getInstance().userApiService.registerAndLogin(mobile, code, 1, type, auths)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Carries the same fields as addBankCard, with id placed first, and returns a plain String
     * result instead of AddBankCardEntity.
     */
    fun updateBankCard(id: String, name: String, idCard: String, bank: String, openBank: String, bankCard: String,
                       type: Int, bankId: String, areaId: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.updateBankCard(id, name, idCard, bank, openBank, bankCard, type, bankId, areaId)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The trailing 1 is fixed, so callers only supply mobile, code and name.
     */
    fun addFinancialPayment(mobile: String, code: String, name: String): Observable<HttpResultEntity<AddFinancialPaymentEntity>> =
            HttpManager.getInstance().userApiService.createPayer(mobile, code, name, 1)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The category id and name are both sent, and nothing here checks that they belong together.
     */
    fun submitCategoryContent(categoryId: String, categoryName: String, content: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.createFeedback(categoryId, categoryName, content)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Takes only an id, as confirmScanLogin does. This class does not enforce any order between
     * the two calls.
     */
    fun scanLoginCode(id: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.scanLoginCode(id)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * type is forwarded unchecked. fetchAccountBind is the call that returns the current bindings
     * as an AccountBindEntity.
     */
    fun cancelAccountBind(type: Int): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.cancelAccountBind(type)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Only the new password is sent. No code from verifyCode is attached by this method.
     */
    fun resetPayPassword(password: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.forgetAccountPassword(password)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The same id that scanLoginCode takes is sent to confirmAppLogin, with nothing added.
     */
    fun confirmScanLogin(id: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.confirmAppLogin(id)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * accessToken goes before openId, the same order in which QqLoginEvent declares them.
     */
    fun bindQq(accessToken: String, openId: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.bindQq(accessToken, openId)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Most of these sixteen arguments are Strings passed by position, so swapping two of them
     * still compiles and sends wrong fields. Keep the order identical to the service call.
     */
    fun submitInvoice(orderId: String, type: Int,
                      paperType: Int, receiptType: Int, company: String,
                      content: String, taxNumber: String, bank: String,
                      bankCard: String, companyAddress: String, companyMobile: String, name: String, mobile: String,

                      address: String, email: String, remark: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.createReceipt(orderId, type,
                    paperType,
                    receiptType, company, content, taxNumber, bank,
                    bankCard, companyAddress, companyMobile, name, mobile, address, email, remark)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * A fixed 1 is added here, while bindQq sends only the token and openId.
     */
    fun loginWithQq(accessToken: String, openId: String): Observable<HttpResultEntity<ThirdLoginEntity>> =
            HttpManager.getInstance().userApiService.loginWithQq(accessToken, openId, 1)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * A no-argument fetch whose data is an AccountBindEntity.
     */
    fun fetchAccountBind(): Observable<HttpResultEntity<AccountBindEntity>> =
            HttpManager.getInstance().userApiService.getAccountBinds()
                    .compose(SchedulerUtils.ioToMain())

    /**
     * A no-argument fetch. The count comes back inside NoReadMessageEntity.
     */
    fun fetchNoReadMessage(): Observable<HttpResultEntity<NoReadMessageEntity>> =
            HttpManager.getInstance().userApiService.getUnreadMessages()
                    .compose(SchedulerUtils.ioToMain())

    /**
     * A no-argument fetch of OpenInvoiceDetailEntity. No order id is sent, unlike submitInvoice.
     */
    fun fetchOpenInvoiceDetail(): Observable<HttpResultEntity<OpenInvoiceDetailEntity>> =
            HttpManager.getInstance().userApiService.getOpenInvoiceDetail()
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Sends only the code, while loginWithThirdCode adds a fixed 1 to the same kind of code.
     */
    fun bindWx(code: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.bindWxchat(code)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Forwards the ids String to deletePayers unchanged.
     */
    fun deleteFinancialPayments(ids: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.deletePayers(ids)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * status is a String here, while the filters in the other list calls are Ints. It is sent
     * before the paging values.
     */
    fun fetchRedPackages(status: String, page: Int, limit: Int): Observable<HttpResultEntity<ListEntity<RedPackageEntity>>> =
            HttpManager.getInstance().userApiService.getRedPackets(status, page, limit)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Forwards the ids String unchanged. An empty String is still sent.
     */
    fun deleteAddresses(ids: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.deleteAddresses(ids)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Sends mobile and type. The answer is a plain String result, not a boolean.
     */
    fun checkMobileExists(mobile: String, type: Int): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.checkRegisteredPhone(mobile, type)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Amounts stay Strings and are not parsed or compared here, so price and payPrice reach the
     * server exactly as the caller formatted them.
     */
    fun createWxPay(orderId: String, pay_source: Int, price: String, payPrice: String, redPackages: String, financial: String): Observable<HttpResultEntity<WxPayEntity>> =
            HttpManager.getInstance().userApiService.createWxPay(orderId, pay_source, price, payPrice, redPackages, financial)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Only the paging values are sent.
     */
    fun fetchBalanceRecords(page: Int, limit: Int): Observable<HttpResultEntity<ListEntity<BalanceRecordEntity>>> =
            HttpManager.getInstance().userApiService.getBalanceRecords(page, limit)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * A fixed 1 is sent ahead of the paging values, and pageSize goes out where the other lists
     * send limit.
     */
    fun fetchMessages(page: Int, pageSize: Int): Observable<HttpResultEntity<ListEntity<MessageEntity>>> =
            HttpManager.getInstance().userApiService.getMessages(1, page, pageSize)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Only the paging values are sent. Single payers are read through fetchFinancialPaymentDetail.
     */
    fun fetchFinancialPayments(page: Int, limit: Int): Observable<HttpResultEntity<ListEntity<FinancialPaymentEntity>>> =
            HttpManager.getInstance().userApiService.getPayers(page, limit)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Only id and name are sent. The mobile given to addFinancialPayment is not part of this call.
     */
    fun updateFinancialPayment(id: String, name: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.updatePayer(id, name)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * money is forwarded as an unparsed String, so empty or malformed amounts are not caught here.
     */
    fun withdrawToBankCard(bankCard: String, money: String, password: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.withdraw(bankCard, money, password)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * A no-argument fetch whose data is UnpayCountEntity.
     */
    fun fetchUnpayCount(): Observable<HttpResultEntity<UnpayCountEntity>> =
            HttpManager.getInstance().userApiService.getUnpayCount()
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Calls createShare with no arguments, and its data is a ShareEntity.
     */
    fun fetchShareInfo(): Observable<HttpResultEntity<ShareEntity>> =
            HttpManager.getInstance().userApiService.createShare()
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The id is forwarded to getPayerDetail unchanged.
     */
    fun fetchFinancialPaymentDetail(id: String): Observable<HttpResultEntity<FinancialPaymentDetailEntity>> =
            HttpManager.getInstance().userApiService.getPayerDetail(id)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * No mobile is passed, unlike sendVerifyCode and sendRegisterCode. verifyCode sends the
     * received code back.
     */
    fun sendAccountCode(): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.sendAccountCode()
                    .compose(SchedulerUtils.ioToMain())

    /**
     * The id is forwarded to getOfferDetail unchanged.
     */
    fun fetchOfferDetail(id: String): Observable<HttpResultEntity<OfferDetailEntity>> =
            HttpManager.getInstance().userApiService.getOfferDetail(id)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Forwards the ids String unchanged.
     */
    fun deleteOffers(ids: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.deleteOffers(ids)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * id goes before type here, while fetchFollows sends type first and deleteFollows sends ids
     * first. Watch the positions when editing.
     */
    fun addFollow(id: String, type: Int): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.addCollection(id, type)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * Sends only the code to checkAccountCode. The result is a plain String.
     */
    fun verifyCode(code: String): Observable<HttpResultEntity<String>> =
            HttpManager.getInstance().userApiService.checkAccountCode(code)
                    .compose(SchedulerUtils.ioToMain())
}
