/*
 * Builds its screen in code rather than from layout resources. The static activity field exposes
 * the running instance to outside code for as long as it lives: onCreate sets it and onDestroy
 * clears it. The state field starts at NONE and is not changed here.
 */
package webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;

/**
 * A second web view over the checkout: it loads the intent's url, posting postParams when given,
 * under a button that closes it.
 */
public class BaseWebActivity extends Activity implements View.OnClickListener {

    public static final int NONE = 0;

    public static int state = NONE;
    /** The open instance, or null. */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(this);
        layout.addView(close);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A height of 0 with weight 1 makes the WebView take all the vertical space left below the
        // button.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        String url = getIntent().getStringExtra("url");
        String postParams = getIntent().getStringExtra("postParams");
        // A missing postParams extra means a plain GET; NativeBridge.openWebView adds this extra
        // only when it is non-empty.
        if (postParams != null) {
            webView.postUrl(url, postParams.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points here, so a newer instance
        // created before this one is destroyed keeps its entry.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
