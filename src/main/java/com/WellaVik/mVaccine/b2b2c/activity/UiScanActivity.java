/*
 * Reads scan options from the launching intent into public fields, starts the engine, and swaps
 * fragments in one container: the scanning fragment first, then either the result list or an
 * in-place status line. Fragments and tasks read these public fields and views directly and report
 * back through setFragment or finishWithResult, each of which sets the activity result. Options
 * and views are assigned in onCreate before the first scan fragment is added, so the fragment
 * finds them filled in.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.fragment.UiScanResultFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanningFragment;
import com.priretec.onepass.motp.sdk.R;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The on-demand scan screen: hosts UiScanningFragment (which runs UiScanTask) and then UiScanResultFragment.
 * Start it with startActivityForResult; the options are the EXTRA_* booleans/ints/strings below. The result carries
 * RESULT_CODE (9003 clean or cured, 9002 malware found and not cured, 939498 rooted, 963 integrity failed,
 * 805 remote control, 804 stopped), RESULT_STATE (9003: 0 clean, 1 all cured, 2 partly cured), RESULT_COUNTS
 * ({scanned, removed, remaining}) and RESULT_MESSAGE; RESULT_OK for 9002/9003, RESULT_CANCELED otherwise.
 */
public final class UiScanActivity extends Activity {
    /**
     * Request code callers may pass to startActivityForResult; this class never reads it.
     */
    public static final int REQUEST_CODE = 777;
    public static final String RESULT_CODE = "vaccine_code", RESULT_STATE = "vaccine_state",
            RESULT_COUNTS = "vaccine_counts", RESULT_MESSAGE = "vaccine_message";
    /**
     * One lock shared by every instance in the process; this class never locks or unlocks it.
     */
    public static final Lock scanLock = new ReentrantLock();

    /**
     * pendingTask starts as an empty string rather than null and keeps that value unless the
     * intent carries the extra.
     */
    public String updateUrl, savePath, installPath, suPackageName, pendingTask = "";
    public boolean updateEngine, updateSignature, showUpdateProgress, showUpdateResult, scanOnStart = true,
            rootCheckEnabled = true, blockOnRooting, warnOnRooting = true, notifyOnRooting, showRootCheckToast,
            checkSuPackage, showRootingAppName = true, useMirror = true, showVList = true, vaccineMode = true;
    public int scanThreshold = 2, checkSuFileFlags = 3, rootingDelayExit;
    /** full root check */
    public boolean scanPath = true;
    public View actionButton, scanButton;
    public TextView statusText;

    public static int getStringResId(Context context, String type, String name) {
        // Looks the name up in the app's own package at run time; getIdentifier gives 0 when no
        // such resource exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static CharSequence toDisplayText(String text) {
        // Parses the text as HTML in legacy mode, so markup in string resources becomes styled
        // text.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.vaccine_scan_activity);
        Intent in = getIntent();
        updateUrl = in.getStringExtra("updateUrl");
        savePath = in.getStringExtra("savePath");
        // installPath falls back to the app's private files directory only when the extra is
        // absent; an extra that is present with a null value stays null.
        installPath = in.hasExtra("installPath") ? in.getStringExtra("installPath") : getFilesDir().getPath();
        suPackageName = in.getStringExtra("suPackageName");
        if (in.hasExtra("pendingTask")) pendingTask = in.getStringExtra("pendingTask");
        // Each option passes its field's current value as the default, so the initialiser above
        // stays in force whenever the caller leaves that extra out.
        updateEngine = in.getBooleanExtra("updateEngine", updateEngine);
        updateSignature = in.getBooleanExtra("updateSignature", updateSignature);
        showUpdateProgress = in.getBooleanExtra("showUpdateProgress", showUpdateProgress);
        showUpdateResult = in.getBooleanExtra("showUpdateResult", showUpdateResult);
        scanOnStart = in.getBooleanExtra("scanOnStart", scanOnStart);
        rootCheckEnabled = in.getBooleanExtra("rootCheckEnabled", rootCheckEnabled);
        blockOnRooting = in.getBooleanExtra("blockOnRooting", blockOnRooting);
        warnOnRooting = in.getBooleanExtra("warnOnRooting", warnOnRooting);
        notifyOnRooting = in.getBooleanExtra("notifyOnRooting", notifyOnRooting);
        showRootCheckToast = in.getBooleanExtra("showRootCheckToast", showRootCheckToast);
        checkSuPackage = in.getBooleanExtra("checkSuPackage", checkSuPackage);
        showRootingAppName = in.getBooleanExtra("showRootingAppName", showRootingAppName);
        useMirror = in.getBooleanExtra("useMirror", useMirror);
        showVList = in.getBooleanExtra("showVList", showVList);
        vaccineMode = in.getBooleanExtra("vaccineMode", vaccineMode);
        scanPath = in.getBooleanExtra("scanPath", scanPath);
        scanThreshold = in.getIntExtra("scanThreshold", scanThreshold);
        checkSuFileFlags = in.getIntExtra("checkSuFileFlags", checkSuFileFlags);
        rootingDelayExit = in.getIntExtra("rootingDelayExit", rootingDelayExit);
        statusText = findViewById(R.id.vaccine_status);
        actionButton = findViewById(R.id.vaccine_action_button);
        scanButton = findViewById(R.id.vaccine_scan_button);
        // An engine start-up failure is only logged; the views are already set and the scan still
        // starts.
        try {
            SmartMedic.init(this);
        } catch (Exception e) {
            VLog.log("UiScanActivity", "engine: " + e);
        }
        // Only a fresh start adds the scanning fragment; after recreation the fragment manager
        // restores the fragment that was showing.
        if (state == null) startScan();
    }

    public void startScan() {
        // commitAllowingStateLoss lets this run after the state has been saved, at the cost of the
        // change being lost if the activity is then recreated.
        getFragmentManager().beginTransaction().replace(R.id.vaccine_fragment_container, new UiScanningFragment()).commitAllowingStateLoss();
    }

    /** 9002: shows the found apps (UiScanResultFragment); 9003: clean (state 0) or cured all (1) / partly (2). */
    public void setFragment(int code, int state, int[] args) {
        // The result is set before the branch, so the result-list path and the status-line path
        // both return RESULT_OK with the same extras.
        setResult(RESULT_OK, new Intent().putExtra(RESULT_CODE, code).putExtra(RESULT_STATE, state).putExtra(RESULT_COUNTS, args));
        if (code == 9002) {
            getFragmentManager().beginTransaction().replace(R.id.vaccine_fragment_container, new UiScanResultFragment()).commitAllowingStateLoss();
            return;
        }
        // A null counts array becomes three zeros so the formatting below cannot fail; for
        // example, state 2 with {10, 3, 1} formats the partly-cured text with 3 and 1.
        int[] n = args == null ? new int[3] : args;
        statusText.setText(state == 1 ? getString(R.string.vaccine_scan_cured, n[1])
                : state == 2 ? getString(R.string.vaccine_scan_partly_cured, n[1], n[2]) : getString(R.string.vaccine_scan_clean, n[0]));
    }

    /** Ends the screen with a code that stopped the scan (939498, 963, 805, 804). */
    public void finishWithResult(int code, String message) {
        // Sets RESULT_CANCELED with the code and message before finishing, so the caller learns
        // why the scan stopped; the message may be null.
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_CODE, code).putExtra(RESULT_MESSAGE, message));
        finish();
    }
}
