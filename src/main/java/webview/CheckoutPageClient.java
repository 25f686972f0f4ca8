/*
 * Drives the checkout WebView's page lifecycle through static state kept on WLCheckoutActivity.
 * When a page finishes, it shows the checkout view and queues a script for the first configured
 * URL pattern the page matches. It then starts the OTP auto-reader once and hands any pending TAR
 * object to CheckoutHelper.loadCheckout. Injected code is not evaluated directly: it is wrapped in
 * JsEvaluationTask and posted to the checkout view's UI queue. Load errors and main-frame HTTP
 * errors on the checkout page go to CheckoutHelper.handlePageEvent. The HTTP error flag set here
 * stops the next TAR load.
 */
package webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.weipl.checkout.WLCheckoutActivity;

import app.checkout.CheckoutHelper;
import strings.StringExtensions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CheckoutPageClient extends WebViewClient {

    public static final int NONE = 0;

    /**
     * Three phases run in a fixed order on every finished page: injection, then the OTP reader,
     * then TAR delivery. A JSONException from any of them is rethrown unchecked.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        try {
            super.onPageFinished(view, url);
            View checkoutView = WLCheckoutActivity.checkoutView;
            if (checkoutView != null) {
                checkoutView.setVisibility(View.VISIBLE);
            }
            // Inject the head HTML and script configured for the first URL pattern this page matches.
            Iterator<String> iterator = WLCheckoutActivity.scriptUrls.iterator();
            while (iterator.hasNext()) {
                String pattern = iterator.next();
                if (!StringExtensions.contains(url, pattern, false)) {
                    continue;
                }
                // indexOf returns the first equal entry, so with duplicate patterns the earliest
                // one's configuration wins. headHtml and pageScripts are read at this same index,
                // so they must be at least as long as scriptUrls, or get throws.
                int index = WLCheckoutActivity.scriptUrls.indexOf(pattern);
                if (index <= -1) {
                    continue;
                }
                String pageScript = "";
                ArrayList<String> headHtml = WLCheckoutActivity.headHtml;
                // The head HTML goes as is between double quotes of a JavaScript string, so it
                // must already be escaped for that context. For example, with headHtml "<b>x</b>"
                // and a page script "init();", the posted code is the insertAdjacentHTML call, a
                // newline, then init();.
                if (headHtml != null && headHtml.get(index).length() > 0) {
                    String insertHtml = "document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\", \""
                            + headHtml.get(index) + "\");";
                    pageScript = pageScript + insertHtml + "\n";
                }
                ArrayList<String> pageScripts = WLCheckoutActivity.pageScripts;
                if (pageScripts != null && pageScripts.get(index).length() > 0) {
                    pageScript = pageScript + pageScripts.get(index);
                }
                if (pageScript.length() > 0) {
                    View target = WLCheckoutActivity.checkoutView;
                    if (target != null) {
                        // Nothing is posted when the checkout view is gone, and the built script
                        // is then dropped.
                        target.post(new JsEvaluationTask(pageScript, 2));
                    }
                }
                // The loop stops at the first pattern the URL contains, even if that pattern had
                // nothing to inject.
                break;
            }
            // Start the OTP auto-reader once, on the first page matching one of the OTP URLs.
            JSONObject tarObject = null;
            // autoReadOtp is cleared only once a reader script and an init text both exist. A
            // matching page without them leaves the reader armed for later pages, though the loop
            // still stops at that match.
            if (WLCheckoutActivity.autoReadOtp) {
                JSONArray otpUrls = WLCheckoutActivity.otpUrls;
                if (otpUrls != null && otpUrls.length() > 0) {
                    int length = WLCheckoutActivity.otpUrls.length();
                    for (int i = 0; i < length; i++) {
                        String otpUrl = WLCheckoutActivity.otpUrls.getString(i);
                        if (StringExtensions.contains(url, otpUrl, true)) {
                            String otpScript = "";
                            String readerScript = WLCheckoutActivity.autoReadOtpScript;
                            if (readerScript != null && readerScript.length() > 0) {
                                String readerInit = WLCheckoutActivity.autoReadOtpInit;
                                if (readerInit != null && readerInit.length() > 0) {
                                    otpScript = otpScript + WLCheckoutActivity.autoReadOtpScript + "\n";
                                    // The result is the reader source, a newline, then a var
                                    // declaration built from the init text. In that text the
                                    // quoted _AUTO_READ_OTP_CONFIG_ placeholder, quotes included,
                                    // becomes the raw config JSON. For example, an init of
                                    // {"c":"_AUTO_READ_OTP_CONFIG_"} with a config of {"len":6}
                                    // becomes {"c":{"len":6}}.
                                    String prefix = otpScript + "var " + WLCheckoutActivity.autoReadOtpVar
                                            + " = new WlChkAutoReadOTP(";
                                    // If otpReadConfig is null while a reader is configured, this
                                    // throws NullPointerException out of onPageFinished.
                                    String config = Objects.requireNonNull(WLCheckoutActivity.otpReadConfig, "otpReadConfig")
                                            .toString();
                                    otpScript = prefix
                                            + StringExtensions.replace(WLCheckoutActivity.autoReadOtpInit, "\"_AUTO_READ_OTP_CONFIG_\"", config)
                                            + ");\n";
                                    WLCheckoutActivity.autoReadOtp = false;
                                    View target = WLCheckoutActivity.checkoutView;
                                    if (target != null) {
                                        target.post(new JsEvaluationTask(otpScript, 3));
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // A fresh TAR object takes priority and is consumed once; otherwise the last one is
            // reused, if any.
            if (WLCheckoutActivity.tarPending) {
                JSONObject tar;
                if (WLCheckoutActivity.tarObjectPending) {
                    tar = Objects.requireNonNull(WLCheckoutActivity.tarObject, "TARObject");
                    WLCheckoutActivity.tarObjectPending = false;
                    tarObject = tar;
                } else {
                    tar = WLCheckoutActivity.lastTarObject;
                    if (tar != null) {
                        tarObject = tar;
                    }
                }
                // After an HTTP error on the checkout page the TAR is not loaded. tarPending is
                // still cleared below, so the TAR is not tried again on the next page.
                if (tarObject != null && !WLCheckoutActivity.httpErrorOccurred) {
                    boolean bankPageAborted = WLCheckoutActivity.bankPageAborted;
                    if (bankPageAborted) {
                        // The bankPageAborted key rides on the object only for the loadCheckout
                        // call. It is removed afterwards, which matters when the object is the
                        // shared lastTarObject.
                        tarObject.put("bankPageAborted", bankPageAborted);
                        WLCheckoutActivity.bankPageAborted = false;
                    }
                    CheckoutHelper.loadCheckout(tarObject);
                    if (tarObject.has("bankPageAborted")) {
                        tarObject.remove("bankPageAborted");
                    }
                }
                WLCheckoutActivity.tarPending = false;
            }
            // In this method's own flow this is reached only when tarObjectPending was set without
            // tarPending, because the branch above clears the flag. In that case the checkout page
            // is loaded instead.
            if (WLCheckoutActivity.tarObjectPending) {
                CheckoutHelper.loadCheckoutPage();
            }
        } catch (JSONException e) {
            // sneakyThrow never returns; this throw only ends the path for Java, and the original
            // JSONException is what escapes.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        View checkoutView = WLCheckoutActivity.checkoutView;
        // Only a GONE checkout view is made visible again when a new page starts; an INVISIBLE one
        // is left alone.
        if (checkoutView != null && checkoutView.getVisibility() == View.GONE) {
            View target = WLCheckoutActivity.checkoutView;
            if (target != null) {
                target.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        String url;
        if (view != null) {
            url = view.getUrl();
        } else {
            url = null;
        }
        // The reported URL is the WebView's current page, not the failed request's, so a failing
        // subresource is reported under the page URL.
        if (url != null) {
            CheckoutHelper.handlePageEvent(url, "onReceivedError");
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        super.onReceivedHttpError(view, request, response);
        Integer statusCode = null;
        String url;
        if (view != null) {
            url = view.getUrl();
        } else {
            url = null;
        }
        if (response != null) {
            statusCode = response.getStatusCode();
        }
        // Only main-frame responses on the checkout page URL update the flag; subresource errors
        // and other pages leave it unchanged.
        if (url != null && StringExtensions.contains(url, "https://paynimo.com/paynimocheckout/server/others/checkout.html", false)
                && statusCode != null && request != null && request.isForMainFrame()) {
            // Any status outside 200..399 on the checkout page counts as an error.
            WLCheckoutActivity.httpErrorOccurred = statusCode < 200 || statusCode > 399;
            // Once set, the flag stays true until a later matching response falls within 200..399,
            // and meanwhile it blocks TAR loading in onPageFinished.
            if (WLCheckoutActivity.httpErrorOccurred) {
                CheckoutHelper.handlePageEvent(url, "onReceivedHttpError");
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the checked exception is thrown
        // unchanged; the cast is unchecked and erased at runtime.
        throw (T) thrown;
    }
}
