/*
 * Handles page requests to open a new window. The URL from the last hit test is handed to the
 * system as an ACTION_VIEW intent, so another app can open it, and no second WebView is created.
 * JavaScript alerts get the default handling.
 */
package webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class CheckoutChromeClient extends WebChromeClient {

    /**
     * Returns true even when nothing was launched, and resultMsg is never sent back, so no new
     * window is attached in any case.
     */
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Context context = null;
        WebView.HitTestResult hitTestResult;
        if (view != null) {
            hitTestResult = view.getHitTestResult();
        } else {
            hitTestResult = null;
        }
        String extra;
        // The extra is the link target only for link-type hits; a null or empty extra skips the
        // launch below.
        if (hitTestResult != null) {
            extra = hitTestResult.getExtra();
        } else {
            extra = null;
        }
        if (view != null) {
            context = view.getContext();
        }
        // Open the requested link outside the WebView instead of in a new window.
        if (extra != null && extra.length() != 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extra));
            if (context != null) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // No app handles this link's scheme; the page stays as it is.
                }
            }
        }
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}
