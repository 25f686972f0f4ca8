/*
 * Methods here are called from page JavaScript through a WebView JavaScript interface, on the
 * WebView's bridge thread rather than the UI thread. Payment results reach CheckoutHelper by one
 * of two routes. Usually they go as a JSON object through onPaymentResponse. When native delivery
 * is on and the platform starts with android, they go as a raw message and merchant code through
 * updateConsumerData.
 */
package webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.weipl.checkout.WLCheckoutActivity;

import app.checkout.CheckoutHelper;
import strings.StringExtensions;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {

    public final Context mContext;

    public JsBridge(Context mContext) {
        this.mContext = mContext;
    }

    @JavascriptInterface
    public final boolean isOnline() {
        // This reports only whether some active network exists, not whether it reaches the
        // internet.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetwork();
        } else {
            activeNetwork = null;
        }
        if (WLCheckoutActivity.loggingEnabled) {
            Log.d("hasNetworkAvailable()", "hasNetworkAvailable: " + (activeNetwork != null));
        }
        return activeNetwork != null;
    }

    @JavascriptInterface
    public final void responseHandler(String response) throws JSONException {
        // Malformed JSON throws before anything is delivered.
        CheckoutHelper.onPaymentResponse(new JSONObject(response));
    }

    @JavascriptInterface
    public final void setTER(String msg, String merchantCode) throws JSONException {
        // merchantCode must not be null. An empty code falls back to the configured one, which
        // must itself be set, or requireNonNull throws.
        if (merchantCode.length() <= 0) {
            merchantCode = Objects.requireNonNull(WLCheckoutActivity.merchantCode);
        }
        if (WLCheckoutActivity.deliverNatively) {
            String platform = WLCheckoutActivity.platform;
            // Any other platform value, or a null one, falls through to the JSON route below.
            if (platform != null && StringExtensions.startsWith(platform, "android", false)) {
                CheckoutHelper.updateConsumerData(msg, merchantCode);
                return;
            }
        }
        JSONObject json = new JSONObject();
        json.put("msg", msg);
        json.put("merchant_code", merchantCode);
        CheckoutHelper.onPaymentResponse(json);
    }

    @JavascriptInterface
    public final void setTERJS(String[] response) throws JSONException {
        // Index 0 holds the message and index 1 the merchant code, so the array needs at least two
        // elements. Unlike setTER, a null code is accepted; for example, ["abc", null] is sent
        // with the configured merchant code.
        String merchantCode = response[1];
        if (merchantCode == null || merchantCode.length() <= 0) {
            merchantCode = Objects.requireNonNull(WLCheckoutActivity.merchantCode);
        }
        if (WLCheckoutActivity.deliverNatively) {
            String platform = WLCheckoutActivity.platform;
            if (platform != null && StringExtensions.startsWith(platform, "android", false)) {
                // Only this native route records that a TER arrived; setTER and the JSON route
                // leave terReceived unchanged.
                WLCheckoutActivity.terReceived = true;
                CheckoutHelper.updateConsumerData(response[0], merchantCode);
                return;
            }
        }
        JSONObject json = new JSONObject();
        json.put("msg", response[0]);
        json.put("merchant_code", merchantCode);
        CheckoutHelper.onPaymentResponse(json);
    }
}
