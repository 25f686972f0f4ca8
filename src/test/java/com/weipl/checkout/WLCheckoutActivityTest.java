/*
 * Robolectric tests of the checkout flow, from the open call to the reply. Every test starts in
 * openCheckout: it resets WLCheckoutActivity's static flags and lists, sends open with a small
 * payload through MainActivity and keeps the started intent. show then creates the activity from
 * that intent. Robolectric's WebView loads nothing, so the tests drive the installed
 * CheckoutPageClient and JsBridge by hand, read what was loaded or evaluated from the
 * ShadowWebView, and find replies in result.
 */
package com.weipl.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meshilogic.online_tcs.MainActivity;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import engine.EngineResult;
import io.flutter.plugin.common.MethodCall;
import webview.CheckoutChromeClient;
import webview.CheckoutDownloadListener;
import webview.CheckoutPageClient;
import webview.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class WLCheckoutActivityTest {

    /**
     * Ends in a yyyyMM stamp of the current month, so it matches the URL the helper loads on the
     * day the test runs.
     */
    private static final String CHECKOUT_URL = "https://paynimo.com/paynimocheckout/server/others/checkout.html?v"
            + new SimpleDateFormat("yyyyMM", Locale.getDefault()).format(new Date());

    /**
     * Receives the open call's reply; tests read it through reply() and clear it between steps.
     */
    private final EngineResult result = new EngineResult();
    private Intent started;
    private WLCheckoutActivity activity;
    private WebView webView;

    @Before
    public void openCheckout() {
        // Static state outlives each activity, so every counter, flag and list a test can change
        // is reset before open.
        WLCheckoutActivity.pageErrorCount = 0;
        WLCheckoutActivity.pageEventCount = 0;
        WLCheckoutActivity.tarObjectPending = false;
        WLCheckoutActivity.terReceived = false;
        WLCheckoutActivity.deliverNatively = false;
        WLCheckoutActivity.autoReadOtp = false;
        WLCheckoutActivity.scriptUrls.clear();
        WLCheckoutActivity.headHtml.clear();
        WLCheckoutActivity.pageScripts.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> payload = new HashMap<>();
        // consumerData.merchantId is the value the loaded payload is later checked for.
        payload.put("consumerData", new HashMap<>(Collections.singletonMap("merchantId", "L3348")));
        payload.put("hybridCheckout", true);
        main.checkoutChannel.onMethodCall(new MethodCall("open", payload), result);
        // Robolectric does not launch this intent; show builds the activity from it.
        started = shadowOf(main).getNextStartedActivity();
    }

    private void show(boolean visible) {
        ActivityController<WLCheckoutActivity> controller = Robolectric.buildActivity(WLCheckoutActivity.class, started);
        // setup runs through to resume so the activity is visible; create stops after onCreate,
        // which is already enough to build and configure the view.
        activity = (visible ? controller.setup() : controller.create()).get();
        webView = WLCheckoutActivity.checkoutView;
    }

    private ShadowWebView page() {
        return shadowOf(webView);
    }

    private void pageFinished(String url) {
        page().getWebViewClient().onPageFinished(webView, url);
        // Idling the main looper runs the tasks the client posted, such as script evaluation.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject loadedPayload() throws Exception {
        // The payload reaches the page as loadCheckout(<json>), so the JSON is the text between
        // the call's parentheses.
        String script = page().getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("loadCheckout(") && script.endsWith(")"));
        return new JSONObject(script.substring("loadCheckout(".length(), script.length() - 1));
    }

    private JsBridge jsBridge() {
        // The bridge registered under the name JsBridge in onCreate.
        return (JsBridge) page().getJavascriptInterface("JsBridge");
    }

    private static WebResourceRequest mainFrame() {
        // Every request built here is a main-frame GET of the checkout URL with no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(CHECKOUT_URL); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private void httpError(int status) {
        // Only the status code varies between calls; the body is empty.
        page().getWebViewClient().onReceivedHttpError(webView, mainFrame(),
                new WebResourceResponse("text/html", "utf-8", status, "Status", null, new ByteArrayInputStream(new byte[0])));
    }

    private void pageError(String url) {
        page().getWebViewClient().onReceivedError(webView, mainFrame(), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "unreachable"; }
        });
    }

    private Map<?, ?> reply() {
        return (Map<?, ?>) result.reply;
    }

    @Test
    public void openStartsTheCheckoutAndLoadsItsPage() {
        assertEquals(WLCheckoutActivity.class.getName(), started.getComponent().getClassName());
        show(true);

        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and multiple windows must be on, and zoom off, after setup.
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.supportMultipleWindows());
        assertFalse(settings.getBuiltInZoomControls() || settings.supportZoom());
        assertTrue(page().getDownloadListener() instanceof CheckoutDownloadListener);
        assertTrue(page().getWebViewClient() instanceof CheckoutPageClient);
        assertTrue(page().getWebChromeClient() instanceof CheckoutChromeClient);
        assertEquals(CHECKOUT_URL, page().getLastLoadedUrl());
        // The checkout URL is loaded with an extra Accept-Encoding header of gzip.
        assertEquals("gzip", page().getLastAdditionalHttpHeaders().get("Accept-Encoding"));
    }

    @Test
    public void finishedCheckoutPageLoadsThePayloadOnce() throws Exception {
        show(true);
        // The first finish of the checkout page evaluates loadCheckout with the payload sent by
        // open.
        pageFinished(CHECKOUT_URL);
        JSONObject loaded = loadedPayload();
        assertEquals("L3348", loaded.getJSONObject("consumerData").getString("merchantId"));
        assertTrue(loaded.getBoolean("hybridCheckout"));

        // A marker shows whether a later finish evaluates anything; since it stays last, the
        // payload is loaded only once.
        webView.evaluateJavascript("marker", null);
        pageFinished(CHECKOUT_URL);
        assertEquals("marker", page().getLastEvaluatedJavascript());
    }

    @Test
    public void matchingPagesGetTheirScriptsAndTheOtpReaderOnce() throws Exception {
        show(true);
        pageFinished(CHECKOUT_URL);
        // Set after the first finish; a page whose URL contains bank.test/acs gets the head HTML
        // inserted and the page script run in a single evaluation.
        WLCheckoutActivity.scriptUrls.add("bank.test/acs");
        WLCheckoutActivity.headHtml.add("<meta name='x'>");
        WLCheckoutActivity.pageScripts.add("go();");
        pageFinished("https://bank.test/acs?step=1");
        assertEquals("document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\", \"<meta name='x'>\");\ngo();",
                page().getLastEvaluatedJavascript());

        WLCheckoutActivity.autoReadOtp = true;
        WLCheckoutActivity.otpUrls = new JSONArray().put("bank.test/otp");
        WLCheckoutActivity.autoReadOtpVar = "otpReader";
        WLCheckoutActivity.autoReadOtpScript = "function WlChkAutoReadOTP(c) {}";
        WLCheckoutActivity.autoReadOtpInit = "\"_AUTO_READ_OTP_CONFIG_\"";
        WLCheckoutActivity.otpReadConfig = new JSONObject().put("length", 6);
        // The upper-case URL still matches bank.test/otp, so OTP URL matching ignores case.
        pageFinished("https://BANK.test/OTP");
        // Expected text: the reader script, then a variable named by autoReadOtpVar, built from
        // otpReadConfig written as JSON.
        String reader = "function WlChkAutoReadOTP(c) {}\nvar otpReader = new WlChkAutoReadOTP({\"length\":6});\n";
        assertEquals(reader, page().getLastEvaluatedJavascript());
        webView.evaluateJavascript("marker", null);
        // The marker survives a second OTP page finish, so the reader is added only once.
        pageFinished("https://bank.test/otp");
        assertEquals("marker", page().getLastEvaluatedJavascript());
    }

    @Test
    public void pageResponseFinishesAndAnswersOpenWithAMap() throws Exception {
        show(true);
        // For a nested JSON response the activity finishes and the open call gets it back as
        // nested maps.
        jsBridge().responseHandler("{\"paymentMethod\":{\"paymentTransaction\":{\"statusCode\":\"0300\"}}}");

        assertTrue(activity.isFinishing());
        Map<?, ?> transaction = (Map<?, ?>) ((Map<?, ?>) reply().get("paymentMethod")).get("paymentTransaction");
        assertEquals("0300", transaction.get("statusCode"));
    }

    @Test
    public void terAnswersOpenUnlessDeliveredNatively() throws Exception {
        show(true);
        pageFinished(CHECKOUT_URL);
        WLCheckoutActivity.merchantCode = "L3348";
        // With deliverNatively off, the TER answers open at once, with msg set to the TER and
        // merchant_code to merchantCode.
        jsBridge().setTER("ter-1", "");
        assertEquals("ter-1", reply().get("msg"));
        assertEquals("L3348", reply().get("merchant_code"));

        result.reply = null;
        WLCheckoutActivity.deliverNatively = true;
        WLCheckoutActivity.platform = "android";
        // With deliverNatively on, setTERJS sends the TER into the page instead: the payload is
        // loaded again with tarCall true and the TER as consumerData.desc.
        jsBridge().setTERJS(new String[]{"ter-2", "T2"});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadedPayload().getBoolean("tarCall"));
        assertEquals("ter-2", loadedPayload().getJSONObject("consumerData").getString("desc"));

        // With tarObjectPending cleared, setTER evaluates nothing at once. A later finish of
        // another page reloads the checkout URL, and that finish loads the payload with merchantId
        // T3 and desc ter-3.
        WLCheckoutActivity.tarObjectPending = false;
        webView.evaluateJavascript("marker", null);
        jsBridge().setTER("ter-3", "T3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("marker", page().getLastEvaluatedJavascript());
        webView.loadUrl("https://bank.test/return");
        pageFinished("https://bank.test/return");
        assertEquals(CHECKOUT_URL, page().getLastLoadedUrl());
        pageFinished(CHECKOUT_URL);
        JSONObject loaded = loadedPayload();
        assertEquals("T3", loaded.getJSONObject("consumerData").getString("merchantId"));
        assertEquals("ter-3", loaded.getJSONObject("consumerData").getString("desc"));
        // In native delivery none of the TER calls answered open.
        assertNull(result.reply);
    }

    @Test
    public void checkoutPageErrorsFinishAndAnswer0399() {
        show(true);
        // An HTTP 503 right after a visible setup finishes the activity and answers with
        // error_code 0399.
        httpError(503);
        assertTrue(activity.isFinishing());
        assertEquals("0399", reply().get("error_code"));

        result.reply = null;
        // A new activity from the same intent: one connection error leaves open unanswered, and
        // the second answers with 0399.
        show(true);
        pageError(CHECKOUT_URL);
        assertNull(result.reply);
        pageError(CHECKOUT_URL);
        assertEquals("0399", reply().get("error_code"));
    }

    @Test
    public void pageEventsCountOnlyOnTheCheckoutPageAndSkipTheFirstHttpError() {
        // Created but not resumed; the bank-page event goes straight to handlePageEvent.
        show(false);
        app.checkout.CheckoutHelper.handlePageEvent("https://bank.test/acs", "onReceivedError");
        httpError(404);
        httpError(200);
        httpError(500);
        // None of the three HTTP errors answered open, and only one error was counted.
        assertNull(result.reply);
        assertEquals(1, WLCheckoutActivity.pageErrorCount);
        pageError(CHECKOUT_URL);
        // The next checkout-page error answers with 0399, and the error count goes back to zero.
        assertEquals("0399", reply().get("error_code"));
        assertEquals(0, WLCheckoutActivity.pageErrorCount);
    }
}
