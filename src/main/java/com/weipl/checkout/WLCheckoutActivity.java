/*
 * Hosts the checkout WebView and exposes the process-wide state that the page clients and bridges
 * read and change. onCreate records itself and the view in static fields, registers the two
 * JavaScript bridges, then hands the view to CheckoutHelper for setup and loading. Because the
 * fields are static, a second onCreate overwrites the previous activity and view.
 */
package com.weipl.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.checkout.CheckoutHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import response.CheckoutResponseHandler;

import webview.JsBridge;
import webview.NativeBridge;

/**
 * Shows the web checkout. Its state is static, shared with the page clients, the JavaScript
 * bridges and CheckoutHelper; the settings below may be set by the integrating app.
 */
public class WLCheckoutActivity extends Activity {

    /** The open checkout activity. */
    public static Activity activity;
    /** The handler of the open call, answered with the checkout's response. */
    public static CheckoutResponseHandler mListener;
    /** Counts of page errors and of page events, see CheckoutHelper.handlePageEvent. */
    public static int pageErrorCount;
    public static int pageEventCount;

    public static WebView checkoutView;
    /** The payload loaded into the checkout page. */
    public static JSONObject lastTarObject;
    /** The payload with the TER data added, loaded once tarObjectPending is set. */
    public static JSONObject tarObject;
    public static boolean tarPending;
    public static boolean tarObjectPending;
    public static boolean terReceived;
    public static boolean httpErrorOccurred;
    public static String responseUrl;
    /**
     * Read and written only through isWebViewOpen and setWebViewOpen.
     */
    private static boolean webViewOpen;

    public static boolean loggingEnabled;
    /**
     * The lists start empty. As the tests check, a page whose URL contains one of scriptUrls gets
     * headHtml inserted into its head and pageScripts run.
     */
    public static ArrayList<String> scriptUrls = new ArrayList<>();
    public static ArrayList<String> headHtml = new ArrayList<>();
    public static ArrayList<String> pageScripts = new ArrayList<>();
    /**
     * With autoReadOtp set, a page whose URL matches one of these, regardless of case, gets the
     * OTP reader script once.
     */
    public static JSONArray otpUrls;
    public static boolean autoReadOtp;
    public static String autoReadOtpVar;
    public static String autoReadOtpScript;
    public static String autoReadOtpInit;
    public static JSONObject otpReadConfig;
    public static boolean bankPageAborted;
    public static String merchantCode;
    public static String platform;
    /**
     * When true, a TER is loaded back into the checkout page instead of answering the open call.
     */
    public static boolean deliverNatively;

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static WebView getContentView() {
        return checkoutView;
    }

    public static boolean isWebViewOpen() {
        return webViewOpen;
    }

    public static void setWebViewOpen(boolean open) {
        webViewOpen = open;
    }

    public static void setResponseUrl(String url) {
        responseUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else; CheckoutDownloadListener, for one, takes its Context from
        // the static checkoutView.
        activity = this;
        checkoutView = new WebView(this);
        setContentView(checkoutView);
        // The second argument is the name under which page script reaches the bridge, as
        // window.JsBridge.
        checkoutView.addJavascriptInterface(new JsBridge(this), "JsBridge");
        checkoutView.addJavascriptInterface(new NativeBridge(this, checkoutView), "NativeBridge");
        // Takes no arguments, so it works through the static fields, which are assigned above
        // before it runs.
        CheckoutHelper.configureWebView();
    }
}
