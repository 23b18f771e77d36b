/*
 * Stand-in for com.braintreepayments.api.dropin.BraintreePaymentActivity (the Braintree drop-in
 * payment screen), which no registry here serves. This is billing: the stand-in answers unpaid, it
 * finishes at once with RESULT_CANCELED and no payment method nonce.
 */
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

public class BraintreePaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
