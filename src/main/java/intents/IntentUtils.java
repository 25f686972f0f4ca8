/*
 * Finds the installed activities able to VIEW a given URI and describes each one as a JSON object.
 * A flags value of zero does not limit the query to default-category handlers.
 */
package intents;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IntentUtils {

    private IntentUtils() {}

    /**
     * The installed apps that handle a VIEW intent of the uri, each with its packageName and label.
     */
    public static JSONArray listUpiApps(Activity activity, String uri) {
        PackageManager packageManager = activity.getPackageManager();
        JSONArray apps = new JSONArray();
        // One entry per resolving activity, so an app with two matching activities appears twice;
        // with no match the array is empty.
        for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 0)) {
            try {
                JSONObject app = new JSONObject();
                app.put("packageName", info.activityInfo.packageName);
                app.put("label", String.valueOf(info.loadLabel(packageManager)));
                apps.put(app);
            } catch (JSONException e) {
                // put throws JSONException only for a null key or a non-finite number, and neither
                // is possible here, so the checked exception is wrapped unchecked.
                throw new IllegalStateException(e);
            }
        }
        return apps;
    }
}
