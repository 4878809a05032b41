// Stand-in for the nabinbhandari permissions helper's own screen (not served here): asks Android
// for the permissions and calls the waiting handler's onGranted() once all of them are granted.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                Permissions.REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHandler waiting = handler;
        handler = null;
        finish();
        // A denial only closes the screen, while the real helper reports it to the handler's
        // onDenied.
        if (waiting != null && EasyPermissions.hasPermissions(this, permissions)) waiting.onGranted();
    }
}
