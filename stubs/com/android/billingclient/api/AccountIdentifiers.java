package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's AccountIdentifiers: the ids the billing flow set
 * (empty strings where it set none).
 */
public class AccountIdentifiers {

    /**
     * Null becomes an empty string here, whereas the real class's getters return null when the
     * billing flow set no id.
     */
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId == null ? "" : obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId == null ? "" : obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
