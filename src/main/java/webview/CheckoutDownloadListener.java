/*
 * Turns each download the checkout page starts into a DownloadManager request that carries the
 * page's MIME type and User-Agent, is titled with a guessed file name, and keeps its notification
 * after completion.
 */
package webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.weipl.checkout.WLCheckoutActivity;

/**
 * Hands a download from the checkout view to the system's DownloadManager.
 */
public final class CheckoutDownloadListener implements DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.addRequestHeader("User-Agent", userAgent);
        // guessFileName prefers a name from Content-Disposition and otherwise derives one from the
        // URL and MIME type.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The Context comes from the static checkout view, not from a field, so that view must
        // exist when a download starts.
        Context context = WLCheckoutActivity.checkoutView.getContext();
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
