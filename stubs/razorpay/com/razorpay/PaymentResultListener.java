// Stand-in for the payment gateway SDK's result listener (the gateway is a billing service not rebuilt here).
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String message);
}
