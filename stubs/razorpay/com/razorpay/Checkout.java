// Stand-in for the payment gateway SDK's checkout: its service can't be reached here, so every payment answers unpaid.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {
    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
    }

    public void open(Activity activity, JSONObject options) {
        ((PaymentResultListener) activity).onPaymentError(0, "Payment was not completed");
    }
}
