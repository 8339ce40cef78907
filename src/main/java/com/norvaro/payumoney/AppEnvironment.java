/*
 * Supplies per-environment payment settings: merchant key and ID, salt, the success and failure
 * URLs, and a debug flag. Each constant overrides all six abstract getters, so callers choose
 * SANDBOX or PRODUCTION and read values without branching. Both constants return identical strings
 * and both report debug as false, so switching constants changes nothing these methods return.
 */
package com.norvaro.payumoney;

public enum AppEnvironment {

    SANDBOX {
        @Override
        public String merchant_Key() {
            return "YOUR_MERCHANT_KEY";
        }
        @Override
        public String merchant_ID() {
            return "YOUR_MERCHANT_ID";
        }
        @Override
        public String salt() {
            return "YOUR_SALT";
        }
        @Override
        public String surl() {
            return "https://www.shop.example/success.aspx";
        }
        @Override
        public String furl() {
            return "https://www.shop.example/fail.aspx";
        }
        @Override
        public boolean debug() {
            return false;
        }
    },

    PRODUCTION {
        @Override
        public String merchant_Key() {
            return "YOUR_MERCHANT_KEY";
        }
        @Override
        public String merchant_ID() {
            return "YOUR_MERCHANT_ID";
        }
        @Override
        public String salt() {
            return "YOUR_SALT";
        }
        @Override
        public String surl() {
            return "https://www.shop.example/success.aspx";
        }
        @Override
        public String furl() {
            return "https://www.shop.example/fail.aspx";
        }
        @Override
        public boolean debug() {
            return false;
        }
    };

    /**
     * Each constant must implement every abstract method here; a new constant that omits one fails
     * to compile.
     */
    public abstract String merchant_Key();
    public abstract String merchant_ID();
    public abstract String salt();
    public abstract String surl();
    public abstract String furl();
    public abstract boolean debug();
  }
