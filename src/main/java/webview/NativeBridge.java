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
        if (bankAcsUrl.length() > 0) {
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
                                    String nodeValue2 = namedItem.getNodeValue();
                                    WLCheckoutActivity.setResponseUrl(nodeValue2);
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
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("type", "request");
                jSONObject.put("data", new JSONObject());
                View contentView = WLCheckoutActivity.getContentView();
                if (contentView != null) {
                    contentView.post(new JsonPostTask(jSONObject, 1));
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
        UpiIntentHelper helper = new UpiIntentHelper(this.activity);
        WebView webView = this.webView;
        helper.webView = webView;
        Activity activity = helper.activity;
        // A sample UPI payment link, used only to find the apps that can handle UPI intents.
        JSONArray apps = IntentUtils.listUpiApps(activity,
                "upi://pay?pn=TESTMERCHANT&pa=payee@exampleupi&mc=7995&tr=TXN1230082426&am=1.0&cu=INR");
        if (apps.length() == 0) {
            View target = helper.webView;
            target.post(new RelayTask(helper, 23));
        } else {
            String appList = apps.toString();
            View target = helper.webView;
            target.post(new DispatchTask(8, helper, appList));
        }
    }

    @JavascriptInterface
    public final void openWebView(String url, String postParams) {
        Intent intent = new Intent(this.activity, BaseWebActivity.class);
        intent.putExtra("url", url);
        if (postParams != null && postParams.length() != 0) {
            intent.putExtra("postParams", postParams);
        }
        WLCheckoutActivity.setWebViewOpen(true);
        this.activity.startActivityForResult(intent, 3);
        this.activity.overridePendingTransition(R.anim.slide_from_left, 0);
    }

    @JavascriptInterface
    public final void upiNativeIntentCall(String intentUrl, String extra, String appJson) {
        try {
            if (appJson != null && StringExtensions.contains(appJson, "packageName", false)) {
                JSONObject jSONObject = new JSONObject(appJson);
                Activity activity = this.activity;
                try {
                    if (jSONObject.has("packageName")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
                        intent.setPackage(jSONObject.getString("packageName"));
                        activity.startActivityForResult(intent, 1);
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
        } catch (JSONException jSONException2) {
            jSONException2.printStackTrace();
        }
    }
}
