/*
 * Bridges the host's open call to the checkout activity and turns JSON replies into plain Java
 * maps and lists for the method channel. onMethodCall keeps the Result in a static field,
 * registers itself as the activity's listener, turns the call's arguments into the payload and
 * starts the activity. The Result is answered later from the checkout side, so only the most
 * recent open call can be answered.
 */
package response;

import android.app.Activity;
import android.content.Intent;

import com.weipl.checkout.WLCheckoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The checkout channel's handler: open starts the web checkout, whose response answers the call.
 */
public final class CheckoutResponseHandler implements MethodChannel.MethodCallHandler {

    /** The result of the open call that waits for the checkout's response. */
    public static MethodChannel.Result pendingResult;
    /** The last response that could not be delivered. */
    public static HashMap<String, Object> lastResponse;

    public final Activity activity;

    public CheckoutResponseHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any other method name is answered at once with notImplemented, and no state changes.
        if (!"open".equals(call.method)) {
            result.notImplemented();
            return;
        }
        // Stored before the activity starts; a second open that arrives before the first is
        // answered replaces the earlier Result.
        pendingResult = result;
        WLCheckoutActivity.mListener = this;
        // The arguments must be a Map, which is what the channel delivers for a Dart map; anything
        // else throws ClassCastException here, before the activity is started.
        WLCheckoutActivity.lastTarObject = new JSONObject((Map<?, ?>) call.arguments);
        activity.startActivity(new Intent(activity, WLCheckoutActivity.class));
    }

    /**
     * Recurses through toValue, so nested objects become HashMaps and arrays become Lists. For
     * example, {"a":{"b":[1]}} becomes a map whose a is a map whose b is a list holding 1.
     */
    public static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Strings, numbers, booleans and JSONObject.NULL are returned as they are.
        return value;
    }

    public static void sendError(JSONObject error) throws JSONException {
        // Answers the pending open call through success, not error, so the host receives the error
        // as an ordinary reply map.
        pendingResult.success(toMap(error));
    }
}
