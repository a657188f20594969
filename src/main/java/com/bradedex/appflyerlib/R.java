package com.bradedex.appflyerlib;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int appsflyer_backup_rules = 0x7f110000;

        private xml() {
        }
    }
}
