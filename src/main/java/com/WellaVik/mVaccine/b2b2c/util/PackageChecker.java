/*
 * Two overloads answer different questions. One checks by path that an app's private data folder
 * exists; the other asks PackageManager whether the app carries the system flag.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

public final class PackageChecker {
    /** The package (an su manager) is installed: its data folder exists. */
    public static boolean isValidPackage(String packageName) {
        // Null or empty names return false before any path is built. File.exists also gives false
        // when the folder cannot be seen.
        return packageName != null && !packageName.isEmpty() && new File("/data/data/" + packageName).exists();
    }

    /** The package is trusted and left out of the results: a system app. */
    public static boolean isValidPackage(PackageManager pm, String packageName) {
        try {
            return (pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            // Any lookup failure, such as a package that is not installed, gives false.
            return false;
        }
    }
}
