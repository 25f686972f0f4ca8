/*
 * The launched activity builds one payment handler and one checkout handler, both bound to itself;
 * the host's method calls reach them through these two public fields.
 */
package com.meshilogic.online_tcs;

import android.app.Activity;

import payment.PaymentMethodHandler;

import response.CheckoutResponseHandler;

/**
 * The app's start. The host (the Dart side) sends its method calls to these handlers.
 */
public class MainActivity extends Activity {

    public final PaymentMethodHandler paymentChannel = new PaymentMethodHandler(this);
    public final CheckoutResponseHandler checkoutChannel = new CheckoutResponseHandler(this);
}
