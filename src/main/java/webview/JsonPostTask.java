package webview;

import android.webkit.WebView;

import com.weipl.checkout.WLCheckoutActivity;

import org.json.JSONObject;

/**
 * Hands a JSON message to the checkout page as a window message. Kind 1 is the only one.
 */
public final class JsonPostTask implements Runnable {

    private final JSONObject message;

    public JsonPostTask(JSONObject message, int kind) {
        this.message = message;
    }

    @Override
    public void run() {
        WebView webView = WLCheckoutActivity.checkoutView;
        if (webView != null) {
            webView.evaluateJavascript("window.postMessage(" + message + ", '*');", null);
        }
    }
}
