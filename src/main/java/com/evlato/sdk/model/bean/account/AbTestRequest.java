/*
 * Adds the user id to the base request's fields for the AB-test version query.
 */
package com.evlato.sdk.model.bean.account;

import com.evlato.sdk.model.base.BaseRequest;
import com.google.gson.annotations.SerializedName;

/**
 * AB-test version query body.
 */
public class AbTestRequest extends BaseRequest {
    @SerializedName("uid")
    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }
}
