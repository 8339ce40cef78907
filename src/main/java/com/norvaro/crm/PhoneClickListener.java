/*
 * Click handler that passes its stored mobile number to the adapter's callPhone, which opens the
 * phone dialer.
 */
package com.norvaro.crm;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {
    final String mobile; final list_Adapter adapter;

    PhoneClickListener(list_Adapter adapter, String mobile) {
        this.adapter=adapter; this.mobile=mobile;
    }

    public void onClick(View v) {
        adapter.callPhone(mobile);
    }

};
