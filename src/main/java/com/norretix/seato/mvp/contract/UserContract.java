/*
 * Groups the user-account view callbacks, each pairing BaseView's loading and error hooks with an
 * HttpCallback bound to one payload type. A result reaches a view through onSuccess or onFailure,
 * directly or via the forwarding defaults. Four views add extra named defaults that by default
 * only call onSuccess and onFailure, so the names differ but the handling is the same. Views whose
 * payload types differ cannot share an implementing class.
 */
package com.norretix.seato.mvp.contract;

import com.norretix.seato.mvp.base.BaseView;
import com.norretix.seato.mvp.base.HttpCallback;
import com.norretix.seato.mvp.model.entity.AccountBindEntity;
import com.norretix.seato.mvp.model.entity.AddAddressEntity;
import com.norretix.seato.mvp.model.entity.AddBankCardEntity;
import com.norretix.seato.mvp.model.entity.AddFinancialPaymentEntity;
import com.norretix.seato.mvp.model.entity.AddOfferEntity;
import com.norretix.seato.mvp.model.entity.AddressEntity;
import com.norretix.seato.mvp.model.entity.BalanceRecordEntity;
import com.norretix.seato.mvp.model.entity.BankCardEntity;
import com.norretix.seato.mvp.model.entity.FinancialPaymentDetailEntity;
import com.norretix.seato.mvp.model.entity.FinancialPaymentEntity;
import com.norretix.seato.mvp.model.entity.FollowEntity;
import com.norretix.seato.mvp.model.entity.HttpResultEntity;
import com.norretix.seato.mvp.model.entity.ListEntity;
import com.norretix.seato.mvp.model.entity.LoginEntity;
import com.norretix.seato.mvp.model.entity.MessageEntity;
import com.norretix.seato.mvp.model.entity.NoReadMessageEntity;
import com.norretix.seato.mvp.model.entity.OfferDetailEntity;
import com.norretix.seato.mvp.model.entity.OfferEntity;
import com.norretix.seato.mvp.model.entity.OpenInvoiceDetailEntity;
import com.norretix.seato.mvp.model.entity.RedPackageEntity;
import com.norretix.seato.mvp.model.entity.ShareEntity;
import com.norretix.seato.mvp.model.entity.ThirdLoginEntity;
import com.norretix.seato.mvp.model.entity.UnpayCountEntity;
import com.norretix.seato.mvp.model.entity.UserInfoEntity;
import com.norretix.seato.mvp.model.entity.WxPayEntity;

/**
 * @function 接口层
 */

public interface UserContract {

    /**
     * Many views here, starting with this one, take a plain String payload; one class may
     * implement several of them but then receives all their results in a single onSuccess.
     */
    interface SendLoginCodeView extends BaseView, HttpCallback<String> {
    }

    /**
     * CodeLoginView, RegisterView and OneKeyLoginView all take LoginEntity, so a class
     * implementing all three handles them through one shared onSuccess.
     */
    interface CodeLoginView extends BaseView, HttpCallback<LoginEntity> {
    }

    /**
     * WechatLoginView and QqLoginView share ThirdLoginEntity as their payload.
     */
    interface WechatLoginView extends BaseView, HttpCallback<ThirdLoginEntity> {
    }

    interface QqLoginView extends BaseView, HttpCallback<ThirdLoginEntity> {
    }

    interface MobileExistsView extends BaseView, HttpCallback<String> {
    }

    interface SendRegisterCodeView extends BaseView, HttpCallback<String> {
    }

    interface RegisterView extends BaseView, HttpCallback<LoginEntity> {
    }

    interface AddFollowView extends BaseView, HttpCallback<String> {
    }

    interface DeleteFollowView extends BaseView, HttpCallback<String> {
    }

    /**
     * Its payload is a ListEntity of FollowEntity, the wrapper that every ListView in this
     * contract uses.
     */
    interface FollowListView extends BaseView, HttpCallback<ListEntity<FollowEntity>> {
    }

    interface AccountBindView extends BaseView, HttpCallback<AccountBindEntity> {
    }

    interface BindQqView extends BaseView, HttpCallback<String> {
    }

    interface BindWxView extends BaseView, HttpCallback<String> {
    }

    interface UnbindView extends BaseView, HttpCallback<String> {
    }

    interface FeedbackView extends BaseView, HttpCallback<String> {
    }

    interface FinancialPaymentListView extends BaseView, HttpCallback<ListEntity<FinancialPaymentEntity>> {
    }

    interface FinancialPaymentCodeView extends BaseView, HttpCallback<String> {
    }

    interface AddFinancialPaymentView extends BaseView, HttpCallback<AddFinancialPaymentEntity> {
    }

    /**
     * Adds two named defaults that only forward to onSuccess and onFailure, so a caller can use
     * either name while the implementing class still overrides just those two.
     */
    interface FinancialPaymentDetailView extends BaseView, HttpCallback<FinancialPaymentDetailEntity> {
        /**
         * Declared to throw Throwable because onSuccess is, so anything the view's handler throws
         * passes on to the caller.
         */
        default void showPaymentDetail(HttpResultEntity<FinancialPaymentDetailEntity> data) throws Throwable {
            onSuccess(data);
        }

        /**
         * Unlike the success path, it throws no checked exception, matching onFailure.
         */
        default void showPaymentDetailFailure(HttpResultEntity<FinancialPaymentDetailEntity> data) {
            onFailure(data);
        }
    }

    interface DeleteFinancialPaymentView extends BaseView, HttpCallback<String> {
    }

    interface UpdateFinancialPaymentView extends BaseView, HttpCallback<String> {
    }

    interface AddOfferView extends BaseView, HttpCallback<AddOfferEntity> {
    }

    interface OfferListView extends BaseView, HttpCallback<ListEntity<OfferEntity>> {
    }

    interface OfferDetailView extends BaseView, HttpCallback<OfferDetailEntity> {
    }

    interface DeleteOfferView extends BaseView, HttpCallback<String> {
    }

    interface RedPackageListView extends BaseView, HttpCallback<ListEntity<RedPackageEntity>> {
    }

    interface UserInfoView extends BaseView, HttpCallback<UserInfoEntity> {
    }

    interface SetPayPasswordView extends BaseView, HttpCallback<String> {
    }

    interface ChangePayPasswordView extends BaseView, HttpCallback<String> {
    }

    interface AddBankCardView extends BaseView, HttpCallback<AddBankCardEntity> {
    }

    /**
     * Same forwarding pattern as FinancialPaymentDetailView, here for a ListEntity of
     * BankCardEntity.
     */
    interface BankCardListView extends BaseView, HttpCallback<ListEntity<BankCardEntity>> {
        default void showBankCards(HttpResultEntity<ListEntity<BankCardEntity>> data) throws Throwable {
            onSuccess(data);
        }

        default void showBankCardsFailure(HttpResultEntity<ListEntity<BankCardEntity>> data) {
            onFailure(data);
        }
    }

    interface ChangeBankCardView extends BaseView, HttpCallback<String> {
    }

    interface DeleteBankCardView extends BaseView, HttpCallback<String> {
    }

    interface WithdrawalView extends BaseView, HttpCallback<String> {
    }

    interface OpenInvoiceView extends BaseView, HttpCallback<String> {
    }

    interface OpenInvoiceDetailView extends BaseView, HttpCallback<OpenInvoiceDetailEntity> {
    }

    interface MessageListView extends BaseView, HttpCallback<ListEntity<MessageEntity>> {
    }

    interface AlipayView extends BaseView, HttpCallback<String> {
    }

    interface AlipayResultView extends BaseView, HttpCallback<String> {
    }

    /**
     * WxPayView gets a WxPayEntity while AlipayView and AlipayResultView take Strings, so one
     * class cannot implement WxPayView alongside either of them.
     */
    interface WxPayView extends BaseView, HttpCallback<WxPayEntity> {
    }

    /**
     * Same forwarding pattern again; showBalanceRecords and showBalanceRecordsFailure add no
     * behaviour beyond calling onSuccess and onFailure.
     */
    interface BalanceRecordListView extends BaseView, HttpCallback<ListEntity<BalanceRecordEntity>> {
        default void showBalanceRecords(HttpResultEntity<ListEntity<BalanceRecordEntity>> data) throws Throwable {
            onSuccess(data);
        }

        default void showBalanceRecordsFailure(HttpResultEntity<ListEntity<BalanceRecordEntity>> data) {
            onFailure(data);
        }
    }

    interface UnpayCountView extends BaseView, HttpCallback<UnpayCountEntity> {
    }

    /**
     * UnpayCountView and NoReadMessageView each get their own entity, so they cannot share an
     * implementing class.
     */
    interface NoReadMessageView extends BaseView, HttpCallback<NoReadMessageEntity> {
    }

    /**
     * This is com.norretix.seato.mvp.model.entity.ShareEntity, a different class from the
     * shippingspace ShareEntity used by ShippingShareView.
     */
    interface ShareInfoView extends BaseView, HttpCallback<ShareEntity> {
    }

    /**
     * The three find-pay-password views all take String, so a class implementing the whole
     * sequence must tell their results apart by means other than payload type.
     */
    interface SendFindPayPasswordCodeView extends BaseView, HttpCallback<String> {
    }

    interface CheckFindPayPasswordCodeView extends BaseView, HttpCallback<String> {
    }

    interface FindPayPasswordView extends BaseView, HttpCallback<String> {
    }

    /**
     * This is the fourth view with forwarding aliases; showAddresses and showAddressesFailure by
     * default only call onSuccess and onFailure.
     */
    interface AddressListView extends BaseView, HttpCallback<ListEntity<AddressEntity>> {
        default void showAddresses(HttpResultEntity<ListEntity<AddressEntity>> data) throws Throwable {
            onSuccess(data);
        }

        default void showAddressesFailure(HttpResultEntity<ListEntity<AddressEntity>> data) {
            onFailure(data);
        }
    }

    /**
     * AddAddressView gets an AddAddressEntity, whereas DeleteAddressView and AddRedPackageView
     * below get Strings.
     */
    interface AddAddressView extends BaseView, HttpCallback<AddAddressEntity> {
    }

    interface DeleteAddressView extends BaseView, HttpCallback<String> {
    }

    interface AddRedPackageView extends BaseView, HttpCallback<String> {
    }

    /**
     * Shares LoginEntity with CodeLoginView and RegisterView.
     */
    interface OneKeyLoginView extends BaseView, HttpCallback<LoginEntity> {
    }

    /**
     * ScanLoginView and ScanLoginConfirmView both take String, so a class serving both sees both
     * results in one onSuccess.
     */
    interface ScanLoginView extends BaseView, HttpCallback<String> {
    }

    interface ScanLoginConfirmView extends BaseView, HttpCallback<String> {
    }
}
