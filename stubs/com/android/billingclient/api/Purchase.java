package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing Library's Purchase. Its original JSON carries the fields a game
 * server checks (productId, purchaseToken, purchaseState 0 when paid and 4 while pending,
 * obfuscatedAccountId, obfuscatedProfileId, acknowledged), signed SHA1withRSA with the Play
 * Console's key for the app, whose public half {@link #playPublicKey()} gives.
 */
public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    /**
     * A new RSA key pair each process, unlike Play's fixed key for the app, so signatures check
     * only against playPublicKey() of the same run.
     */
    private static final KeyPair PLAY_KEY;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            PLAY_KEY = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    final String sku;
    final String type;
    private final String token;
    volatile int state;
    volatile boolean acknowledged;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String sku, String type, String token, int state, AccountIdentifiers accountIdentifiers) {
        this.sku = sku;
        this.type = type;
        this.token = token;
        this.state = state;
        this.accountIdentifiers = accountIdentifiers;
    }

    /** The public key the app's server checks purchase signatures with. */
    public static PublicKey playPublicKey() {
        return PLAY_KEY.getPublic();
    }

    public int getPurchaseState() {
        return state;
    }

    public String getPurchaseToken() {
        return token;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    /**
     * Rebuilt on each call from the current state and acknowledged flag, unlike the library's
     * Purchase, which keeps the JSON it was given, so JSON and signature change after
     * acknowledging or paying.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject()
                    .put("productId", sku)
                    .put("purchaseToken", token)
                    .put("purchaseState", state == PurchaseState.PURCHASED ? 0 : 4)
                    .put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId())
                    .put("obfuscatedProfileId", accountIdentifiers.getObfuscatedProfileId())
                    .put("acknowledged", acknowledged)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSignature() {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(PLAY_KEY.getPrivate());
            signature.update(getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
