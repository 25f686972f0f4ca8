/*
 * Pairs an activity with the WebView that asked for UPI apps; the constructor leaves webView
 * unset, so it must be assigned before a DispatchTask runs.
 */
package upi;

import android.app.Activity;
import android.webkit.WebView;

public final class UpiIntentHelper {

    public final Activity activity;
    /** The page that asked for the UPI apps. */
    public WebView webView;

    public UpiIntentHelper(Activity activity) {
        this.activity = activity;
    }
}
