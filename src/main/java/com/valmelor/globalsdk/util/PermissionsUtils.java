/*
 * Checks and requests Android runtime permissions through ActivityCompat.
 */
package com.valmelor.globalsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * Permission 提供了几个操作权限相关的快捷方式。
 */
@Keep
public final class PermissionsUtils {

    /**
     * 检查是否已经拥有权限。
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        // Stops at the first denied permission; with no permissions passed the loop is skipped and
        // the result is true.
        for (String perm : perms) {
            if (ActivityCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 向用户申请权限。
     */
    public static void requestPermissions(@NonNull Activity activity, int requestCode, @NonNull String... perms) {
        // The user's answer arrives later, in the activity's onRequestPermissionsResult, carrying
        // the same requestCode.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
