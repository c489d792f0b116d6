/*
 * Runs the system permission dialog for one PermissionHelper request. The intent carries the
 * permissions and the request id, and the result goes back to PermissionHelper.answer under that
 * id before the activity finishes.
 */
package com.cylara.acsdk.widget;

import android.app.Activity;
import android.os.Bundle;

/** A window-less activity that asks for the permissions PermissionHelper was given and passes on the answer. */
public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST = "request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is only requested on first creation, so an activity recreated from saved
        // state does not ask a second time.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                    getIntent().getIntExtra(EXTRA_REQUEST, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permissions are read back from the intent, so grantResults are paired with the array
        // PermissionHelper sent.
        PermissionHelper.answer(requestCode, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), grantResults);
        finish();
    }
}
