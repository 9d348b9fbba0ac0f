/*
 * Checks a permission-request result array. An empty array counts as denied, and any entry other
 * than PERMISSION_GRANTED makes the result false.
 */
package com.taltelin.hohoapp.utility;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
