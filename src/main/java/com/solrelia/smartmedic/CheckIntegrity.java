/*
 * Three independent static checks that answer false instead of throwing. verifyApp reads the app's
 * own ApplicationInfo flags, verifyLibrary searches the files folder by file name, and verifyFiles
 * inspects one subfolder. In each check the strict flag adds one tighter condition.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/** Tamper checks of the app and of the engine files. */
public final class CheckIntegrity {
    /** The app is installed under its own name and, when strict, is not a debuggable (repackaged) build. */
    public static boolean verifyApp(Context context, boolean strict) {
        try {
            // This looks up the app's own package; any failure lands in the catch and gives false.
            ApplicationInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
            // Without strict the check passes whenever the lookup succeeds; with strict, a
            // debuggable flag fails it.
            return !strict || (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The engine library of {@code version} stands in the files folder (and is not empty when strict). */
    public static boolean verifyLibrary(Context context, String version, boolean strict) {
        File[] files = context.getFilesDir().listFiles();
        // An unreadable files folder, a null version or an empty version all give false; the empty
        // check keeps every name from matching contains("").
        if (files == null || version == null || version.isEmpty()) return false;
        for (File f : files) {
            // A name containing the version anywhere matches, e.g. version 2.1 matches both
            // lib2.1.so and x2.15. Folders are skipped.
            if (f.isFile() && f.getName().contains(version) && (!strict || f.length() > 0)) return true;
        }
        return false;
    }

    /** The engine's data folder {@code root + dir} holds files (none empty when strict). */
    public static boolean verifyFiles(Context context, String root, String dir, boolean strict) {
        // root and dir are joined by plain concatenation, so any path separator must already be in
        // one of them.
        File[] files = new File(context.getFilesDir(), root + dir).listFiles();
        // A missing or empty folder fails in both modes.
        if (files == null || files.length == 0) return false;
        for (File f : files) {
            // Only regular files are tested for zero length; subfolders always pass.
            if (strict && f.isFile() && f.length() == 0) return false;
        }
        return true;
    }
}
