package com.evlato.sdk.model.bean.account;

/**
 * Guest register/login body: account type 1, and the guest's name and password to log in.
 */
public class GuestRequest extends LoginRequest {
}
