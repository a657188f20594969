/*
 * Collects the full HTTPS endpoint URLs of the SDK backend as interface constants. Every URL is
 * one fixed host and /v2 path followed by the suffix returned by DeviceUtils.getUrlSuffix(). That
 * suffix comes from a method call, so none of these fields are constant expressions. Each one is
 * evaluated once, when the interface is first initialized, and keeps that suffix for the rest of
 * the process. Classes that implement the interface, such as LocalStorage, can use the names
 * without qualification.
 */
package com.evlato.sdk.api;

import com.evlato.sdk.utils.DeviceUtils;

public interface ApiPaths {

    //初始化
    String urlSuffix = DeviceUtils.getUrlSuffix();

    /**
     * Initialisation and activation calls come first, and the account and login groups follow.
     */
    String APP_INIT_URL = "https://api.service-host.example/v2/app-init" + urlSuffix;
    String DEVICE_ACTIVATE_URL = "https://api.service-host.example/v2/device_activate" + urlSuffix;
    String GET_API_TOKEN_URL = "https://api.service-host.example/v2/get_api_token" + urlSuffix;

    String REGISTER_ACCOUNT_URL = "https://api.service-host.example/v2/register_account" + urlSuffix;
    String LOGIN_ACCOUNT_URL = "https://api.service-host.example/v2/login_account" + urlSuffix;

    /**
     * Anonymous (guest) accounts have their own register and login paths, separate from the
     * named-account pair above.
     */
    String REGISTER_ANONYMOUS_URL = "https://api.service-host.example/v2/register_anonymous" + urlSuffix;
    String LOGIN_ANONYMOUS_URL = "https://api.service-host.example/v2/login_anonymous" + urlSuffix;

    String GET_OPEN_ID_URL = "https://api.service-host.example/v2/get_open_id" + urlSuffix;

    String REFRESH_TOKEN_URL = "https://api.service-host.example/v2/refresh_token" + urlSuffix;
    String LOGOUT_URL = "https://api.service-host.example/v2/logout" + urlSuffix;
    String OTHER_LOGIN_URL = "https://api.service-host.example/v2/other_login" + urlSuffix;

    String ACCOUNT_EXIST_URL  = "https://api.service-host.example/v2/account_exist" + urlSuffix ;
    /**
     * Paths under /v2/mobile/ form their own subtree, while other phone-related calls such as
     * BIND_MOBILE_URL sit directly under /v2/.
     */
    String MOBILE_PW_EXIST_URL = "https://api.service-host.example/v2/mobile/pw_exist" + urlSuffix;
    String MOBILE_USED_URL = "https://api.service-host.example/v2/mobile/used" + urlSuffix;
    String MOBILE_PW_RESET_URL = "https://api.service-host.example/v2/mobile/pw_reset" + urlSuffix;
    String GET_CODE_URL = "https://api.service-host.example/v2/getcode" + urlSuffix;
    /**
     * This builds exactly the same string as REGISTER_ACCOUNT_URL, so either name reaches the same
     * endpoint.
     */
    String REGISTER_ACCOUNT_ALT_URL = "https://api.service-host.example/v2/register_account" + urlSuffix;

    String LOGIN_SMS_URL = "https://api.service-host.example/v2/login_sms" + urlSuffix;
    String SMS_PASSWORD_RESET_URL = "https://api.service-host.example/v2/sms_password_reset" + urlSuffix;

    String BIND_MOBILE_URL = "https://api.service-host.example/v2/bind_mobile" + urlSuffix;
    String MOBILE_LOGIN_URL = "https://api.service-host.example/v2/mobile/login" + urlSuffix;
    String MOBILE_ACCOUNT_SMS_URL = "https://api.service-host.example/v2/mobile/account_sms" + urlSuffix;
    String MOBILE_ACCOUNT_URL = "https://api.service-host.example/v2/mobile/account" + urlSuffix;
    String ANONYMOUS_BIND_MOBILE_URL = "https://api.service-host.example/v2/anonymous_bind_mobile" + urlSuffix;
    String PASSWORD_RESET_URL = "https://api.service-host.example/v2/password_reset" + urlSuffix;
    String USER_INFO_URL = "https://api.service-host.example/v2/user_info" + urlSuffix;
    String MOBILE_CHECK_CODE_URL = "https://api.service-host.example/v2/mobile/check_code" + urlSuffix;
    String MOBILE_PW_RESET_OR_LOGIN_URL = "https://api.service-host.example/v2/mobile/pw_reset_or_login" + urlSuffix;
    /**
     * Third-party account paths are the only ones here nested under /v2/auth/.
     */
    String THIRD_ACCOUNT_BIND_OR_LOGIN_URL = "https://api.service-host.example/v2/auth/third_account/bind_or_login" + urlSuffix;

    //创建订单
    String CREATE_ORDER_URL = "https://api.service-host.example/v2/create_order" + urlSuffix;
    //订单查询
    String ORDER_QUERY_URL = "https://api.service-host.example/v2/order/query" + urlSuffix;
    String ORDER_COMMON_PAY_VERIFY_URL = "https://api.service-host.example/v2/order/common_pay_verify" + urlSuffix;
    String PLATFORM_LOGIN_URL = "https://api.service-host.example/v2/platform_login" + urlSuffix;
    String THIRD_ACCOUNT_LOGIN_URL = "https://api.service-host.example/v2/auth/third_account/login" + urlSuffix;
    String ORDER_LIST_URL = "https://api.service-host.example/v2/order/list" + urlSuffix;

    // 订单校验接口
    String ORDER_VERIFY_URL = "https://api.service-host.example/v2/order/verify" + urlSuffix;
}
