package com.braletor.ads;

import java.util.Map;

/**
 * Ad events from the adapters. Each map carries keys from {@link Constant}: ad_type, adPositionId,
 * ad_errcode, ad_errmsg, is_complete, ad_view_config.
 */
public interface BradedexAdListener {

    /**
     * Keys and values are untyped Objects, so a reader converts each value itself.
     */
    void loadSuccess(Map<Object, Object> map);

    void loadFail(Map<Object, Object> map);

    void showSuccess(Map<Object, Object> map);

    void showFail(Map<Object, Object> map);

    void adClosed(Map<Object, Object> map);

    void adClicked(Map<Object, Object> map);

    void showComplete(Map<Object, Object> map);
}
