/*
 * An Android activity base class that styles its window when it is created, using settings read
 * from OMSManager, and that wraps startActivityForResult and finishing with log calls. onCreate
 * removes the title bar and lets OMSManager color the status bar. It then picks a navigation bar
 * color and applies the light navigation bar and light status bar flags. A helper resolves
 * resources by type and name in this app's package. The other lifecycle overrides only call super.
 */
package com.priretec.fido.sw.asm.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.utility.crypto.CertificateParser;

public class ASMSuperProcessorActivity extends Activity {
    private static final String CLASS_NAME = "ASMSuperProcessorActivity";
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Public flag reset to false at the start of each onCreate.
     */
    public boolean isProcessing;
    private boolean mIsBackground = false;
    private int mPermissionRequestCode = 0;

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
    }

    @Override // android.app.Activity
    public void startActivityForResult(Intent intent, int requestCode) {
        // Logs the request code at info level between two debug log calls, then delegates
        // unchanged; the intent's contents are not logged.
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.unscramble(""), CertificateParser.decodeText(""));
        StringBuilder message = new StringBuilder();
        message.insert(0, CertificateParser.decodeText(""));
        message.append(requestCode);
        OnePassLogger.i(CLASS_NAME, UserNameKeyHandle.unscramble(""), message.toString());
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.unscramble(""), CertificateParser.decodeText(""));
        super.startActivityForResult(intent, requestCode);
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.unscramble(""), CertificateParser.decodeText(""));
        this.isProcessing = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        OMSManager.ChangeStatusBarColor(this);
        // The navigation bar value is read up to three times and falls into three cases. A
        // positive value is used directly as a color resource id. -1 selects a color resolved by
        // name through getResourceId. Zero or any other negative value leaves the system default
        // in place.
        if (OMSManager.GetNavigationBarColor() > 0) {
            getWindow().setNavigationBarColor(getResources().getColor(OMSManager.GetNavigationBarColor()));
        } else if (OMSManager.GetNavigationBarColor() == -1) {
            // getIdentifier yields 0 when nothing matches, and getColor(0) then throws
            // Resources.NotFoundException, so the named color must exist in this package.
            getWindow().setNavigationBarColor(getResources().getColor(getResourceId(UserNameKeyHandle.unscramble(""), CertificateParser.decodeText(""))));
        }
        if (OMSManager.IsLightNavigationBar()) {
            setLightNavigationBar();
        }
        StringBuilder message = new StringBuilder();
        message.insert(0, CertificateParser.decodeText(""));
        message.append(OMSManager.GetLightStatusBar());
        OnePassLogger.i(CLASS_NAME, UserNameKeyHandle.unscramble(""), message.toString());
        // setSystemUiVisibility replaces the whole flag set, so calling it here after
        // setLightNavigationBar would wipe the flags that method wrote; the light status bar flag
        // is set on its own only when the navigation path was skipped.
        if (OMSManager.GetLightStatusBar() && !OMSManager.IsLightNavigationBar()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.unscramble(""), CertificateParser.decodeText(""));
    }

    /**
     * Takes the resource type first and the name second, the reverse of getIdentifier's order, and
     * looks only in this app's package; returns 0 when there is no match.
     */
    public int getResourceId(String defType, String name) {
        return getResources().getIdentifier(name, defType, getPackageName());
    }

    private void setLightNavigationBar() {
        View decorView = getWindow().getDecorView();
        getWindow();
        // On devices below API 27 (O_MR1) the decor view is left untouched, so no light navigation
        // styling is applied there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Light navigation bar, together with a light status bar when one is requested
            if (OMSManager.GetLightStatusBar()) {
                decorView.setSystemUiVisibility(-2147475440);
            } else {
                decorView.setSystemUiVisibility(-2147483632);
            }
        }
    }

    /**
     * The result flag is only written to the log; finish() runs whatever its value, and onFinish
     * is not called from here.
     */
    public void doFinish(boolean result) {
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.unscramble(""), CertificateParser.decodeText(""));
        StringBuilder message = new StringBuilder();
        message.insert(0, CertificateParser.decodeText(""));
        message.append(result);
        OnePassLogger.i(CLASS_NAME, UserNameKeyHandle.unscramble(""), message.toString());
        finish();
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.unscramble(""), CertificateParser.decodeText(""));
    }

    /**
     * Empty hook that subclasses can override; nothing in this class calls it.
     */
    public void onFinish() {
    }

    /**
     * Starts by assuming the app is in the background. It clears that only if some process with
     * IMPORTANCE_FOREGROUND lists this package in its pkgList. The break leaves only the inner
     * loop, which is harmless because the flag is never set back to true.
     */
    private boolean isAppIsInBackground(Context context) {
        OnePassLogger.d(CLASS_NAME, CertificateParser.decodeText(""), UserNameKeyHandle.unscramble(""));
        boolean inBackground = true;
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(CertificateParser.decodeText(""))).getRunningAppProcesses()) {
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String[] pkgList = runningAppProcessInfo.pkgList;
                for (String pkg : pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        inBackground = false;
                        break;
                    }
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.unscramble(""), CertificateParser.decodeText(""));
        return inBackground;
    }
}
