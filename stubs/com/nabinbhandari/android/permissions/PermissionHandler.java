// Stand-in for the nabinbhandari permissions helper (not served here): told when all are granted.
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {
    public abstract void onGranted();
}
