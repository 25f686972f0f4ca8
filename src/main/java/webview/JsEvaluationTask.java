/*
 * Runnable carrying a script and a kind code. Any kind other than 4 evaluates the script, so kinds
 * 2 and 3 behave the same here; the view is read when the task runs, and the script is dropped
 * when there is none.
 */
package webview;

import android.webkit.WebView;

import com.weipl.checkout.WLCheckoutActivity;

import app.checkout.CheckoutHelper;

/**
 * Runs on the checkout view's thread: kinds 2 and 3 evaluate the script in the checkout view,
 * kind 4 hands the text to CheckoutHelper.captureOtp as an OTP.
 */
public final class JsEvaluationTask implements Runnable {

    private final String script;
    private final int kind;

    public JsEvaluationTask(String script, int kind) {
        this.script = script;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 4 returns before the view is read, so OTP capture does not depend on a checkout
        // view.
        if (kind == 4) {
            CheckoutHelper.captureOtp(script);
            return;
        }
        WebView webView = WLCheckoutActivity.checkoutView;
        if (webView != null) {
            // No callback is passed, so the script's value is discarded.
            webView.evaluateJavascript(script, null);
        }
    }
}
