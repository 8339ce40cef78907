// Stand-in for the payment gateway (PayUMoney) behind PayUMoney_Home2, which can't be had here.
// It takes no payment and always answers unpaid. Only tests may set `paid` to true.
package com.norvaro.billing;

import android.app.Activity;

public class Billing {

    /**
     * false: every payment is refused. Only tests set it to true, to take the paid path.
     */
    public static boolean paid = false;

    /**
     * Hands a payment to the gateway and returns whether it was paid. The arguments are those a
     * PayU payment carries; the stand-in ignores them.
     */
    public static boolean pay(Activity activity, String txnId, String amount, String product,
                              String firstName, String email, String phone,
                              String merchantKey, String merchantId, String hash,
                              String surl, String furl) {
        return paid;
    }
}
