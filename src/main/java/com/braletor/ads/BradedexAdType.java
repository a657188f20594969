/*
 * Lists the four ad kinds, each with the lowercase label that BaseAdapter writes into callback
 * result maps.
 */
package com.braletor.ads;

public enum BradedexAdType {
    BANNER("banner"),
    INTER("interstitial"),
    REWARD("reward"),
    NATIVE("native");

    private String adType;

    BradedexAdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }

}
