package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

    /** True when this app may request installs; else opens the system's setting for it. */
    public static boolean checkApkInstallPermission(Activity activity) {
        // Checks only whether the user lets this app request installs. When not, the settings
        // screen opens, and the caller retries after the user returns.
        if (activity.getPackageManager().canRequestPackageInstalls()) {
            return true;
        }
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
        return false;
    }
}
