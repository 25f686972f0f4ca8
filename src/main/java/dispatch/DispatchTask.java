/*
 * Runnable that posts {type: "upiApps", data: appList} as a window message into the helper's
 * WebView. appList is spliced in as raw text, so it must already be valid JSON, such as a
 * serialized array.
 */
package dispatch;

import upi.UpiIntentHelper;

/**
 * Hands the list of UPI apps to the page that asked for it.
 */
public final class DispatchTask implements Runnable {

    private final UpiIntentHelper helper;
    private final String appList;

    public DispatchTask(UpiIntentHelper helper, String appList) {
        this.helper = helper;
        this.appList = appList;
    }

    @Override
    public void run() {
        // helper.webView is read when the task runs, not when it is built.
        helper.webView.evaluateJavascript("window.postMessage({\"type\":\"upiApps\",\"data\":" + appList + "}, '*');", null);
    }
}
