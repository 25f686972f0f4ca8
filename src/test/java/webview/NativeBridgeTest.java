/*
 * Tests open WLCheckoutActivity under Robolectric, take its static checkoutView WebView and the
 * NativeBridge object registered there for page script, and call the bridge's methods as the page
 * would. Each test then checks what came back: the last script evaluated in the page, the next
 * activity started for result with its request code and extras, or the system service the bridge
 * used. Several values live in static fields of WLCheckoutActivity (checkoutView, autoReadOtpVar,
 * responseUrl, the web-view-open flag), so one call's effect can be read straight from the class.
 * A custom shadow records postUrl so the second activity's page load can be checked.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nsdl.egov.esignaar.NsdlEsignActivity;
import com.weipl.checkout.R;
import com.weipl.checkout.WLCheckoutActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import app.checkout.CheckoutHelper;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {

    private WLCheckoutActivity activity;
    private WebView webView;
    private NativeBridge bridge;

    @Before
    public void openCheckout() {
        activity = Robolectric.buildActivity(WLCheckoutActivity.class).setup().get();
        webView = WLCheckoutActivity.checkoutView;
        // The interface is read back from the shadow's registrations, so the test calls the same
        // instance the page script would see.
        bridge = (NativeBridge) page().getJavascriptInterface("NativeBridge");
    }

    private ShadowWebView page() {
        return shadowOf(webView);
    }

    /**
     * The main looper is idled first so script posted to the UI thread has run. Only the last
     * evaluated script is kept, so each check has to come right after the call it tests.
     */
    private String evaluated() {
        shadowOf(Looper.getMainLooper()).idle();
        return page().getLastEvaluatedJavascript();
    }

    private IntentForResult startedForResult() {
        // Each call takes the next queued start, or null when there is none, which is how the
        // tests show that nothing was launched.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void otpFoundInAnSmsIsCapturedByThePageEscaped() {
        // The page object name given here becomes the receiver of captureOTP in the evaluated
        // script.
        WLCheckoutActivity.autoReadOtpVar = "otpReader";
        CheckoutHelper.findOtp("Use 482913 as your OTP, ref 77");
        // The main clock is moved on by 100 ms so a capture posted with a short delay has run. Of
        // "482913" and "77", only the six-digit run is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("otpReader.captureOTP('482913');", evaluated());

        // The Java literal is the text it's\1; the expected script escapes the quote as \' and the
        // backslash as \\ so both stay inside the single-quoted JS string.
        CheckoutHelper.captureOtp("it's\\1");
        assertEquals("otpReader.captureOTP('it\\'s\\\\1');", evaluated());
    }

    @Test
    public void isOnlineTellsWhetherANetworkIsActive() {
        JsBridge jsBridge = (JsBridge) page().getJavascriptInterface("JsBridge");
        assertTrue(jsBridge.isOnline());

        // With the default network marked inactive, isOnline turns false, so the answer is read
        // live and not cached.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        assertFalse(jsBridge.isOnline());
    }

    @Test
    public void eSignRequestKeepsItsResponseUrlAndStartsTheESignActivity() throws Exception {
        // The responseUrl attribute is pulled out of the Esign XML into the static field, the page
        // gets a request message with empty data, and the eSign activity starts with request code
        // 2.
        bridge.eSignBiometricRequest("https://acs.test", "<Esign responseUrl=\"https://esign.test/back\"><Docs/></Esign>");
        assertEquals("https://esign.test/back", WLCheckoutActivity.responseUrl);
        assertEquals("window.postMessage({\"type\":\"request\",\"data\":{}}, '*');", evaluated());
        IntentForResult started = startedForResult();
        assertEquals(2, started.requestCode);
        assertEquals(NsdlEsignActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("PROD", started.intent.getStringExtra("env"));
        assertEquals("com.weipl.checkout", started.intent.getStringExtra("returnUrl"));

        // The field is cleared first so the next check shows that an unterminated attribute leaves
        // it null while the raw XML still goes out as msg.
        WLCheckoutActivity.setResponseUrl(null);
        bridge.eSignBiometricRequest("https://acs.test", "<Esign responseUrl=");
        assertEquals("<Esign responseUrl=", startedForResult().intent.getStringExtra("msg"));
        assertNull(WLCheckoutActivity.responseUrl);

        // An empty request starts no activity.
        bridge.eSignBiometricRequest("https://acs.test", "");
        assertNull(startedForResult());
    }

    @Test
    public void intentListingHandsThePageTheInstalledUpiApps() {
        bridge.intentListingInterface("{}");
        // With no UPI app installed the page still gets an answer, an empty array.
        assertEquals("window.postMessage({\"type\":\"upiApps\",\"data\":[]}, '*');", evaluated());

        // The app is listed only once it has an activity whose filter takes VIEW in the DEFAULT
        // category with the upi scheme.
        ComponentName app = new ComponentName("com.upi.wallet", "com.upi.wallet.Pay");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        bridge.intentListingInterface("{}");
        assertTrue(evaluated(), evaluated().contains("\"packageName\":\"com.upi.wallet\""));
    }

    @Test
    public void upiIntentCallStartsTheChosenApp() {
        // The package comes from the third argument's packageName field, and the UPI URI becomes
        // the intent data under request code 1.
        bridge.upiNativeIntentCall("upi://pay?pa=shop@bank", "", "{\"packageName\":\"com.upi.wallet\"}");
        IntentForResult started = startedForResult();
        assertEquals(1, started.requestCode);
        assertEquals("com.upi.wallet", started.intent.getPackage());
        assertEquals("upi://pay?pa=shop@bank", started.intent.getDataString());

        // Without packageName in that JSON no activity is started.
        bridge.upiNativeIntentCall("upi://pay?pa=shop@bank", "", "{\"label\":\"no packageName\"}");
        assertNull(startedForResult());
    }

    /** Robolectric's WebView posts nothing: this one keeps what it was asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void openWebViewShowsTheUrlAndCloseWebViewClosesIt() {
        // The form opens in a separate activity for request code 3 with a slide-from-left entry,
        // and the open flag is set at once.
        bridge.openWebView("https://bank.test/form", "a=1");
        IntentForResult started = startedForResult();
        assertEquals(3, started.requestCode);
        assertEquals("a=1", started.intent.getStringExtra("postParams"));
        assertEquals(R.anim.slide_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(WLCheckoutActivity.isWebViewOpen());
        // The started intent is used to build the second activity. Its content view's first child
        // is a layout whose child at index 1 is the WebView, and postUrl on it was captured by
        // PostingWebView.
        BaseWebActivity second = Robolectric.buildActivity(BaseWebActivity.class, started.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
        PostingWebView shown = Shadow.extract(layout.getChildAt(1));
        assertEquals("https://bank.test/form", shown.postedUrl);
        assertEquals("a=1", new String(shown.postedData, StandardCharsets.UTF_8));

        // closeWebView finishes the second activity and clears the open flag.
        bridge.closeWebView();
        assertTrue(second.isFinishing());
        assertFalse(WLCheckoutActivity.isWebViewOpen());
    }

    @Test
    public void newWindowOpensTheTappedLinkOutsideTheApp() {
        page().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://merchant.test/terms"));
        // The link under the tap is taken from the hit-test result and opened with ACTION_VIEW.
        page().getWebChromeClient().onCreateWindow(webView, false, true, null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://merchant.test/terms", started.getDataString());

        // Checking is turned on so starting an intent that nothing resolves throws. The nohandler:
        // link still gets true back, so the failure does not escape onCreateWindow.
        shadowOf(activity.getApplication()).checkActivities(true);
        page().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "nohandler:terms"));
        assertTrue(page().getWebChromeClient().onCreateWindow(webView, false, true, null));
    }

    @Test
    public void downloadIsHandedToTheDownloadManager() {
        // One download request is queued for exactly the URL the page asked for.
        page().getDownloadListener().onDownloadStart("https://merchant.test/receipt.pdf", "UA", "attachment", "application/pdf", 10);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://merchant.test/receipt.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
