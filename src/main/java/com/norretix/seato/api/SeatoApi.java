package com.norretix.seato.api;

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

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * @desc：接口
 */
public interface SeatoApi {

    /**
     * 获取绑定的账户
     */
    @GET("users/bind/index")
    io.reactivex.Observable<HttpResultEntity<AccountBindEntity>> getAccountBinds();

    /**
     * 解绑账户
     */
    @FormUrlEncoded
    @POST("users/bind/cancel")
    io.reactivex.Observable<HttpResultEntity<String>> cancelAccountBind(@Field("type") int type);

    /**
     * 付款人列表
     */
    @GET("users/payer/index")
    io.reactivex.Observable<HttpResultEntity<ListEntity<FinancialPaymentEntity>>> getPayers(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 收藏列表
     */
    @GET("collection/index")
    io.reactivex.Observable<HttpResultEntity<ListEntity<FollowEntity>>> getCollections(@Query("type") int type, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 绑定微信
     */
    @FormUrlEncoded
    @POST("users/bind/wxchat")
    io.reactivex.Observable<HttpResultEntity<String>> bindWxchat(@Field("code") String code);

    /**
     * 创建报价
     */
    @FormUrlEncoded
    @POST("users-price/create")
    io.reactivex.Observable<HttpResultEntity<AddOfferEntity>> createOffer(@Field("shipping_id") String shippingId, @Field("exchange_rate") double exchangeRate, @Field("container_nums") String containerNums, @Field("extra_prices") String extraPrices, @Field("total_container_price") String totalContainerPrice, @Field("total_extra_price") String totalExtraPrice, @Field("total_price") String totalPrice, @Field("total_price_rmb") String totalPriceRmb);

    /**
     * 登录发送验证码
     */
    @FormUrlEncoded
    @POST("login/send-tel")
    io.reactivex.Observable<HttpResultEntity<String>> sendLoginCode(@Field("telephone") String telephone, @Field("type") int type);

    /**
     * 红包列表
     */
    @GET("users/index/envelope")
    io.reactivex.Observable<HttpResultEntity<ListEntity<RedPackageEntity>>> getRedPackets(@Query("status") String status, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 开具发票
     */
    @FormUrlEncoded
    @POST("orders/receipt/create")
    io.reactivex.Observable<HttpResultEntity<String>> createReceipt(@Field("order_code") String orderCode, @Field("type") int type, @Field("paper_type") int paper_type, @Field("receipt_type") int receipt_type, @Field("company") String company, @Field("content") String content
            , @Field("tax_number") String tax_number, @Field("bank") String bank, @Field("bank_card") String bank_card, @Field("company_address") String company_address, @Field("company_telephone") String company_telephone, @Field("truename") String truename, @Field("telephone") String telephone, @Field("address") String address, @Field("email") String email, @Field("remark") String remark);

    /**
     * 创建订单 支付宝
     */
    @FormUrlEncoded
    @POST("pay/ali/create")
    io.reactivex.Observable<HttpResultEntity<String>> createAliPay(@Field("order_code") String orderCode, @Field("type") int type, @Field("total_price") String total_price, @Field("pay_price") String pay_price, @Field("users_envelope_ids") String users_envelope_ids, @Field("users_payer_id") String users_payer_id);

    /**
     * 绑定QQ
     */
    @FormUrlEncoded
    @POST("users/bind/qq")
    io.reactivex.Observable<HttpResultEntity<String>> bindQq(@Field("access_token") String token, @Field("openid") String openid);

    /**
     * QQ登录
     */
    @FormUrlEncoded
    @POST("qq/in")
    io.reactivex.Observable<HttpResultEntity<ThirdLoginEntity>> loginWithQq(@Field("access_token") String token, @Field("openid") String openid, @Field("source") int source);

    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST("login/in")
    io.reactivex.Observable<HttpResultEntity<LoginEntity>> loginByCode(@Field("telephone") String telephone, @Field("code") String code, @Field("source") int source, @Field("type") int type);

    /**
     * 注册登录
     */
    @FormUrlEncoded
    @POST("register/in")
    io.reactivex.Observable<HttpResultEntity<LoginEntity>> registerAndLogin(@Field("telephone") String telephone, @Field("code") String code, @Field("source") int source, @Field("type") int type, @Field("auths") String auths);

    /**
     * 注册发送验证码
     */
    @FormUrlEncoded
    @POST("register/send-tel")
    io.reactivex.Observable<HttpResultEntity<String>> sendRegisterCode(@Field("telephone") String telephone, @Field("device") String device, @Field("time_stamp") long timeStamp, @Field("sign") String sign, @Field("source") int source, @Field("type") int type);

    /**
     * 反馈
     */
    @FormUrlEncoded
    @POST("set/feedback/create")
    io.reactivex.Observable<HttpResultEntity<String>> createFeedback(@Field("category_id") String category_id, @Field("category_name") String category_name, @Field("content") String content);

    /**
     * 添加付款人
     */
    @FormUrlEncoded
    @POST("users/payer/create")
    io.reactivex.Observable<HttpResultEntity<AddFinancialPaymentEntity>> createPayer(@Field("telephone") String telephone, @Field("code") String code, @Field("name") String name, @Field("source") int source);

    /**
     * 添加地址
     */
    @FormUrlEncoded
    @POST("users/address/create")
    io.reactivex.Observable<HttpResultEntity<AddAddressEntity>> createAddress(@Field("area_id") String provinceId, @Field("truename") String truename, @Field("telephone") String telephone, @Field("address") String address);

    /**
     * 编辑银行账户
     */
    @FormUrlEncoded
    @POST("users/bank/update")
    io.reactivex.Observable<HttpResultEntity<String>> updateBankCard(@Field("id") String id, @Field("truename") String truename, @Field("idcard") String idcard, @Field("bank") String bank, @Field("open_bank") String open_bank, @Field("bank_card") String bank_card, @Field("type") int type, @Field("bank_id") String bank_id, @Field("area_id") String area_id);

    /**
     * 添加银行账户
     */
    @FormUrlEncoded
    @POST("users/bank/create")
    io.reactivex.Observable<HttpResultEntity<AddBankCardEntity>> createBankCard(@Field("truename") String truename, @Field("idcard") String idcard, @Field("bank") String bank, @Field("open_bank") String open_bank, @Field("bank_card") String bank_card, @Field("type") int type, @Field("bank_id") String bank_id, @Field("area_id") String area_id);

    /**
     * 上报支付宝支付结果
     */
    @FormUrlEncoded
    @POST("pay/ali/result")
    io.reactivex.Observable<HttpResultEntity<String>> reportAliPayResult(@Field("result_status") String result_status, @Field("out_trade_no") String out_trade_no, @Field("code") String code, @Field("total_amount") String total_amount, @Field("sign") String sign, @Field("sign_type") String sign_type, @Field("app_id") String app_id);

    /**
     * 获取个人资料
     */
    @GET("users/index/info")
    io.reactivex.Observable<HttpResultEntity<UserInfoEntity>> getUserInfo();

    /**
     * 报价列表
     */
    @GET("users-price/index")
    io.reactivex.Observable<HttpResultEntity<ListEntity<OfferEntity>>> getOffers(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 用户收到的消息
     */
    @GET("users/set/message")
    io.reactivex.Observable<HttpResultEntity<ListEntity<MessageEntity>>> getMessages(@Query("module") int module, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 付款人发送验证码
     */
    @FormUrlEncoded
    @POST("users/payer/send-tel")
    io.reactivex.Observable<HttpResultEntity<String>> sendPayerCode(@Field("telephone") String telephone);

    /**
     * 验证手机号是否注册
     */
    @FormUrlEncoded
    @POST("register/exist")
    io.reactivex.Observable<HttpResultEntity<String>> checkRegisteredPhone(@Field("telephone") String telephone, @Field("type") int type);


    /**
     * 地址列表
     */
    @GET("users/address/index")
    io.reactivex.Observable<HttpResultEntity<ListEntity<AddressEntity>>> getAddresses(@Query("area_id") String area_id, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 创建订单 微信
     */
    @FormUrlEncoded
    @POST("pay/wx/create")
    io.reactivex.Observable<HttpResultEntity<WxPayEntity>> createWxPay(@Field("order_code") String orderCode, @Field("type") int type, @Field("total_price") String total_price, @Field("pay_price") String pay_price, @Field("users_envelope_ids") String users_envelope_ids, @Field("users_payer_id") String users_payer_id);

    /**
     * 编辑付款人
     */
    @FormUrlEncoded
    @POST("users/payer/update")
    io.reactivex.Observable<HttpResultEntity<String>> updatePayer(@Field("id") String id, @Field("name") String name);

    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("users/index/withdraw")
    io.reactivex.Observable<HttpResultEntity<String>> withdraw(@Field("users_bank_id") String users_bank_id, @Field("money") String money, @Field("password") String password);

    /**
     * 获取开具发票的详情
     */
    @GET("orders/receipt/get-one")
    io.reactivex.Observable<HttpResultEntity<OpenInvoiceDetailEntity>> getOpenInvoiceDetail();

    /**
     * 银行卡列表
     */
    @GET("users/bank/index")
    io.reactivex.Observable<HttpResultEntity<ListEntity<BankCardEntity>>> getBankCards(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 付款人信息
     */
    @GET("users/payer/info")
    io.reactivex.Observable<HttpResultEntity<FinancialPaymentDetailEntity>> getPayerDetail(@Query("id") String id);

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("wxchat/in")
    io.reactivex.Observable<HttpResultEntity<ThirdLoginEntity>> loginWithWxchat(@Field("code") String code, @Field("source") int source);

    /**
     * 闪验登录
     */
    @FormUrlEncoded
    @POST("users/login/flash")
    io.reactivex.Observable<HttpResultEntity<LoginEntity>> loginByFlash(@Field("code") String code, @Field("source") int source, @Field("type") int type);

    /**
     * 修改登录密码
     */
    @FormUrlEncoded
    @POST("users/set/update-account-pwd")
    io.reactivex.Observable<HttpResultEntity<String>> updateAccountPassword(@Field("password") String password, @Field("new_password") String new_password);


    /**
     * 未支付订单数量
     */
    @GET("users/index/unpay-num")
    io.reactivex.Observable<HttpResultEntity<UnpayCountEntity>> getUnpayCount();

    /**
     * 余额明细
     */
    @GET("users/index")
    io.reactivex.Observable<HttpResultEntity<ListEntity<BalanceRecordEntity>>> getBalanceRecords(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 删除付款人
     */
    @FormUrlEncoded
    @POST("users/payer/del")
    io.reactivex.Observable<HttpResultEntity<String>> deletePayers(@Field("ids") String ids);

    /**
     * 添加收藏
     */
    @FormUrlEncoded
    @POST("collection/create")
    io.reactivex.Observable<HttpResultEntity<String>> addCollection(@Field("id") String id, @Field("type") int type);

    /**
     * 领取红包
     */
    @FormUrlEncoded
    @POST("users/index/create-envelope")
    io.reactivex.Observable<HttpResultEntity<String>> createRedPacket(@Field("code") String code, @Field("password") String password);

    /**
     * 未读消息数量
     */
    @GET("users/set/unread-message")
    io.reactivex.Observable<HttpResultEntity<NoReadMessageEntity>> getUnreadMessages();

    /**
     * 报价详情
     */
    @GET("users-price/info")
    io.reactivex.Observable<HttpResultEntity<OfferDetailEntity>> getOfferDetail(@Query("id") String id);

    /**
     * 取消收藏
     */
    @FormUrlEncoded
    @POST("collection/del")
    io.reactivex.Observable<HttpResultEntity<String>> deleteCollections(@Field("ids") String ids, @Field("type") int type);

    /**
     * 创建分享
     */
    @POST("set/share/create")
    io.reactivex.Observable<HttpResultEntity<ShareEntity>> createShare();

    /**
     * 删除报价
     */
    @FormUrlEncoded
    @POST("users-price/del")
    io.reactivex.Observable<HttpResultEntity<String>> deleteOffers(@Field("ids") String ids);

    /**
     * 发送短信验证码
     */
    @POST("users/set/send-tel")
    io.reactivex.Observable<HttpResultEntity<String>> sendAccountCode();

    /**
     * 设置登录密码
     */
    @FormUrlEncoded
    @POST("users/set/create-account-pwd")
    io.reactivex.Observable<HttpResultEntity<String>> createAccountPassword(@Field("password") String password);

    /**
     * 删除银行卡
     */
    @FormUrlEncoded
    @POST("users/bank/del")
    io.reactivex.Observable<HttpResultEntity<String>> deleteBankCard(@Field("id") String id);

    /**
     * 校验短信验证码
     */
    @FormUrlEncoded
    @POST("users/set/check-code")
    io.reactivex.Observable<HttpResultEntity<String>> checkAccountCode(@Field("code") String code);

    /**
     * 忘记登录密码
     */
    @FormUrlEncoded
    @POST("users/set/forget-account-pwd")
    io.reactivex.Observable<HttpResultEntity<String>> forgetAccountPassword(@Field("password") String password);

    /**
     * 删除地址
     */
    @FormUrlEncoded
    @POST("users/address/del")
    io.reactivex.Observable<HttpResultEntity<String>> deleteAddresses(@Field("ids") String ids);


    /**
     * 扫描登录二维码
     */
    @FormUrlEncoded
    @POST("users/login/app-scan")
    io.reactivex.Observable<HttpResultEntity<String>> scanLoginCode(@Field("security_id") String security_id);

    /**
     * app端确认登录
     */
    @FormUrlEncoded
    @POST("users/login/app-confirm")
    io.reactivex.Observable<HttpResultEntity<String>> confirmAppLogin(@Field("security_id") String security_id);

}
