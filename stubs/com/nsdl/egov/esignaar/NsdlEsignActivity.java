// Stand-in for the eSign SDK's activity (a biometric signing service that can't be had here): it finishes at once, cancelled.
package com.nsdl.egov.esignaar;

import android.app.Activity;
import android.os.Bundle;

public class NsdlEsignActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
