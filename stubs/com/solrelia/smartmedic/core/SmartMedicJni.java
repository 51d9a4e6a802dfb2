// Stand-in for the native SmartMedic engine (a .so library that can't be loaded here): a Java replacement.
// The package scan walks the installed packages and scans each APK through the (stand-in) Bitdefender SDK, reporting
// CB_START / CB_FILE_START / CB_FILE_END / CB_END to the callback; the root check looks at what the file system and
// the package list show (su binaries, root-manager apps).
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVSDK;

import java.io.File;
import java.util.List;

public final class SmartMedicJni {
    public static final int CB_START = 1, CB_FILE_START = 2, CB_FILE_END = 3, CB_END = 4;
    public static final int RT_EXIT_PROC = 1;
    public static boolean loaded;
    /** bit 1: look for su binaries; bit 2: look for root-manager packages */
    public static int checkSUFile = 3;
    /** seconds before the process exits on a rooted device, 0 = don't */
    public static int rooting_DelayExit;
    /** folder prefix of the su look-up (the device root) */
    public static String rootDir = "";
    static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
    static final String[] ROOT_PACKAGES = {"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.noshufou.android.su", "com.thirdparty.superuser", "com.kingroot.kinguser"};
    static final String[] REMOTE_PACKAGES = {"com.teamviewer.quicksupport.market", "com.anydesk.anydeskandroid",
            "com.rsupport.mobizen.sec", "com.realvnc.viewer.android"};

    public interface Callback {
        void onEvent(int event, String data);

        void onExit(int type, String data);
    }

    private final Context context;
    private final Callback callback;
    private volatile boolean paused, stopped;
    private final StringBuilder log = new StringBuilder();
    private String result = "";

    public SmartMedicJni(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static boolean loadLibrary(String path) {
        loaded = true;
        return true;
    }

    public void startFullScan() {
        scanPackages(false);
    }

    public void startScan(boolean systemApps, boolean userApps) {
        scanPackages(!systemApps);
    }

    private void scanPackages(boolean skipSystem) {
        stopped = false;
        log.setLength(0);
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        callback.onEvent(CB_START, String.valueOf(apps.size()));
        int found = 0;
        for (ApplicationInfo app : apps) {
            while (paused && !stopped) sleep();
            if (stopped) break;
            if (skipSystem && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            callback.onEvent(CB_FILE_START, app.packageName);
            String verdict = scan(app.sourceDir);
            if (!verdict.isEmpty()) {
                found++;
                log.append(app.packageName).append(':').append(verdict).append('\n');
            }
            callback.onEvent(CB_FILE_END, verdict);
        }
        result = apps.size() + ":" + found;
        callback.onEvent(CB_END, result);
    }

    private static String scan(String path) {
        if (path == null || !new File(path).isFile()) return "";
        try {
            return BDOfflineAVSDK.scanFile(path);
        } catch (BDOfflineAVException e) {
            return "";
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
    }

    public void pauseScan() {
        paused = true;
    }

    public void resumeScan(boolean b) {
        paused = false;
    }

    public void stopScan() {
        stopped = true;
        paused = false;
    }

    /**
     * Root check. @return "0" clean, "1" an su binary found, "4" a root-manager app installed (its label in args[0]).
     */
    public String queryStatus(Context ctx, boolean full, String[] args) {
        args[0] = "";
        String code = "0";
        if ((checkSUFile & 1) != 0) {
            for (String p : SU_PATHS) if (new File(rootDir + p).exists()) code = "1";
        }
        if ((checkSUFile & 2) != 0 || full) {
            PackageManager pm = ctx.getPackageManager();
            for (String pkg : ROOT_PACKAGES) {
                try {
                    args[0] = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)));
                    code = "4";
                    break;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        if (!"0".equals(code) && rooting_DelayExit > 0 && callback != null)
            callback.onExit(RT_EXIT_PROC, String.valueOf(rooting_DelayExit));
        return code;
    }

    public String getVerdict(String pkg) {
        try {
            return scan(context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getVerdictPath(String pkg, String path) {
        return scan(path);
    }

    /** "installed:found" of the last package scan, "" before any. */
    public String getResult() {
        return result;
    }

    /** "package:threat" lines of the last package scan. */
    public String lastDbLog() {
        return log.toString();
    }

    public String getVersion() {
        return "1";
    }

    public boolean isEngineReady() {
        return loaded;
    }

    /** Installed remote-control apps, comma-separated. */
    public String getDetectedPkgs() {
        return checkPkgs(String.join(",", REMOTE_PACKAGES), "");
    }

    public String getInternalPkgs() {
        return String.join(",", REMOTE_PACKAGES);
    }

    /** Records "pkg;flags;display" of apps to watch specially: none known to this stand-in. */
    public String getSpecialPkgs() {
        return "";
    }

    /** Those of the comma-separated packages (both lists) that are installed, comma-separated. */
    public String checkPkgs(String pkgs, String spPkgs) {
        StringBuilder sb = new StringBuilder();
        for (String pkg : (pkgs + "," + spPkgs).split(",")) {
            if (pkg.isEmpty()) continue;
            try {
                context.getPackageManager().getApplicationInfo(pkg, 0);
                sb.append(sb.length() > 0 ? "," : "").append(pkg);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return sb.toString();
    }
}
