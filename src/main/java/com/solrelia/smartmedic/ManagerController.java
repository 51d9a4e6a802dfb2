/*
 * Inspects the device's displays and reports package names from lists supplied by a native library
 * that match a display's description, owner name or name. Static state set through monRmControl
 * and the setters (context, listener, ckRmOps, ckSpRmOps) drives CheckRmControl, which the
 * registered DisplayListener reruns on each display addition or removal, calling onCompleted(200)
 * when anything matches. Displays flagged exactly secure or presentation are compared with
 * getDetectedPkgInfo; other displays go to CheckSpRmControl, which matches flags, name and
 * optionally installation against getSpecialPkgInfo records. Each native lookup returns an empty
 * result when the library is not loaded.
 */
package com.solrelia.smartmedic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import com.dalleria.mvaccine.crypto.StringDecoder;
import com.dalleria.mvaccine.crypto.TextDecoder;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ManagerController {
    public static final String LOG_TAG;
    public static SensorManager sensorManager;
    /**
     * Bit 1 set reports every secure or presentation display without name matching; 0 matches
     * against the detected list; any other value with bit 1 clear reports nothing from that
     * branch.
     */
    public static int ckRmOps;
    /**
     * Zero turns the special check off entirely; bits 1 and 2 choose the match rule in
     * CheckSpRmControl.
     */
    public static int ckSpRmOps;
    /**
     * Keeps mDisplayListener from being registered twice.
     */
    public static boolean registered = false;
    public static Context context;
    public static double scalar;
    public static SensorEventListener sensorListener;
    public static RmListener listener;
    public static DisplayManager.DisplayListener mDisplayListener;

    static {
        LOG_TAG = "";
        // Added and removed events rerun the full CheckRmControl scan with the stored static
        // context and notify the stored listener; display 0 is excluded and changes are ignored.
        // monRmControl sets both statics before it registers this listener.
        mDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                if (displayId > 0 && !ManagerController.CheckRmControl(ManagerController.getContext())
                        .isEmpty()) {
                    ManagerController.getListener().onCompleted(200);
                }
            }

            @Override
            public void onDisplayChanged(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                if (displayId > 0 && !ManagerController.CheckRmControl(ManagerController.getContext())
                        .isEmpty()) {
                    ManagerController.getListener().onCompleted(200);
                }
            }
        };
    }

    public ManagerController(Context context) {
        ManagerController.context = context;
    }

    /**
     * Matches each display returned for a category against the detected list by substring of the
     * lowercased Display.toString(), skipping empty list entries; unlike CheckRmControl it catches
     * no exceptions.
     */
    public static Set CheckMir(Context context) {
        Set<String> sets = new HashSet<String>();
        DisplayManager dm = (DisplayManager) context.getSystemService(StringDecoder.decode(""));
        Display[] displays = dm.getDisplays(TextDecoder.decode(""));
        if (displays.length > 0) {
            for (Display display : displays) {
                VLog.log(LOG_TAG, StringDecoder.decode("") + display.toString());
                String disValue = display.toString().toLowerCase();
                // Fetched inside the loop, so each display triggers another native query.
                String[] info = getDetectedPkgInfo(context);
                if (info != null && info.length > 0) {
                    for (String infoValue : info) {
                        if (!infoValue.equals("") && disValue.contains(infoValue.toLowerCase())) {
                            sets.add(infoValue);
                        }
                    }
                }
            }
        }
        return sets;
    }

    public static Set CheckRmControl(Context context) {
        Set<String> sets = new HashSet<>();
        // Any exception inside aborts the remaining displays and returns the matches collected so
        // far.
        try {
            DisplayManager dm = (DisplayManager) context.getSystemService(StringDecoder.decode(""));
            // All displays are examined here, the default one included.
            Display[] displays = dm.getDisplays();
            for (Display display : displays) {
                // The flag test below is an equality, so a display with both FLAG_SECURE and
                // FLAG_PRESENTATION (2 | 8 = 10) counts as neither and goes to the special check.
                VLog.log(LOG_TAG, TextDecoder.decode("") + display.getFlags());
                VLog.log(LOG_TAG, StringDecoder.decode("") + display.toString());
                // FLAG_SECURE(2) 또는 FLAG_PRESENTATION(8) 디스플레이
                if (display.getFlags() == Display.FLAG_SECURE || display.getFlags() == Display.FLAG_PRESENTATION) {
                    String disValue = display.toString().toLowerCase();
                    Method methodName = null;
                    String proName = "";
                    try {
                        // The owner name is read by reflection on the runtime Display class; if
                        // that fails, proName stays "" and only the description can match.
                        methodName = display.getClass().getDeclaredMethod(TextDecoder.decode(""), null);
                        proName = (String) methodName.invoke(display, null);
                    } catch (Exception e) {
                    }
                    VLog.log(LOG_TAG, StringDecoder.decode("") + proName);
                    boolean named = false;
                    if ((ckRmOps & 1) == 1) {
                        named = true;
                    }
                    if (ckRmOps == 0) {
                        String[] info = getDetectedPkgInfo(context);
                        if (info != null && info.length > 0) {
                            // A description substring or an exact case-insensitive owner-name
                            // match ends the loop with named true; since a hit breaks out, the
                            // reset after each miss only affects the value left by the last entry.
                            for (String value : info) {
                                if (value == null || value.equals("")) {
                                    continue;
                                }
                                if (disValue.contains(value.toLowerCase())
                                        || (proName != null && proName
                                        .toLowerCase().equals(value.toLowerCase()))) {
                                    named = true;
                                    break;
                                }
                                named = false;
                            }
                        }
                    }
                    if (named) {
                        // Adds the owner name read above, not the list entry that matched.
                        sets.add(proName);
                    }
                } else {
                    if (ckSpRmOps != 0) {
                        sets.addAll(CheckSpRmControl(context, display));
                    }
                }
            }
        } catch (Exception e) {
        }
        return sets;
    }

    // bit 1: 플래그/이름 일치, bit 2: 플래그/이름 일치 및 패키지 설치 여부
    public static Set CheckSpRmControl(Context context, Display display) {
        Set<String> sets = new HashSet<>();
        try {
            // The phone's own screen, DEFAULT_DISPLAY, is never matched here.
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                String[][] info = getSpecialPkgInfo(context);
                if (info != null && info.length > 0) {
                    // Each record is read as package, decimal flags and display name; when bit 1
                    // or 2 is set, a record with fewer than three fields or non-numeric flags
                    // throws and ends the whole check with what was found so far.
                    for (String[] infoValue : info) {
                        boolean named = false;
                        if ((ckSpRmOps & 1) == 1) {
                            int OpsId = Integer.parseInt(infoValue[1]);
                            named = (display.getFlags() == OpsId &&
                                    display.getName().toLowerCase().equals(infoValue[2].toLowerCase()));
                        }
                        // With both bits set, this result overwrites the bit-1 result, so
                        // installation becomes required: with ops 3, a record whose flags and name
                        // match but whose package is absent gives false.
                        if ((ckSpRmOps & 2) == 2) {
                            int OpsId = Integer.parseInt(infoValue[1]);
                            named = (display.getFlags() == OpsId &&
                                    display.getName().toLowerCase().equals(infoValue[2].toLowerCase())
                                    && isInstalledPackage(context, infoValue[0].toLowerCase()));
                        }
                        if (named) {
                            sets.add(infoValue[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return sets;
    }

    public static Context getContext() {
        return context;
    }

    public static RmListener getListener() {
        return listener;
    }

    /**
     * Splits the native internal list into a set, which drops duplicates; the set is empty when
     * the library is not loaded or the string is empty.
     */
    public static Set checkRmInternal(Context context) {
        Set<String> packages = new HashSet<String>();
        SmartMedicJni sm = new SmartMedicJni(context, null);
        if (SmartMedicJni.loaded) {
            String pkgs = sm.getInternalPkgs();
            if (pkgs.length() > 0) {
                String[] arr = pkgs.split(TextDecoder.decode(""));
                for (String packageItem : arr) {
                    packages.add(packageItem);
                }
            }
        }
        return packages;
    }

    /**
     * An empty native string still splits into one empty entry, which is why callers skip ""
     * values.
     */
    public static String[] getDetectedPkgInfo(Context context) {
        VLog.log(LOG_TAG, StringDecoder.decode("")
                + SmartMedicJni.loaded);
        SmartMedicJni sm = new SmartMedicJni(context.getApplicationContext(), null);
        if (SmartMedicJni.loaded) {
            String pkgs = sm.getDetectedPkgs();
            VLog.log(LOG_TAG, TextDecoder.decode("") + pkgs);
            return pkgs.split(StringDecoder.decode(""));
        } else {
            return new String[0];
        }
    }

    /**
     * Splits the native string into records and each record into fields, giving the jagged array
     * CheckSpRmControl indexes; record lengths are not checked here.
     */
    public static String[][] getSpecialPkgInfo(Context context) {
        VLog.log(LOG_TAG, TextDecoder.decode("") + SmartMedicJni.loaded);
        SmartMedicJni sm = new SmartMedicJni(context.getApplicationContext(), null);
        if (SmartMedicJni.loaded) {
            String data = sm.getSpecialPkgs();
            VLog.log(LOG_TAG, StringDecoder.decode("") + data);
            String[] splitTmp = data.split(TextDecoder.decode(""));
            String[][] arr = new String[splitTmp.length][];
            int index = 0;
            for (String infoItem : splitTmp) {
                arr[index++] = infoItem.split(StringDecoder.decode(""));
            }
            return arr;
        } else {
            return new String[0][];
        }
    }

    /**
     * Linear scan of getInstalledPackages(0) with an exact, case-sensitive compare, writing each
     * name to the debug log; the caller lowercases its argument. On Android 11 and later, package
     * visibility rules can hide apps, which then read as not installed.
     */
    public static boolean isInstalledPackage(Context context, String packageChk) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            Log.d(LOG_TAG, TextDecoder.decode("") + packageInfo.packageName);
            if (packageChk.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always replaces the stored listener and context, even when the registration state stays the
     * same; a second register is skipped thanks to registered, while unregister always runs. The
     * handler is null, so callbacks run on the calling thread's looper, and any exception is
     * swallowed.
     */
    public static void monRmControl(Context context, boolean register, RmListener _listener) {
        listener = _listener;
        ManagerController.context = context;
        try {
            DisplayManager dm = (DisplayManager) context.getSystemService(TextDecoder.decode(""));
            if (register && !registered) {
                registered = true;
                dm.registerDisplayListener(mDisplayListener, null);
            } else if (!register) {
                registered = false;
                dm.unregisterDisplayListener(mDisplayListener);
            }
        } catch (Exception e) {
        }
    }

    public static void setCkRmOps(int _ops) {
        ckRmOps = _ops;
    }

    public static void setCkSpRmOps(int _ops) {
        ckSpRmOps = _ops;
    }

    /**
     * Passes both package strings straight to the native check and returns its answer, or "" when
     * the library is not loaded.
     */
    public String checkRmAllPkg(Context context, String _pkgs, String _sp_pkgs) {
        SmartMedicJni sm = new SmartMedicJni(context.getApplicationContext(), null);
        VLog.log(LOG_TAG, TextDecoder.decode("") + SmartMedicJni.loaded);
        if (SmartMedicJni.loaded) {
            return sm.checkPkgs(_pkgs, _sp_pkgs);
        }
        else
        {
            return "";
        }
    }

    public interface CkRmActivityListener {
        public void onDetected(String pkgName, Activity act);
    }

}
