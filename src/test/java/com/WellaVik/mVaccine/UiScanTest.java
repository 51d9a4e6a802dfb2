/*
 * Robolectric tests for the scan screen and its task. install writes a temporary APK with chosen
 * bytes and registers it with the shadow package manager, so the scanner finds and reads it. The
 * task tests fill the fields that onPreExecute would set, call doInBackground on the test thread,
 * and then check the stored verdicts, the activity result and whether the shared scan lock was
 * freed.
 */
package com.WellaVik.mVaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanListener;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanTask;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanningFragment;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UiScanTest {
    /**
     * Concatenated at compile time into the standard antivirus test string, which the scanner
     * names "EICAR-Test-File".
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    static void install(String pkg, String content) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(content.getBytes("US-ASCII"));
        }
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // sourceDir is the path the scan reads, so these bytes are what gets scanned.
        pi.applicationInfo.sourceDir = apk.getPath();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** The screen starts its scan task, which stops at UiScanTask.onPreExecute: its strings are looked up by hidden names. */
    @Test
    public void screenStopsAtHiddenStrings() {
        // setup wraps the failure, so the loop follows the cause chain until it finds the resource
        // error or runs out of causes.
        Exception e = assertThrows(Exception.class, () -> Robolectric.buildActivity(UiScanActivity.class).setup());
        Throwable t = e;
        while (!(t instanceof Resources.NotFoundException) && t.getCause() != null) t = t.getCause();
        assertTrue(String.valueOf(e), t instanceof Resources.NotFoundException);
    }

    /** The task's background part over one clean and one infected package: verdict stored, result 9002 set. */
    @Test
    public void scanOfTwoPackagesReachesResult() throws Exception {
        install("com.example.clean", "just some bytes");
        // Text before and after the test string shows a match away from the file's start still
        // counts.
        install("com.example.infected", "head " + EICAR + " tail");
        UiScanActivity activity = Robolectric.buildActivity(UiScanActivity.class).create(new Bundle()).get();
        UiScanningFragment fragment = new UiScanningFragment();
        // Adding and then detaching attaches the fragment to the manager without building its
        // view.
        activity.getFragmentManager().beginTransaction().add(fragment, "scan").detach(fragment).commitNow();
        UiScanTask task = new UiScanTask(fragment, new TextView(activity), new ImageView(activity), new ImageView(activity));
        // what onPreExecute sets up before its hidden-name lookups
        task.appContext = activity.getApplicationContext();
        task.updater = new SmartMedicUpdaterImpl(task.appContext);
        task.dbManager = DBManager.getInstance(task.appContext, "", null, 2);
        // Start, finish and refresh share one runnable with code 800; only the malware runnable
        // carries 9002, the code checked below.
        task.startRunnable = task.finishRunnable = task.refreshRunnable = UiScanTask.createRunnable(task, 800, "");
        task.malwareRunnable = UiScanTask.createRunnable(task, 9002, "");

        // Runs synchronously on the test thread, so the checks that follow see its finished work.
        task.doInBackground();

        List<Map<String, String>> rows = task.dbManager.getVList();
        assertEquals(1, rows.size());
        assertEquals("com.example.infected", rows.get(0).get(DBManager.KEY_PACKAGE));
        assertEquals("EICAR-Test-File", rows.get(0).get(DBManager.KEY_VERDICT));
        assertEquals(9002, shadowOf(activity).getResultIntent().getIntExtra(UiScanActivity.RESULT_CODE, 0));
        // The lock's string naming no holder means the scan released it.
        assertFalse(UiScanActivity.scanLock.toString().contains("Locked by"));
        // a result that names a file but carries no verdict is passed over
        new UiScanListener(task).onResult("/data/app/other.apk", null);
        assertEquals(1, task.dbManager.getVList().size());
        // the result fragment then stops at its layout, looked up by a hidden name
        assertThrows(Resources.NotFoundException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** A task whose fragment has left its screen fails, and frees the scan lock for the next scan. */
    @Test
    public void failedScanFreesTheScanLock() {
        UiScanActivity activity = Robolectric.buildActivity(UiScanActivity.class).create(new Bundle()).get();
        UiScanningFragment fragment = new UiScanningFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "scan").detach(fragment).commitNow();
        // Removing the fragment leaves the task with a fragment off its screen, which makes
        // doInBackground throw.
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        UiScanTask task = new UiScanTask(fragment, new TextView(activity), new ImageView(activity), new ImageView(activity));
        task.appContext = activity.getApplicationContext();
        task.updater = new SmartMedicUpdaterImpl(task.appContext);
        task.dbManager = DBManager.getInstance(task.appContext, "", null, 2);

        assertThrows(NullPointerException.class, task::doInBackground);
        // The lock is free even though the background part threw.
        assertFalse(UiScanActivity.scanLock.toString().contains("Locked by"));
    }
}
