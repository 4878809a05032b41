// Stand-in for the nabinbhandari permissions helper (not served here): calls onGranted() when
// every permission is held, else opens its screen, which asks Android for them.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pub.devrel.easypermissions.EasyPermissions;

public class Permissions {
    public static final int REQUEST_CODE = 6739;

    public static class Options {
        public Options setSettingsDialogTitle(String title) {
            return this;
        }

        public Options setRationaleDialogTitle(String title) {
            return this;
        }
    }

    public static void check(Context context, String permission, String rationale, PermissionHandler handler) {
        check(context, new String[]{permission}, rationale, null, handler);
    }

    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        // The rationale text and the options are never shown, while the real helper puts them in
        // its rationale and settings dialogs.
        if (EasyPermissions.hasPermissions(context, permissions)) {
            handler.onGranted();
        } else if (context instanceof Activity) {
            PermissionsActivity.handler = handler;
            context.startActivity(new Intent(context, PermissionsActivity.class)
                    .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions));
        }
    }
}
