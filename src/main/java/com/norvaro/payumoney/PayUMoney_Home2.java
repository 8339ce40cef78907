/*
 * Shows the chosen plan and its amount, then on Pay Now builds a transaction id and a SHA-512
 * request hash from the merchant settings plus the user's company name and email, and passes all
 * of it to Billing.pay. The boolean returned decides the outcome: true returns RESULT_OK to the
 * starting activity and closes the screen, false shows a message and leaves the screen open for
 * another try.
 */
package com.norvaro.payumoney;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.billing.Billing;
import com.norvaro.crm.LicenseActivity;
import com.norvaro.crm.R;
import com.norvaro.crm.TempData;
import com.norvaro.utils.MySession;
import com.norvaro.utils.ToastMsg;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Payment for the plan chosen in LicenseActivity (TempData.mapProduct), with the gateway
 * settings of AppEnvironment. Pay Now hands the payment to the billing gateway; when it is not
 * paid, nothing is activated.
 */
public class PayUMoney_Home2 extends AppCompatActivity {

    /**
     * Chooses which merchant key, id, salt and return URLs feed both the hash and the payment
     * call.
     */
    AppEnvironment appEnvironment = AppEnvironment.PRODUCTION;
    String sPlanName = "", sAmount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payumoney_home2);

        ((ImageView) findViewById(R.id.imgLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        HashMap<String, String> map = TempData.mapProduct;
        // Both values go into the hash and into the payment call, so the same cleaned text has to
        // be used in each.
        sPlanName = clean(map.get(LicenseActivity.Key_VersionName));
        sAmount = clean(map.get(LicenseActivity.Key_FinalAmount));

        ((TextView) findViewById(R.id.txtPlanName)).setText(sPlanName);
        ((TextView) findViewById(R.id.txtAmount)).setText("\u20B9" + sAmount);

        Button btnPayNow = findViewById(R.id.btnPayNow);
        btnPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payNow();
            }
        });
    }

    public void payNow() {
        // The millisecond clock makes each attempt's id differ from earlier ones on this device,
        // e.g. "TXN" followed by a 13-digit count.
        String txnId = "TXN" + System.currentTimeMillis();
        String firstName = clean(MySession.getGetUsertKey(getApplicationContext(), "CompanyName"));
        String email = clean(MySession.getGetUsertKey(getApplicationContext(), "Email"));
        String phone = clean(MySession.getGetUsertKey(getApplicationContext(), "Mobile"));
        // PayU hash: sha512(key|txnid|amount|productinfo|firstname|email|||||||||||salt)
        String hash = sha512(appEnvironment.merchant_Key() + "|" + txnId + "|" + sAmount + "|" + sPlanName + "|"
                + firstName + "|" + email + "|||||||||||" + appEnvironment.salt());

        boolean isPaid = Billing.pay(PayUMoney_Home2.this, txnId, sAmount, sPlanName, firstName, email, phone,
                appEnvironment.merchant_Key(), appEnvironment.merchant_ID(), hash,
                appEnvironment.surl(), appEnvironment.furl());

        if (isPaid) {
            ToastMsg.mToastMsg(getApplicationContext(), "Payment successful", 2);
            setResult(RESULT_OK);
            finish();
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Payment not completed", 2);
        }
    }

    static String clean(String s) {
        // The text "null" in any letter case is treated like a missing value, so it never reaches
        // the hash as a literal word.
        return (s == null || s.toLowerCase().equals("null")) ? "" : s;
    }

    static String sha512(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-512").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Each byte becomes two lowercase hex digits, so the 64-byte digest gives a
                // 128-character string; any exception gives "" instead.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
