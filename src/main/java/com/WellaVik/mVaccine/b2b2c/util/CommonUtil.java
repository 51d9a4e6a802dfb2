/*
 * Static helpers for the scan screens: finding a root app's label, checking whether notifications
 * can be shown, and running the engine's root check.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

public final class CommonUtil {
    /**
     * Mutable static flag shared by the whole process; this class only declares it.
     */
    public static boolean isRunFromUiScanActivity = false;
    static final String[] ROOT_PACKAGES = {"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.noshufou.android.su", "com.thirdparty.superuser", "com.kingroot.kinguser"};

    /** The label of the root app: {@code name} when known, else that of an installed root manager, else null. */
    public static String findRootingAppName(Context context, String name) {
        // A non-empty name passed in wins; otherwise the first installed package from the fixed
        // list, taken in order, supplies the label.
        if (name != null && !name.isEmpty()) return name;
        PackageManager pm = context.getPackageManager();
        for (String pkg : ROOT_PACKAGES) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                return String.valueOf(pm.getApplicationLabel(info));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    public static boolean checkNotiPermission(Context context) {
        // From Android 13 on, the runtime permission is checked first; without it the answer is
        // false whatever the notification settings say.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            return false;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notification service also gives false.
        return nm != null && nm.areNotificationsEnabled();
    }

    /** Root check: "0" clean, above 0 rooted. */
    public static String checkRooting(Context context, boolean full) {
        // A new scanner object is built on every call, so nothing is cached between checks.
        return new SmartMedicScannerImpl(context).queryStatus(full);
    }

    /** Root check that also gives the root app's name in {@code args[0]}. */
    public static String checkRooting(Context context, boolean full, String[] args) {
        return new SmartMedicScannerImpl(context).queryEngineWithRetry(full, args);
    }
}
