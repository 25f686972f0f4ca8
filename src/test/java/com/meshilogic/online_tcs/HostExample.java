/*
 * A manual driver that mimics the host: it builds a MethodCall from system properties, sends it to
 * MainActivity's handlers and prints what comes back. Calls other than open go to the payment
 * handler and are answered at once. open goes to the checkout handler, after which the driver
 * starts the checkout activity itself and fakes the page finishing. If -Dresponse is given, it
 * feeds that JSON to JsBridge.responseHandler to answer the call.
 */
package com.meshilogic.online_tcs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.weipl.checkout.WLCheckoutActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import engine.EngineResult;
import io.flutter.plugin.common.MethodCall;
import response.CheckoutResponseHandler;
import webview.JsBridge;

/**
 * Plays the host: Android starts MainActivity and the Dart side sends it the method call named by
 * -Dcall, with the JSON arguments of -Dargs (a file or inline). Not part of the plain test run:
 * mvn -q test -Dtest=HostExample -Dcall=getHash -Dargs=order.json
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static String json(String value) throws Exception {
        File file = new File(value);
        // A value naming an existing file is read as UTF-8; anything else is taken as the JSON
        // text itself.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : value;
    }

    @Test
    public void run() throws Exception {
        String call = System.getProperty("call");
        // toMap turns the JSON into the Map and List shape the channel delivers; -Dargs defaults
        // to an empty object.
        MethodCall methodCall = new MethodCall(call, CheckoutResponseHandler.toMap(new JSONObject(json(System.getProperty("args", "{}")))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Collects the answer in its reply and notImplemented fields.
        EngineResult result = new EngineResult();
        if (!"open".equals(call)) {
            try {
                main.paymentChannel.onMethodCall(methodCall, result);
                System.out.println(result.notImplemented ? "notImplemented" : "reply: " + result.reply);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            return;
        }
        main.checkoutChannel.onMethodCall(methodCall, result);
        // Robolectric records started activities but does not launch them, so the intent that open
        // produced is built and set up here.
        Robolectric.buildActivity(WLCheckoutActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WebView webView = WLCheckoutActivity.checkoutView;
        ShadowWebView page = shadowOf(webView);
        System.out.println("loaded: " + page.getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the client is told the page finished; idling the
        // main looper then runs the tasks it posted.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("evaluated: " + page.getLastEvaluatedJavascript());
        String response = System.getProperty("response");
        if (response != null) {
            ((JsBridge) page.getJavascriptInterface("JsBridge")).responseHandler(json(response));
            System.out.println("open answered: " + result.reply);
        }
    }
}
