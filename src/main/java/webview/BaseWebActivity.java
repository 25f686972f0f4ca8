package webview;

import android.app.Activity;
import android.view.View;

public abstract class BaseWebActivity extends Activity implements View.OnClickListener {

    public static final int NONE = 0;
}
