/*
 * Runs a payment checkout page inside the WebView held in WLCheckoutActivity's static fields, and
 * turns picked content URIs into local file paths. configureWebView sets up the view and ends by
 * calling loadCheckoutPage, which requests the page. updateConsumerData and loadCheckout then pass
 * the payload to the page's script by posting JsEvaluationTask objects on the view. Page events go
 * to handlePageEvent, which counts errors in WLCheckoutActivity.pageEventCount and pageErrorCount
 * before sending an error result, while onPaymentResponse finishes the activity and hands the
 * response map to CheckoutResponseHandler. resolveFilePath uses getDataColumn, getFileExtension,
 * sanitizeFileName and validateFilePath to map a URI to a path, copying the content into the cache
 * directory when no path can be read.
 */
package app.checkout;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;

import checks.NullChecks;

import collections.MapFilling;

import com.weipl.checkout.WLCheckoutActivity;

import http.HttpHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import maps.MapSizing;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import response.CheckoutResponseHandler;

import strings.StringExtensions;

import timing.DelayedItemNode;

import webview.BaseWebActivity;
import webview.CheckoutChromeClient;
import webview.CheckoutDownloadListener;
import webview.CheckoutPageClient;
import webview.JsEvaluationTask;

/**
 * Static helpers for the checkout web view and for resolving the paths of picked files.
 */
public final class CheckoutHelper {

    /**
     * Value of mode that makes resolveFilePath copy the content into a new cache subdirectory at
     * once, instead of first looking up a path.
     */
    private final int CHOOSE_CONTENT = 7;

    /**
     * Read only by resolveFilePath. Only CHOOSE_CONTENT (7) takes the direct copy branch; any
     * other value goes through the document and scheme checks.
     */
    public int mode;

    public CheckoutHelper() {
        // The default 4 is not CHOOSE_CONTENT, so resolveFilePath looks up a path first.
        this(4);
    }

    public CheckoutHelper(int value) {
        mode = value;
    }

    public CheckoutHelper(int value, int extra) {
        // Keeps value only when it is 1, 2 or from 8 to 21, otherwise uses 0; extra plays no part.
        // For example (9, x) gives mode 9, but (7, x) gives 0, so this constructor never selects
        // CHOOSE_CONTENT.
        this(value == 1 || value == 2 || (value >= 8 && value <= 21) ? value : 0);
    }

    /**
     * Writes merchantId and desc into consumerData and, when terReceived is set, loads
     * the checkout with the result. JSONException is rethrown unchecked.
     */
    public static final void updateConsumerData(final String desc, final String merchantId) {
        try {
            // Set before any JSON work, so it is already true if a JSONException is thrown below.
            WLCheckoutActivity.tarObjectPending = true;
            JSONObject lastTarObject = WLCheckoutActivity.lastTarObject;
            // Read before tarObject is set, because it and lastTarObject then refer to the same object. getBoolean
            // throws JSONException when the key is absent or not a boolean.
            final Boolean hybridCheckout = lastTarObject != null ? Boolean.valueOf(lastTarObject.getBoolean("hybridCheckout")) : null;
            NullChecks.checkNotNull(lastTarObject);
            WLCheckoutActivity.tarObject = lastTarObject;
            // Writes the value just read back under the same key. Because tarObject and
            // lastTarObject are now the same object, the write shows through both fields.
            lastTarObject.put("hybridCheckout", hybridCheckout);
            // tarObject is re-read from the static field before each use, and every read is
            // guarded the same way.
            if (WLCheckoutActivity.tarObject == null) {
                NullChecks.throwUninitialized("TARObject");
                throw null;
            }
            WLCheckoutActivity.tarObject.put("tarCall", true);
            if (WLCheckoutActivity.tarObject == null) {
                NullChecks.throwUninitialized("TARObject");
                throw null;
            }
            // getJSONObject throws JSONException when consumerData is missing or is not an object,
            // so that case leaves through sneakyThrow rather than through the null test below.
            JSONObject consumerData = WLCheckoutActivity.tarObject.getJSONObject("consumerData");

            if (consumerData != null) {
                consumerData.put("merchantId", merchantId);
                consumerData.put("desc", desc);
            }
            if (WLCheckoutActivity.tarObject == null) {
                NullChecks.throwUninitialized("TARObject");
                throw null;
            }
            // Stores the object that was just edited back under the same key, so the new
            // merchantId and desc are in tarObject whichever path produced consumerData.
            WLCheckoutActivity.tarObject.put("consumerData", consumerData);
            if (WLCheckoutActivity.terReceived) {
                // Cleared before loading, so this call triggers loadCheckout at most once until terReceived
                // is set again.
                WLCheckoutActivity.terReceived = false;
                if (WLCheckoutActivity.tarObject == null) {
                    NullChecks.throwUninitialized("TARObject");
                    throw null;
                }
                // The page's loadCheckout script receives tarObject with tarCall set to true and
                // the new merchantId and desc.
                loadCheckout(WLCheckoutActivity.tarObject);
            }
        } catch (final JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Finishes the activity before delivering the result. Still throws if mListener is null, after the
     * activity is already finished.
     */
    public static final void onPaymentResponse(JSONObject jsonObject) {
        if (WLCheckoutActivity.loggingEnabled) {
            Log.d("Response", "response = " + jsonObject);
        }
        // Clears the error state, so the next checkout starts counting page errors from zero.
        WLCheckoutActivity.httpErrorOccurred = false;
        WLCheckoutActivity.pageErrorCount = 0;
        Activity activity = WLCheckoutActivity.activity;
        if (activity != null) {
            activity.finish();
        }
        if (WLCheckoutActivity.mListener == null) {
            NullChecks.throwUninitialized("mListener");
            throw null;
        }
        // Starts empty, so if toMap throws, lastResponse holds an empty map. If toMap succeeds but
        // success throws, lastResponse holds the converted map instead.
        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            hashMap = CheckoutResponseHandler.toMap(jsonObject);
            CheckoutResponseHandler.pendingResult.success(hashMap);
        } catch (Exception e) {
            CheckoutResponseHandler.lastResponse = hashMap;
            Log.d("WeiplCheckout", "Got error in wlCheckoutPaymentResponse()");
        }
    }

    /**
     * Counts failed loads of the checkout page and reports a technical error
     * once the page cannot be shown.
     *
     * @param url   the url of the page the event belongs to
     * @param event the name of the page event
     */
    public static final void handlePageEvent(final String url, final String event) {
        // Only events for the checkout page touch pageEventCount and pageErrorCount. The
        // pageErrorCount == 2 check below runs for every url.
        try {
            JSONObject error;
            if (StringExtensions.startsWith(url, "https://paynimo.com/paynimocheckout/server/others/checkout.html", false)) {
                // Stays null when the activity, window, decor view or root view is missing. A null
                // counts as not shown in the areEqual test below.
                Boolean shown = null;
                Activity activity = WLCheckoutActivity.activity;
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        View view = window.getDecorView();
                        if (view != null) {
                            View rootView = view.getRootView();
                            if (rootView != null) {
                                shown = Boolean.valueOf(rootView.isShown());
                            }
                        }
                    }
                }
                // Counts every event for this page, so the first HTTP error (pageEventCount == 1) does
                // not add to pageErrorCount.
                WLCheckoutActivity.pageEventCount++;

                // event must be non-null here, because equals is called on it.
                if (event.equals("onReceivedHttpError")) {
                    if (WLCheckoutActivity.pageEventCount > 1) {
                        WLCheckoutActivity.pageErrorCount++;
                    }

                    // When the root view is already shown, an HTTP error is reported at once,
                    // without waiting for pageErrorCount to reach 2.
                    if (NullChecks.areEqual(shown, Boolean.TRUE)) {
                        WLCheckoutActivity.pageErrorCount = 0;
                        if (activity != null) {
                            activity.finish();
                        }
                        if (WLCheckoutActivity.mListener != null) {
                            error = new JSONObject();
                            error.put("error_code", "0399");
                            error.put("error_desc", "Due to some technical reason we are unable to process your request, please try again later!");
                            if (WLCheckoutActivity.mListener == null) {
                                NullChecks.throwUninitialized("mListener");
                                throw null;
                            }
                            // Returns at once, so the count check below cannot send a second error
                            // for the same event.
                            CheckoutResponseHandler.sendError(error);
                            return;
                        }
                    }
                } else {
                    // Any event other than onReceivedHttpError adds to pageErrorCount, even when
                    // pageEventCount is 1.
                    WLCheckoutActivity.pageErrorCount++;
                }
            }
            // The error is sent only when pageErrorCount is exactly 2. It is reset to 0 first, so further
            // events start counting again.
            if (WLCheckoutActivity.pageErrorCount != 2) {
                return;
            }
            WLCheckoutActivity.pageErrorCount = 0;
            Activity activity = WLCheckoutActivity.activity;
            if (activity != null) {
                activity.finish();
            }
            if (WLCheckoutActivity.mListener == null) {
                // Without a listener the count is still reset and the activity finished, but no
                // error is delivered.
                return;
            }
            error = new JSONObject();
            error.put("error_code", "0399");
            error.put("error_desc", "Due to some technical reason we are unable to process your request, please try again later!");
            if (WLCheckoutActivity.mListener == null) {
                NullChecks.throwUninitialized("mListener");
                throw null;
            }
            CheckoutResponseHandler.sendError(error);
        } catch (final JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Passes an OTP string to the page's captureOTP function, named through autoReadOtpVar.
     * Nothing is posted when checkoutView is null.
     */
    public static void captureOtp(final String otp) {
        if (StringExtensions.contains(otp, "0")) {
            Integer.parseInt(otp);
        }
        // The OTP is placed inside a single-quoted script string
        final String escaped = otp.replace("\\", "\\\\").replace("'", "\\'");
        // For example the OTP 12'3 becomes captureOTP('12\'3'); after the prefix. Backslashes are
        // doubled first, so the escape added for the quote is not doubled again.
        final String script = WLCheckoutActivity.autoReadOtpVar + ".captureOTP('" + escaped + "');";
        View view = WLCheckoutActivity.checkoutView;
        if (view != null) {
            // View.post runs the task on the view's UI thread, which is the thread the WebView
            // must be used from.
            view.post(new JsEvaluationTask(script, 3));
        }
    }

    /**
     * Takes the first due node from the queue, waiting while none is due.
     */
    public static DelayedItemNode pollDelayedItem() throws InterruptedException {
        // head is a sentinel node: the first real item is head.next, and items are removed by
        // unlinking them from head.
        DelayedItemNode node = DelayedItemNode.head;
        NullChecks.checkNotNull(node);
        DelayedItemNode nxt = node.next;
        long now = System.nanoTime();
        // Empty queue: it waits up to emptyWaitMillis. It returns head itself only if the queue is
        // still empty and at least emptyWaitNanos have passed since now, so callers must tell head
        // apart from a real item. A null return means the caller should poll again.
        if (nxt == null) {
            DelayedItemNode.condition.await(DelayedItemNode.emptyWaitMillis, TimeUnit.MILLISECONDS);
            node = DelayedItemNode.head;
            NullChecks.checkNotNull(node);
            if (node.next == null && System.nanoTime() - now >= DelayedItemNode.emptyWaitNanos) {
                return DelayedItemNode.head;
            }
            return null;
        }
        long waitNs = nxt.deadline - now;
        // The first item is not yet due. For example, with a deadline 5,000,000 ns after now, it
        // waits up to 5 ms and returns null without removing anything, so the item is taken on a
        // later call.
        if (waitNs > 0) {
            DelayedItemNode.condition.await(waitNs, TimeUnit.NANOSECONDS);
            return null;
        }
        node = DelayedItemNode.head;
        NullChecks.checkNotNull(node);
        // Unlinks the due item from the front and clears its next, so the returned node no longer
        // points into the queue.
        node.next = nxt.next;
        nxt.next = null;
        return nxt;
    }

    /**
     * Finishes the open BaseWebActivity; throws when none was opened.
     */
    public static void abort() {
        // Reading the field makes sure BaseWebActivity is initialised
        int state = BaseWebActivity.state;
        if (BaseWebActivity.activity == null) {
            NullChecks.throwUninitialized("activity");
            throw null;
        }
        BaseWebActivity.activity.finish();
    }

    /**
     * Reads the _data column of the first row the query returns. It returns null when the resolver
     * gives no cursor or no rows. The finally block closes the cursor even when
     * getColumnIndexOrThrow throws because the column is absent.
     */
    public static String getDataColumn(final Activity activity,
                                       final Uri uri,
                                       final String selection,
                                       final String[] selectionArgs) {
        final String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Parses xml from a string into a DOM Document. It returns null, after printing the stack
     * trace, when the builder cannot be made, the text is not well formed or reading fails.
     */
    public static Document parseXml(final String xml) {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External entities are not resolved where the parser allows turning them off
        for (final String feature : new String[]{"http://xml.org/sax/features/external-general-entities", "http://xml.org/sax/features/external-parameter-entities"}) {
            try {
                // A factory that does not support a feature throws here. The exception is ignored,
                // so the loop still tries the next feature and parsing goes on.
                factory.setFeature(feature, false);
            } catch (final ParserConfigurationException ignored) {
            }
        }
        try {
            final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            final InputSource source = new InputSource();
            source.setCharacterStream(new StringReader(xml));
            return documentBuilder.parse(source);
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the extension with a leading dot, or null. A content URI takes it from the
     * resolver's MIME type, so image/png gives ".png"; any other URI takes it from the path.
     */
    public static String getFileExtension(final Activity activity, final Uri uri) {
        String extension = null;
        try {
            // A URI without a scheme makes getScheme return null. The NullPointerException is
            // caught below and the method returns null.
            if (uri.getScheme().equals("content")) {
                extension = MimeTypeMap.
                        getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        } catch (final Exception ex) {
            return null;
        }
        if (extension != null && !extension.isEmpty()) {
            // Only the last path segment is kept and any ".." is replaced, so the extension cannot
            // carry directory parts into a file name.
            return "." + sanitizeFileName(extension);
        }
        return null;
    }

    /**
     * Finds the first run of six digits in the SMS text and, when checkoutView exists, posts it to
     * the page. For example, "code 123456 valid" yields "123456", and "1234567" yields "123456".
     */
    public static void findOtp(String sms) {
        final Pattern pattern = Pattern.compile("(|^)\\d{6}");
        NullChecks.checkExpressionNotNull(pattern, "compile(...)");
        final Matcher matcher = pattern.matcher(sms);
        NullChecks.checkExpressionNotNull(matcher, "matcher(...)");
        if (matcher.find()) {
            final String otp = matcher.group(0);
            final View webView = WLCheckoutActivity.checkoutView;
            if (webView != null) {
                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // thread that has one. The task runs 100 ms later.
                new Handler().postDelayed(new JsEvaluationTask(otp, 4), 100L);
            }
        }
    }

    public static void touch() {
        // Reading the field makes sure BaseWebActivity is initialised
        int state = BaseWebActivity.state;
    }

    public static void loadCheckoutPage() {
        WLCheckoutActivity.tarPending = true;
        // Asks for a gzip-encoded response. These headers are sent only with the page request
        // below.
        HttpHeader[] headers = {new HttpHeader("Accept-Encoding", "gzip")};
        HashMap<String, String> extraHeaders = new HashMap<>(MapSizing.capacityFor(1));
        MapFilling.putAll(extraHeaders, headers);
        // Six digits, year then month, appended to the url, so the query part of the url changes
        // once a month.
        String yearMonthFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault())
                .format(new Date());
        NullChecks.checkExpressionNotNull(yearMonthFormat, "format(...)");
        WebView webView = WLCheckoutActivity.checkoutView;
        if (webView != null) {
            webView.loadUrl("https://paynimo.com/paynimocheckout/server/others/checkout.html?v" + yearMonthFormat, extraHeaders);
        }
        // Cleared after the request is started, so any HTTP error for this load is recorded
        // afresh.
        WLCheckoutActivity.httpErrorOccurred = false;
    }

    /**
     * Hands the payload to the page's loadCheckout function. Nothing is posted when checkoutView
     * is null.
     */
    public static void loadCheckout(final JSONObject jsonObject) {
        if (WLCheckoutActivity.loggingEnabled) {
            Log.d("log", "SDK Payload : " + jsonObject);
        }
        // JSONObject.toString gives JSON text that is also a JavaScript object literal, so {"a":1}
        // becomes loadCheckout({"a":1}).
        final String script = "loadCheckout(" + jsonObject + ")";
        final View view = WLCheckoutActivity.checkoutView;
        if (view != null) {
            view.post(new JsEvaluationTask(script, 2));
        }
    }

    /**
     * checkoutView is re-read before each setting, and each step is skipped when it is null.
     */
    public static void configureWebView() {
        final WebView webView = WLCheckoutActivity.checkoutView;
        WebSettings webSettings = null;
        WebSettings settings = null;
        if (webView != null) {
            webSettings = webView.getSettings();
        }
        if (webSettings != null) {
            // JavaScript must be on for the scripts posted by loadCheckout, captureOtp and findOtp
            // to run in the page.
            webSettings.setJavaScriptEnabled(true);
        }
        final WebView webView2 = WLCheckoutActivity.checkoutView;
        WebSettings settings2 = null;
        if (webView2 != null) {
            settings2 = webView2.getSettings();
        }
        if (settings2 != null) {
            settings2.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        final WebView webView3 = WLCheckoutActivity.checkoutView;
        WebSettings settings3 = null;
        if (webView3 != null) {
            settings3 = webView3.getSettings();
        }
        if (settings3 != null) {
            settings3.setDomStorageEnabled(true);
        }
        final WebView webView4 = WLCheckoutActivity.checkoutView;
        if (webView4 != null) {
            settings = webView4.getSettings();
        }
        if (settings != null) {
            settings.setBuiltInZoomControls(false);
        }
        final WebView webView5 = WLCheckoutActivity.checkoutView;
        if (webView5 != null) {
            final WebSettings settings4 = webView5.getSettings();
            if (settings4 != null) {
                settings4.setSupportZoom(false);
            }
        }
        final WebView webView6 = WLCheckoutActivity.checkoutView;
        if (webView6 != null) {
            final WebSettings settings5 = webView6.getSettings();
            if (settings5 != null) {
                settings5.setSupportMultipleWindows(true);
            }
        }
        final WebView webView7 = WLCheckoutActivity.checkoutView;
        if (webView7 != null) {
            webView7.setDownloadListener(new CheckoutDownloadListener());
        }
        final WebView webView8 = WLCheckoutActivity.checkoutView;
        if (webView8 != null) {
            webView8.setWebViewClient(new CheckoutPageClient());
        }
        final WebView webView9 = WLCheckoutActivity.checkoutView;
        if (webView9 != null) {
            webView9.setWebChromeClient(new CheckoutChromeClient());
        }
        // The page is requested only after the page and chrome clients are attached, so the
        // clients are in place for this load's events.
        loadCheckoutPage();
    }

    /**
     * Returns the file only when its canonical path, with ".." and symbolic links resolved, starts
     * with directory. For example, with directory /c/d, a filePath of /c/d/../x resolves to /c/x
     * and throws IllegalArgumentException, which resolveFilePath turns into null.
     */
    public static File validateFilePath(final String filePath, final String directory) throws IOException {
        File file = new File(filePath);
        if (!file.getCanonicalPath().startsWith(directory)) {
            throw new IllegalArgumentException("Trying to open path outside of the expected directory. File: " + file.getCanonicalPath() + " was expected to be within directory: " + directory + ".");
        }
        return file;
    }

    /**
     * Keeps the last "/" segment of path and replaces each ".." with "_". For example,
     * "a/b/..x.txt" becomes "_x.txt", "dir/" becomes "dir" (split drops trailing empty strings),
     * and null stays null.
     */
    public static String sanitizeFileName(final String path) {
        if (path == null) {
            return null;
        }
        final String[] unsafeParts = {"..", "/"};
        final String[] split = path.split("/");
        String name = split[split.length - 1];
        for (int i = 0; i < unsafeParts.length; ++i) {
            name = name.replace(unsafeParts[i], "_");
        }
        return name;
    }

    /**
     * Returns a local path for uri, or null. With mode CHOOSE_CONTENT it always copies. Otherwise
     * it tries a direct path and copies only when none is found.
     */
    public final String resolveFilePath(final Activity activity, final Uri uri) {
        switch (this.mode) {
            // Every route through this case returns, so control never falls through to the lookup
            // below.
            case CHOOSE_CONTENT:
                try {
                    try (final InputStream openInputStream = activity.getContentResolver().openInputStream(uri)) {
                        // A fresh random directory name for each call, so copies from separate
                        // calls cannot overwrite each other even when they share a display name.
                        final String directoryName = UUID.randomUUID().toString();
                        final File directory = new File(activity.getCacheDir(), directoryName);
                        directory.mkdir();
                        directory.deleteOnExit();
                        String displayName = null;
                        try (final Cursor query = activity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
                            // The display name is sanitized, so a provider name containing "/" or
                            // ".." cannot point the copy outside the new directory.
                            if (query != null && query.moveToFirst() && query.getColumnCount() >= 1) {
                                displayName = sanitizeFileName(query.getString(0));
                            }
                        }
                        final String fileExtension = getFileExtension(activity, uri);
                        String fileName;
                        // With no display name the copy is called image_picker plus the extension,
                        // and ".jpg" when the extension is unknown.
                        if (displayName == null) {
                            Log.w("FileUtils", "Cannot get file name for " + uri);
                            String extension;
                            if (fileExtension == null) {
                                extension = ".jpg";
                            } else {
                                extension = fileExtension;
                            }
                            fileName = "image_picker" + extension;
                        } else {
                            if (fileExtension != null) {
                                // The provider's extension replaces the display name's own. For
                                // example, "photo.jpeg" with ".jpg" becomes "photo.jpg", and
                                // "scan" with ".pdf" becomes "scan.pdf".
                                final int endIndex = displayName.lastIndexOf('.');
                                String baseName;
                                if (endIndex >= 0) {
                                    baseName = displayName.substring(0, endIndex);
                                } else {
                                    baseName = displayName;

                                }
                                fileName = baseName + fileExtension;
                            } else {
                                fileName = displayName;

                            }

                        }
                        // Checks that the target still lies inside the new directory before
                        // anything is written.
                        final File target = validateFilePath(new File(directory, fileName).getPath(), directory.getCanonicalPath());
                        try (final OutputStream outputStream = new FileOutputStream(target)) {
                            final byte[] buffer = new byte[4096];
                            // Copies in 4096-byte chunks until read returns -1 at the end of the
                            // stream.
                            while (true) {
                                final int read = openInputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                outputStream.write(buffer, 0, read);
                            }
                            outputStream.flush();
                            final String path = target.getPath();
                            outputStream.close();
                            openInputStream.close();
                            return path;
                        }
                    }
                } catch (IOException | SecurityException | IllegalArgumentException ex) {
                    // Any read, write or permission failure, or a path outside the directory,
                    // gives null. The directory made above is left in place.
                    return null;
                }
        }

        String path;
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            // A document id such as "primary:Download/a.pdf" maps to the external storage
            // directory plus "/Download/a.pdf". Ids on other volumes give null and go to the copy
            // below.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    path = null;
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String documentId = DocumentsContract.getDocumentId(uri);
                if (!TextUtils.isEmpty(documentId)) {
                    try {
                        // Only numeric ids can be appended. An id that is not a number throws
                        // NumberFormatException, which becomes null and leads to the copy below.
                        path = getDataColumn(activity, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)), null, null);
                    } catch (final NumberFormatException ex) {
                        path = null;
                    }
                } else {
                    path = null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An id such as image:42 queries the images table for _id 42. Other types, such
                // as document:42, yield null and fall through to the copy below.
                if (contentUri != null) {
                    path = getDataColumn(activity, contentUri, "_id=?", new String[]{split[1]});
                } else {
                    path = null;
                }
            } else {
                path = null;
            }
        } else if (!"content".equalsIgnoreCase(uri.getScheme())) {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            } else {
                path = null;
            }
        } else if (!"com.google.android.apps.photos.content".equals(uri.getAuthority())) {
            path = getDataColumn(activity, uri, null, null);
        } else {
            // For this authority the last path segment is taken as the path, without a query.
            path = uri.getLastPathSegment();
        }
        // A found path is returned as it is, without checking that the file exists.
        if (path != null) {
            return path;
        }

        // No direct path: copy the content into a temporary file
        File tempFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean copied = false;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            // The temporary file is created in the cache directory with a unique name, so repeated
            // calls do not overwrite one another.
            tempFile = File.createTempFile("image_picker", "jpg", activity.getCacheDir());
            outputStream = new FileOutputStream(tempFile);
            // When the resolver gives no stream, copied stays false, so the method returns null
            // and the empty temporary file is left in the cache.
            if (inputStream != null) {
                final byte[] buffer = new byte[4096];

                while (true) {
                    final int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);

                }
                outputStream.flush();
                copied = true;
            }
        } catch (final IOException ex) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException ignored) {
                }
            }
            return null;
        } catch (final Throwable t) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException ignored) {
                }
            }
            throw t;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (final IOException ignored) {
            }
        }
        try {
            // outputStream is non-null here, because reaching this point means both createTempFile
            // and the FileOutputStream constructor succeeded.
            outputStream.close();
        } catch (final IOException ex) {
            return null;
        }
        return copied ? tempFile.getPath() : null;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Generic types are erased, so the cast is not checked and thrown leaves as it is. Callers
        // write "throw sneakyThrow(ex)" so the compiler sees their method end there.
        throw (T) thrown;
    }
}
