/*
 * Gives page JavaScript the native actions the checkout needs: closing the secondary web view,
 * starting eSign, finding and launching UPI apps, and opening BaseWebActivity. Launches go through
 * startActivityForResult on the held activity with fixed request codes: 1 for a UPI app, 2 for
 * eSign and 3 for the web view, which tell their results apart. Work that touches views is posted
 * to a view rather than done on the calling bridge thread.
 */
package webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nsdl.egov.esignaar.NsdlEsignActivity;
import com.weipl.checkout.R;
import com.weipl.checkout.WLCheckoutActivity;

import app.checkout.CheckoutHelper;
import dispatch.DispatchTask;
import intents.IntentUtils;
import relay.RelayTask;
import upi.UpiIntentHelper;
import strings.StringExtensions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NativeBridge {

    public final Activity activity;
    public final WebView webView;

    public NativeBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Does nothing unless the open flag is set, so only the first of repeated calls acts. The flag
     * is cleared before abort runs.
     */
    @JavascriptInterface
    public final void closeWebView() {
        if (!WLCheckoutActivity.isWebViewOpen()) {
            return;
        }
        CheckoutHelper.touch();
        WLCheckoutActivity.setWebViewOpen(false);
        CheckoutHelper.abort();
    }

    @JavascriptInterface
    public final void eSignBiometricRequest(String bankAcsUrl, String msgParam) throws JSONException {
        // An empty bankAcsUrl makes the whole call do nothing.
        if (bankAcsUrl.length() > 0) {
            // Parsing failures are caught, so a bad document only leaves the response URL unset
            // while the eSign launch below still happens.
            try {
                if (msgParam.length() > 0) {
                    // Take the response URL from the Esign element of the request XML.
                    Document document = CheckoutHelper.parseXml(msgParam);
                    NodeList nodeList;
                    if (document != null) {
                        nodeList = document.getElementsByTagName("Esign");
                    } else {
                        nodeList = null;
                    }
                    if (nodeList != null && nodeList.getLength() > 0) {
                        Node node = nodeList.item(0);
                        if (node != null && node.getAttributes() != null && node.getAttributes().getLength() > 0) {
                            Node namedItem = node.getAttributes().getNamedItem("responseUrl");
                            if (namedItem != null && namedItem.getNodeValue() != null) {
                                String nodeValue = namedItem.getNodeValue();
                                if (nodeValue.length() > 0) {
                                    WLCheckoutActivity.setResponseUrl(nodeValue);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (WLCheckoutActivity.isLoggingEnabled()) {
                    e.printStackTrace();
                }
            }
            if (msgParam.length() > 0) {
                JSONObject message = new JSONObject();
                message.put("type", "request");
                message.put("data", new JSONObject());
                // Posts a message of type "request" with an empty data object through JsonPostTask
                // on the content view's UI queue before the eSign screen starts.
                View contentView = WLCheckoutActivity.getContentView();
                if (contentView != null) {
                    contentView.post(new JsonPostTask(message));
                }
                Intent intent = new Intent(this.activity, NsdlEsignActivity.class);
                intent.putExtra("msg", msgParam);
                intent.putExtra("env", "PROD");
                intent.putExtra("returnUrl", "com.weipl.checkout");
                this.activity.startActivityForResult(intent, 2);
            }
        }
    }

    @JavascriptInterface
    public final void intentListingInterface(String json) {
        // The helper carries this bridge's activity and WebView. If no app answers the sample
        // link, RelayTask runs; otherwise DispatchTask gets the app list as a JSON array string.
        // Both are posted to the WebView's UI queue.
        UpiIntentHelper helper = new UpiIntentHelper(this.activity);
        helper.webView = this.webView;
        // A sample UPI payment link, used only to find the apps that can handle UPI intents.
        JSONArray apps = IntentUtils.listUpiApps(helper.activity,
                "upi://pay?pn=TESTMERCHANT&pa=payee@exampleupi&mc=7995&tr=TXN1230082426&am=1.0&cu=INR");
        if (apps.length() == 0) {
            helper.webView.post(new RelayTask(helper));
        } else {
            helper.webView.post(new DispatchTask(helper, apps.toString()));
        }
    }

    @JavascriptInterface
    public final void openWebView(String url, String postParams) {
        // An empty or null postParams is left out, so BaseWebActivity loads the URL by GET.
        Intent intent = new Intent(this.activity, BaseWebActivity.class);
        intent.putExtra("url", url);
        if (postParams != null && postParams.length() != 0) {
            intent.putExtra("postParams", postParams);
        }
        // The open flag is set before launching, so closeWebView acts on its next call.
        WLCheckoutActivity.setWebViewOpen(true);
        this.activity.startActivityForResult(intent, 3);
        // This must follow the start call to affect that transition; 0 gives the current screen no
        // exit animation.
        this.activity.overridePendingTransition(R.anim.slide_from_left, 0);
    }

    @JavascriptInterface
    public final void upiNativeIntentCall(String intentUrl, String extra, String appJson) {
        try {
            // The substring test skips parsing when appJson cannot hold a packageName key.
            // setPackage then pins the intent to that one app.
            if (appJson != null && StringExtensions.contains(appJson, "packageName", false)) {
                JSONObject app = new JSONObject(appJson);
                try {
                    if (app.has("packageName")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
                        intent.setPackage(app.getString("packageName"));
                        this.activity.startActivityForResult(intent, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
