package com.WellaVik.mVaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.dalleria.mvaccine.crypto.TlvParser;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanChecksTest {
    @After
    public void resetRoot() {
        SmartMedicJni.rootDir = "";
        Global.useBroadcast = false;
    }

    static String file(String content) throws Exception {
        File f = File.createTempFile("scan", ".bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("US-ASCII"));
        }
        return f.getPath();
    }

    @Test
    public void fileScanNamesTheThreatOnlyInTheInfectedFile() throws Exception {
        SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(RuntimeEnvironment.getApplication());
        assertEquals("EICAR-Test-File", scanner.scanFile(file("x" + UiScanTest.EICAR)));
        assertEquals("", scanner.scanFile(file("harmless")));
        // an unreadable file gives the engine's error code (its hidden label aside)
        assertEquals("-2", scanner.scanFile("/nonexistent/file.apk"));
    }

    /** A package installed after the scanner was made is scanned, and reported, by its package scan. */
    @Test
    public void packageInstalledAfterScannerIsScanned() throws Exception {
        SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(RuntimeEnvironment.getApplication());
        UiScanTest.install("com.example.later", "just some bytes");
        List<String> scanned = new ArrayList<>();
        scanner.setListener(new OnScanListener() {
            public void onProgress(String path, int count) {}
            public void onResult(String item, String verdict) { scanned.add(item); }
            public void onScore(String packageName, float score) {}
            public void onComplete(String result) {}
            public void onStatusChanged(boolean state) {}
        });
        scanner.startScan();
        assertTrue(scanned.contains("com.example.later"));
    }

    @Test
    public void rootCheckSeesSuBinaryAndRootApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = new String[2];
        assertEquals("0", CommonUtil.checkRooting(app, true, names));
        assertEquals("", names[0]);

        File root = Files.createTempDirectory("root").toFile();
        new File(root, "system/xbin").mkdirs();
        new File(root, "system/xbin/su").createNewFile();
        SmartMedicJni.rootDir = root.getPath();
        assertEquals("1", CommonUtil.checkRooting(app, false));

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.topjohnwu.magisk";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Magisk";
        shadowOf(app.getPackageManager()).installPackage(pi);
        assertEquals("4", CommonUtil.checkRooting(app, true, names));
        assertEquals("Magisk", names[0]);
    }

    /** Stored verdicts are there for the log, but the log screen stops at its layout, looked up by a hidden name. */
    @Test
    public void resultLogStopsAtHiddenLayout() {
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication(), "", null, 2);
        db.deleteVList();
        db.insertVList("", "com.example.infected", "EICAR-Test-File", "");
        assertEquals(1, db.getMalwareList().size());
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(ResultLogActivity.class).create());
    }

    /** A log screen started without an action sends no result broadcast, and does not fail on the missing action. */
    @Test
    public void resultBroadcastWithoutActionIsNotSent() {
        Application app = RuntimeEnvironment.getApplication();
        Global.useBroadcast = true;
        ResultLogActivity.sendResultBroadcastOf(Robolectric.buildActivity(ResultLogActivity.class).get(), "1");
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }

    /** A display added while no remote-control display is found is not reported as one. */
    @Test
    public void displayAddedWithoutRemoteControlIsNotReported() {
        int[] codes = {0};
        ManagerController.context = RuntimeEnvironment.getApplication();
        ManagerController.listener = code -> codes[0] = code;
        ManagerController.mDisplayListener.onDisplayAdded(1);
        assertEquals(0, codes[0]);
    }

    /** An entry's value array may carry a longer length header than the entry itself; its end is the entry's end. */
    @Test
    public void tlvEntryEndsWhereItsOwnLengthSays() throws Exception {
        byte[] tlv = {0x30, 0x10, // all entries
                0x30, 0x0E, 0x04, 0x01, 0x0A, // one entry and its key
                0x30, (byte) 0x81, 0x08, // its value array, with a three-byte header
                0x30, 0x06, 0x04, 0x01, 0x0B, 0x16, 0x01, 0x43}; // one value: data and extra field

        assertEquals(18, new TlvParser(tlv).totalLength);
    }
}
