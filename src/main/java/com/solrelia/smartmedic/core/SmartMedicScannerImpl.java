/*
 * Wraps a native scanning engine (the JNI bridge) and an offline anti-malware SDK behind the
 * scanner interface. The constructor caches a map from package name to APK path and registers a
 * callback on the JNI bridge. That callback forwards per-file verdicts to the OnScanListener and,
 * for runs begun by startScan, falls back to an SDK scan of the APK when the native engine reports
 * nothing. The synchronous verdict methods ask the native engine first and fall back to the SDK
 * the same way. A separate permission-scoring pass runs on the caller's thread and blocks on a
 * shared monitor while paused. Shared state (running, paused, pendingTask, initialized, engine,
 * mode, enabled) is read both by callback code and by public methods, with only the pause flag
 * guarded by the lock.
 */
package com.solrelia.smartmedic.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVSDK;
import com.bitdefender.antimalware.BDOfflineAVScanner;
import com.bitdefender.antimalware.BDOfflineUpdater;
import com.dalleria.mvaccine.crypto.m;
import com.dalleria.mvaccine.crypto.qa;
import com.dalleria.mvaccine.crypto.xa;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SmartMedic scanner implementation.
 *
 * This is the concrete implementation behind {@link SmartMedicScanner}.
 * It scans installed packages and files through the native SmartMedic engine
 * and the Bitdefender offline anti-malware SDK.
 */
public final class SmartMedicScannerImpl implements SmartMedicScanner {

    /**
     * Size of the scanThreads pool; dispatchScan and allThreadsIdle both walk exactly this many
     * slots.
     */
    public static final int MAX_SCAN_THREADS = 100;

    public Context context;
    public SmartMedicJni jni;
    /**
     * Monitor for pausing: scanInstalledPackages waits on it while paused, and setPaused(false)
     * calls notifyAll on it to release that wait.
     */
    public Object lock;
    public AppDao appDao;
    public OnScanListener scanListener;
    public String filter;
    /**
     * Set by the start methods before a run and cleared to null when it ends; the CB_END handler,
     * pauseScan, pause and resumeIfReady compare it to choose their branch.
     */
    public String pendingTask;
    /**
     * Name last received with CB_FILE_START; results for CB_FILE_END are reported against it, so
     * the native engine's start and end events must arrive in pairs for results to match files.
     */
    public String currentFile;
    public int totalCount;
    /**
     * True only after startScan; resume sets it false, so the SDK fallback inside the CB_FILE_END
     * handler runs only for runs begun by startScan.
     */
    public boolean initialized;
    public boolean running;
    public boolean paused;
    public boolean cancelled;
    /**
     * A value of 1 makes the SDK fallback skip system apps, both in the callback and in
     * checkPackage.
     */
    public int mode;
    /**
     * Package name to APK sourceDir, filled once in the constructor; ensurePackageCache rebuilds
     * it only if it is null, and packagePath asks the package manager for names missing here.
     */
    public Map packagePaths;
    /**
     * Null until Util.createEngine succeeds; the scan methods call initEngine lazily when it is
     * null and also test it afterwards, because initEngine can return true without creating it.
     */
    public BDOfflineAVSDK engine;
    /**
     * When false, startScan does nothing, initEngine reports success without building an engine,
     * and the verdict methods return the native verdict with no SDK fallback.
     */
    public boolean enabled;

    public int threshold;

    public int activeCount;
    public int errorCount;
    public int priority;
    public PackageManager packageManager;
    /**
     * Two-element argument array passed to queryEngine by queryStatus and rescanAll; the
     * constructor allocates it with both entries null.
     */
    public String[] pathArgs;
    public long scanStartTime;
    public int retryCount;
    public BDOfflineUpdater updater;
    /**
     * Fixed pool of scan workers; allThreadsIdle treats a null slot as idle, and a slot whose
     * state is 0 is free for dispatchScan.
     */
    public BDScanThread[] scanThreads;

    public SmartMedicScannerImpl(Context ctx) {
        this.threshold = 2;
        this.activeCount = 0;
        this.errorCount = 0;
        this.priority = 1;
        this.engine = null;
        this.packagePaths = null;
        this.pathArgs = new String[2];
        this.scanThreads = new BDScanThread[MAX_SCAN_THREADS];
        
        if(Constants.debug) {
            Log.d("", xa.anyValidIdentifierName(""));
        }
        
        filter = "";
        lock = new Object();
        initialized = false;
        mode = 0;
        
        this.context = ctx;
        this.running = false;
        this.paused = false;
        this.cancelled = false;
        this.appDao = new AppDao();
        this.enabled = true;
        this.packagePaths = new HashMap();
        // The application context is used so the package manager is not tied to an Activity's
        // lifetime.
        this.packageManager = this.context.getApplicationContext().getPackageManager();
        this.packageManager = this.context.getApplicationContext().getPackageManager();
        
        // On Android 13 and up the flags-object overload of getInstalledApplications is used, on
        // older versions the int overload. Any exception leaves the map partly filled or empty;
        // packagePath then resolves missing names one at a time.
        try {
            List packages;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packages = this.packageManager.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0L));
            } else {
                packages = this.packageManager.getInstalledApplications(0);
            }
            for (int i = 0; i < packages.size(); i++) {
                ApplicationInfo appInfo = (ApplicationInfo) packages.get(i);
                this.packagePaths.put(appInfo.packageName, appInfo.sourceDir);
            }
        } catch (Exception e) {
            // Ignore exceptions during initialization
        }
        
        // Every native scan event comes back through this callback on the thread the JNI bridge
        // calls it from; the CB_END branch blocks that thread until the workers finish.
        this.jni = new SmartMedicJni(
            this.context.getApplicationContext(),
            new SmartMedicJni.Callback() {
                @Override
                public void onEvent(int event, String data) {
                    // A null payload skips the start, file and result handling, but the CB_END
                    // handling below still runs because it sits outside this check.
                    if (data != null) {
                        if (event == SmartMedicJni.CB_START) {
                            // Scan started
                            totalCount = Integer.parseInt(data);
                            if (scanListener != null) {
                                scanListener.onProgress("", totalCount);
                            }
                        } else if (event == SmartMedicJni.CB_FILE_START) {
                            currentFile = data;
                        } else if (event == SmartMedicJni.CB_FILE_END) {
                            // A non-empty payload is the native verdict and goes straight to
                            // onResult; only an empty payload leads to the SDK fallback below.
                            if (data.length() <= 0) {
                                // Outside startScan runs (initialized false) the file is reported
                                // with an empty result and no SDK scan is attempted.
                                if (initialized) {
                                    // currentFile is used as a package name here; if neither the
                                    // map nor the package manager knows it, the path is null and
                                    // no onResult is sent for this file.
                                    String filePath = packagePath(currentFile);
                                    if (filePath != null) {
                                        // Creating the engine lazily here means the first fallback
                                        // of a run pays the start-up cost; if creation fails the
                                        // engine stays null and the result remains empty.
                                        if (engine == null) {
                                            initEngine();
                                        }
                                        if(Constants.debug) {
                                            Log.d("", qa.anyValidIdentifierName("")+engine);
                                        }
                                        
                                        String result = ""; 
                                        if (engine != null) {
                                            try {
                                                // In mode 1 the package is looked up again to read
                                                // its flags: an unknown package gives an empty
                                                // result, and a system app sets result to null,
                                                // which is also reported below as an empty result.
                                                if (mode == 1) {
                                                    PackageManager pm = context.getApplicationContext().getPackageManager();
                                                    PackageInfo info = null;
                                                    try {
                                                        info = pm.getPackageInfo(currentFile, 0);
                                                    } catch (PackageManager.NameNotFoundException ne2) {
                                                        ne2.printStackTrace();
                                                    }
                                                    if (info == null) {
                                                        result = "";
                                                    } else if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                                        // System apps are not scanned in this mode
                                                        result = null;
                                                    } else {
                                                        result = "";
                                                        if(Constants.debug) {
                                                            Log.d("", xa.anyValidIdentifierName("")+filePath);
                                                        }
                                                        // The SDK's static scanFile is given the APK path;
                                                        // if it throws, result keeps the empty value set
                                                        // just before the call.
                                                        result = BDOfflineAVSDK.scanFile(filePath);
                                                        if(Constants.debug) {
                                                            Log.d("", qa.anyValidIdentifierName("")+result);
                                                        }
                                                    }
                                                } else {
                                                    result = "";
                                                    if(Constants.debug) {
                                                        Log.d("", xa.anyValidIdentifierName("")+filePath);
                                                    }
                                                    result = BDOfflineAVSDK.scanFile(filePath);
                                                    if(Constants.debug) {
                                                        Log.d("", qa.anyValidIdentifierName("")+result);
                                                    }
                                                }
                                            } catch (BDOfflineAVException e) {
                                                if(Constants.debug) e.printStackTrace();
                                            }
                                        }
                                        
                                        // A non-empty SDK result is reported with a fixed prefix;
                                        // null and empty results are both reported as an empty
                                        // string.
                                        if (result != null && result != "") {
                                            scanListener.onResult(currentFile, xa.anyValidIdentifierName("")+result);
                                        } else {
                                            scanListener.onResult(currentFile, "");
                                        }
                                    }
                                } else {
                                    scanListener.onResult(currentFile, "");
                                }
                            } else {
                                if (scanListener != null) {
                                    scanListener.onResult(currentFile, data);
                                }
                            }
                        }
                    }
                    
                    // The native engine has finished, but SDK worker threads may still be busy, so
                    // this polls allThreadsIdle every 100 ms before reporting completion. An
                    // interrupt only prints a trace and the polling continues.
                    if (event == SmartMedicJni.CB_END) {
                        // Scan finished
                        while (!allThreadsIdle()) {
                            try {
                                Thread.sleep(100L);
                                if(Constants.debug) Log.d("", qa.anyValidIdentifierName(""));
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }
                        
                        String result = Util.cleanResult();
                        // When pendingTask still holds the value the start methods set, the
                        // completion result is replaced by the native engine's last database log
                        // and the scanner is marked not running.
                        if ("".equals(pendingTask)) {
                            result = jni.lastDbLog();
                            setRunning(false);
                        }
                        // pendingTask is cleared before onComplete, so a run that the listener
                        // starts from inside onComplete is not wiped by this assignment.
                        setPendingTask(null);
                        if (scanListener != null) {
                            scanListener.onComplete(result);
                        }
                    }
                }
                
                @Override
                public void onExit(int type, String data) {
                    // Only the RT_EXIT_PROC request with a payload is handled; the payload is
                    // parsed as a number of seconds, and a non-numeric value throws before any
                    // thread starts.
                    if (data != null && type == SmartMedicJni.RT_EXIT_PROC) {
                        // Leave the app and kill the process after the given number of seconds.
                        Log.d("", xa.anyValidIdentifierName("") + data);
                        final int seconds = Integer.parseInt(data);
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The do-while always sleeps at least once. With seconds = 3 it
                                // logs 3, 2, 1 over three seconds; with 0 or a negative value it
                                // logs that value once, sleeps one second, and ends because
                                // --countdown is not above zero.
                                int countdown = seconds;
                                do {
                                    Log.d("", m.anyValidIdentifierName("") + countdown);
                                    try {
                                        Thread.sleep(1000L);
                                    } catch (InterruptedException ie) {
                                        ie.printStackTrace();
                                    }
                                } while (--countdown > 0);
                                
                                // An Activity context leaves the screen by moving its task back
                                // and finishing. Any other context starts the intent built below,
                                // which needs FLAG_ACTIVITY_NEW_TASK because it does not run from
                                // an Activity.
                                if (context instanceof Activity) {
                                    ((Activity) context).moveTaskToBack(true);
                                    ((Activity) context).finish();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction(qa.anyValidIdentifierName(""));
                                    intent.addCategory(m.anyValidIdentifierName(""));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                                
                                // The process is killed after either branch, so nothing queued on
                                // this process runs after the countdown.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })).start();
                    }
                }
        });
    }

    /**
     * Adds up the weights that appDao gives for each requested permission that has the tested
     * prefix, and counts the permissions in each of three categories. If all three counts are
     * above zero, 30 is added: weights 5, 10 and 15 in three different categories give 30 + 30 =
     * 60. An unknown package throws NameNotFoundException, and a weight that is not numeric makes
     * parseFloat throw; both propagate to the caller.
     */
    private float calculateScore(String packageName) throws Exception {
        float score = 0.0F;
        String[] permissions = this.context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
        int emptyCategoryCount = 0;
        int firstCategoryCount = 0;
        int secondCategoryCount = 0;
        
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].startsWith(qa.anyValidIdentifierName(""))) {
                    String permName = permissions[i];
                    // If the separator is absent, lastIndexOf gives -1, the +1 makes it 0, and the
                    // whole permission name is used as the lookup key.
                    String shortPerm = permName.substring(permName.lastIndexOf(xa.anyValidIdentifierName("")) + 1);
                    Map permInfo = this.appDao.lookup(this.context, shortPerm);
                    // Permissions unknown to appDao add nothing to the score or to any category
                    // count.
                    if (permInfo != null) {
                        String category = (String) permInfo.get(qa.anyValidIdentifierName(""));
                        score = score + Float.parseFloat((String) permInfo.get(xa.anyValidIdentifierName("")));
                        if ("".equals(category)) {
                            emptyCategoryCount++;
                        } else if (qa.anyValidIdentifierName("").equals(category)) {
                            firstCategoryCount++;
                        } else if (xa.anyValidIdentifierName("").equals(category)) {
                            secondCategoryCount++;
                        }
                    }
                }
            }
        }
        
        // Extra weight when permissions of all three categories are requested
        if (emptyCategoryCount > 0 && firstCategoryCount > 0 && secondCategoryCount > 0) {
            score += 30.0F;
        }
        
        return score;
    }

    /**
     * Busy-waits until some pool slot reports state 0, hands the job to the first such slot, and
     * returns. It checks all slots every 100 ms and does not return until a slot frees up; an
     * interrupt does not end the loop.
     */
    private void dispatchScan(String filePath, BDOfflineAVScanner scanner, String extra, int flag) {
        while (true) {
            for (int i = 0; i < MAX_SCAN_THREADS; i++) {
                if (scanThreads[i].getScanState() == 0) {
                    scanThreads[i].scan(filePath, scanner, extra, flag, scanListener);
                    if(Constants.debug) Log.d("", qa.anyValidIdentifierName("")+i+xa.anyValidIdentifierName("")+extra);
                    return;
                }
            }
            
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * A fresh scanner is created for each file so that concurrent workers do not share one; if
     * creation throws, the error is printed and nothing is dispatched.
     */
    private void scanWithNewScanner(String filePath, String extra, int flag) {
        try {
            BDOfflineAVScanner scanner = BDOfflineAVSDK.createScanner();
            this.dispatchScan(filePath, scanner, extra, flag);
        } catch (BDOfflineAVException e) {
            e.printStackTrace();
        }
    }

    /**
     * Engine creation errors, including a missing native library, are swallowed here. The run
     * still starts, and the callback retries initEngine when it needs the engine.
     */
    @Override
    public void startScan() {
        if (this.enabled) {
            final String engineFolder = this.context.getApplicationContext().getFilesDir().getPath() + qa.anyValidIdentifierName("");
            new File(engineFolder);

            // Create engine instance and initialize engine
            File cachePath = this.context.getApplicationContext().getCacheDir();
            String cacheFolder = cachePath.getAbsolutePath();

            try {
                this.engine = Util.createEngine(this.context, engineFolder, cacheFolder);
            } catch (UnsatisfiedLinkError e) {
                if(Constants.debug) e.printStackTrace();
            } catch (BDOfflineAVException e) {
                if(Constants.debug) e.printStackTrace();
            }

            // initialized is set before resumeScan so that the first file callbacks already see it
            // and take the SDK fallback path.
            this.initialized = true;
            this.setRunning(true);
            this.setPendingTask("");
            this.resumeScan();
        }
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    /**
     * While filter still holds the constructor's initial value a full native scan starts; any
     * other filter starts the partial scan with the flags false and true.
     */
    public void resumeScan() {
        if ("".equals(this.filter)) {
            this.jni.startFullScan();
        } else {
            this.jni.startScan(false, true);
        }
    }

    /**
     * Runs one synchronous SDK scan. Codes 2 and 3 each choose a prefix, the threat type adds a
     * second part, and the threat name ends the string. Code 1 gives an empty string, and any
     * other code gives a fixed string. An SDK exception gives a fixed prefix followed by its error
     * code. If no engine can be made, the result is an empty string.
     */
    public String scanFile(String filePath) {
        if(Constants.debug) Log.d("", qa.anyValidIdentifierName("")+filePath);
        
        boolean ok = true;
        if (this.engine == null) {
            ok = this.initEngine();
        }
        
        boolean success = ok;
        String result = "";
        String displayResult = "";
        
        if (success && this.engine != null) {
            try {
                BDOfflineAVScanner scanner = BDOfflineAVSDK.createScanner();
                int scanResult = scanner.scanFile(filePath, 0);
                Log.d(xa.anyValidIdentifierName(""), qa.anyValidIdentifierName("")+scanResult);
                
                // The threat type is read only for codes 2 and 3; types 2 to 5 each append their
                // own text and any other type falls to the last branch.
                if (scanResult == 2 || scanResult == 3) {
                    String virusName = "";
                    if (scanResult == 2) {
                        virusName = xa.anyValidIdentifierName("");
                    } else {
                        virusName = qa.anyValidIdentifierName("");
                    }
                    
                    int type = scanner.getThreatType();
                    if (type == 2) {
                        virusName = virusName + xa.anyValidIdentifierName("");
                    } else if (type == 5) {
                        virusName = virusName + qa.anyValidIdentifierName("");
                    } else if (type == 3) {
                        virusName = virusName + xa.anyValidIdentifierName("");
                    } else if (type == 4) {
                        virusName = virusName + qa.anyValidIdentifierName("");
                    } else {
                        virusName = virusName + xa.anyValidIdentifierName("");
                    }
                    virusName = virusName + scanner.getThreatName();
                    result = virusName;
                    displayResult = virusName;
                    
                } else if (scanResult == 1) {
                    result = "";
                    displayResult = "";
                    
                } else {
                    result = qa.anyValidIdentifierName("");
                    displayResult = qa.anyValidIdentifierName("");
                }
            } catch (BDOfflineAVException e) {
                displayResult = xa.anyValidIdentifierName("") + e.getCode();
                result = xa.anyValidIdentifierName("") + e.getCode();
            }
            
            if (displayResult != null && displayResult != "") {
                VLog.log("", displayResult);
            }
        }
        
        // displayResult is never null at this point, so the method returns displayResult, which
        // matches result in every branch above.
        if (displayResult != null) {
            result = displayResult;
        }
        return result;
    }

    @Override
    public void scanAllPackages() {
        if (this.hasResult()) {
            return;
        }
        this.setRunning(true);
        this.setPendingTask("");
        this.setPendingTask("");
        this.scanInstalledPackages();
        this.setPendingTask(null);
        this.setRunning(false);
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setPendingTask(String task) {
        this.pendingTask = task;
    }

    /**
     * The flag is written under the lock so that the check in scanInstalledPackages and this
     * update cannot interleave. notifyAll is legal only because it is called while holding the
     * same monitor.
     */
    public void setPaused(boolean paused) {
        synchronized (this.lock) {
            this.paused = paused;
            if (!paused) {
                try {
                    this.lock.notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return this.jni.isEngineReady();
    }

    /**
     * Asks the native engine for the package's verdict first. One fixed verdict maps to an empty
     * string, and a disabled scanner returns the native verdict as it is. Otherwise the SDK scans
     * the APK for the verdict value tested further down. If the SDK throws, the native verdict is
     * kept; if the SDK returns null, the method returns an empty string.
     */
    public String checkPackage(String packageName) {
        String baseResult = this.jni.getVerdict(packageName);
        VLog.log(qa.anyValidIdentifierName(""), packageName + xa.anyValidIdentifierName("") + baseResult);
        
        if (baseResult.equals(qa.anyValidIdentifierName(""))) {
            return "";
        }
        
        if (!this.enabled) {
            return baseResult;
        }

        String result = "";
        // In mode 1 a system app returns the native verdict without an SDK scan. A lookup failure
        // is only printed, and the method continues as if the app were not a system app.
        if (this.mode == 1) {
            try {
                PackageInfo info = null;
                if (this.packageManager == null) {
                    this.packageManager = this.context.getApplicationContext().getPackageManager();
                }
                
                info = this.packageManager.getPackageInfo(packageName, 0);
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    VLog.log(xa.anyValidIdentifierName(""), packageName + qa.anyValidIdentifierName(""));
                    return baseResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (baseResult.equals("")) {
            this.ensurePackageCache();
            String packagePath = (String) this.packagePaths.get(packageName);
            // The path map can miss packages installed after it was built, so the package manager
            // is asked directly; if it does not know the package either, the native verdict is
            // returned.
            if (packagePath == null) {
                try {
                    ApplicationInfo appInfo = this.context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
                    packagePath = appInfo.sourceDir;
                } catch (PackageManager.NameNotFoundException nfe) {
                    nfe.printStackTrace();
                    return baseResult;
                }
            }

            if(Constants.debug) Log.d("", xa.anyValidIdentifierName("")+packagePath);
            
            boolean ok = true;
            // The engine is created on first need; if that fails, or enabled made initEngine
            // succeed without an engine, the SDK step is skipped.
            if (this.engine == null) {
                ok = this.initEngine();
            }
            
            boolean success = ok;
            
            if (success && this.engine != null) {
                try {
                    // If the SDK throws, baseResult keeps the native verdict.
                    baseResult = BDOfflineAVSDK.scanFile(packagePath);
                } catch (BDOfflineAVException e) {
                    e.printStackTrace();
                }
                
                if (baseResult != null && baseResult != "") {
                    VLog.log("", baseResult);
                }
            }
        }
        
        if (baseResult != null) {
            return baseResult;
        }
        return result;
    }

    @Override
    public void resume() {
        this.initialized = false;
        this.setRunning(true);
        this.setPendingTask("");
        this.resumeScan();
    }

    /**
     * Releases the SDK through its static destroy call; false means the SDK reported an error
     * while shutting down.
     */
    @Override
    public boolean destroyEngine() {
        if (this.engine == null) {
            this.engine = new BDOfflineAVSDK();
        }
        try {
            BDOfflineAVSDK.destroy();
        } catch (BDOfflineAVException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same flow as checkPackage without the mode 1 system-app check. It calls initEngine on every
     * fallback, which rebuilds the engine each time, and uses packagePath for the
     * map-then-package-manager lookup. SDK exceptions are swallowed, and a null SDK result keeps
     * the native verdict.
     */
    public String getPackageVerdict(String packageName) {
        String baseResult = this.jni.getVerdict(packageName);
        VLog.log(qa.anyValidIdentifierName(""), xa.anyValidIdentifierName("") + baseResult);
        
        if (baseResult.equals(qa.anyValidIdentifierName(""))) {
            return "";
        }
        
        if (!this.enabled) {
            return baseResult;
        }

        if (baseResult.equals("")) {
            this.ensurePackageCache();
            String packagePath = this.packagePath(packageName);
            if(Constants.debug) Log.d("", xa.anyValidIdentifierName("")+packagePath);
            
            if (packagePath != null && this.initEngine() && this.engine != null) {
                String result = ""; 
                try {
                    result = BDOfflineAVSDK.scanFile(packagePath);
                } catch (BDOfflineAVException e) {}
                
                if (result != null && result != "") {
                    VLog.log("", result);
                }
                
                if (result != null) {
                    baseResult = result;
                }
            }
        }
        
        return baseResult;
    }

    /**
     * Unlike scanAllPackages there is no hasResult check; the scoring pass runs on the calling
     * thread, with running set only for its duration.
     */
    @Override
    public void scanAll() {
        this.setRunning(true);
        this.setPendingTask("");
        this.scanInstalledPackages();
        this.setPendingTask(null);
        this.setRunning(false);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public boolean isDone() {
        return this.hasResult();
    }

    @Override
    public OnScanListener getListener() {
        return this.scanListener;
    }

    @Override
    public String getEngineInfo() {
        return this.jni.getVersion();
    }

    @Override
    public String verifyPackage(String packageName) {
        return this.checkPackage(packageName);
    }

    /**
     * The native verdict is asked for the package and path together, but the SDK fallback scans
     * the given path itself, not the package's installed APK.
     */
    public String scanPath(String packageName, String path) {
        String baseResult = this.jni.getVerdictPath(packageName, path);
        VLog.log(qa.anyValidIdentifierName(""), xa.anyValidIdentifierName("") + baseResult);
        
        if (baseResult.equals(qa.anyValidIdentifierName(""))) {
            return "";
        }
        
        if (!this.enabled) {
            return baseResult;
        }

        if (baseResult.equals("")) {
            if(Constants.debug) Log.d("", xa.anyValidIdentifierName("")+path);
            
            String result = ""; 
            boolean ok = true;
            if (this.engine == null) {
                ok = this.initEngine();
            }
            
            boolean success = ok;
            if (success && this.engine != null) {
                try {
                    result = BDOfflineAVSDK.scanFile(path);
                } catch (BDOfflineAVException e) {}
                
                if (result != null && result != "") {
                    VLog.log("", result);
                }
                
                if (result != null) {
                    baseResult = result;
                }
            }
        }
        
        return baseResult;
    }

    /**
     * Polls the native status up to three more times, 500 ms apart, while the returned count is
     * above zero. It returns the first zero reading or the last one. Counts 2, 1, 0 return after
     * the second retry, about one second later. Each poll goes through queryEngine, so the
     * listener gets up to four rounds of callbacks, and a non-numeric reply makes parseInt throw.
     */
    @Override
    public String queryStatus(boolean full) {
        String queryResult = this.queryEngine(full, this.pathArgs);
        int count = Integer.parseInt(queryResult);
        
        if (count > 0) {
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                
                queryResult = this.queryEngine(full, this.pathArgs);
                count = Integer.parseInt(queryResult);
                if (count == 0) {
                    return queryResult;
                }
            }
        }
        return queryResult;
    }

    @Override
    public String queryEngineWithRetry(boolean full, String[] args) {
        String queryResult = this.queryEngine(full, args);
        int count = Integer.parseInt(queryResult);
        
        if (count > 0) {
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                
                queryResult = this.queryEngine(full, args);
                count = Integer.parseInt(queryResult);
                if (count == 0) {
                    return queryResult;
                }
            }
        }
        return queryResult;
    }

    /**
     * Builds the list of package names for the scoring pass. With filter at its initial value it
     * takes every installed package whose sourceDir does not start with the tested prefix and that
     * is not on the whitelist. The whitelist is searched linearly for each package.
     */
    public List listUnscanned() {
        List unscannedPackages = new ArrayList();
        new ArrayList();
        List whitelistApps = this.loadWhitelist();
        PackageManager pm = this.context.getPackageManager();
        List installedPackages = pm.getInstalledPackages(0);
        
        if ("".equals(this.filter)) {
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo pInfo = (PackageInfo)installedPackages.get(i);
                if (!pInfo.applicationInfo.sourceDir.startsWith(qa.anyValidIdentifierName(""))) {
                    boolean inWhitelist = false;
                    for (int j = 0; j < whitelistApps.size(); j++) {
                        if (pInfo.packageName.equals(whitelistApps.get(j))) {
                            inWhitelist = true;
                            break;
                        }
                    }
                    if (!inWhitelist) {
                        unscannedPackages.add(pInfo.packageName);
                    }
                }
            }
        } else if ("".equals(this.filter)) {
            ActivityManager am = (ActivityManager) this.context.getSystemService(xa.anyValidIdentifierName(""));
            List processes = am.getRunningAppProcesses();
            Map runningPackages = new HashMap();
            
            for (int i = 0; i < processes.size(); i++) {
                ActivityManager.RunningAppProcessInfo proc = (ActivityManager.RunningAppProcessInfo)processes.get(i);
                String[] pkgs = proc.pkgList;
                if (pkgs != null) {
                    for (String pkg : pkgs) {
                        runningPackages.put(pkg, pkg);
                    }
                }
            }
            
            Set runningSet = runningPackages.keySet();
            for (Iterator it = runningSet.iterator(); it.hasNext();) {
                String pkg = (String) it.next();
                try {
                    PackageInfo pInfo = pm.getPackageInfo(pkg, 0);
                    if (!pInfo.applicationInfo.sourceDir.startsWith(qa.anyValidIdentifierName(""))) {
                        boolean inWhitelist = false;
                        for (int j = 0; j < whitelistApps.size(); j++) {
                            if (pInfo.packageName.equals(whitelistApps.get(j))) {
                                inWhitelist = true;
                                break;
                            }
                        }
                        if (!inWhitelist) {
                            unscannedPackages.add(pkg);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        
        return unscannedPackages;
    }

    /**
     * Does nothing unless a run is active. For the matching pendingTask it sets the Java pause
     * flag, which blocks the scoring loop, and also pauses the native scan.
     */
    @Override
    public void pauseScan() {
        if (!this.isRunning()) {
            return;
        }
        if ("".equals(this.pendingTask)) {
            this.setPaused(true);
            this.jni.pauseScan();
        } else if ("".equals(this.pendingTask)) {
            this.setPaused(true);
        }
    }

    public void setMode(int modeValue) {
        this.mode = modeValue;
    }

    @Override
    public void setListener(OnScanListener listener) {
        this.scanListener = listener;
    }

    @Override
    public void setFilter(String filterStr) {
        this.filter = filterStr;
    }

    @Override
    public void rescanAll(boolean full) {
        String queryResult = this.queryEngine(full, this.pathArgs);
        if (queryResult != null) {
            return;
        }
        this.setRunning(true);
        this.setPendingTask("");
        this.resumeScan();
        this.setPendingTask("");
        this.scanInstalledPackages();
        this.setPendingTask(null);
        this.setRunning(false);
    }

    /**
     * Creates the engine on each call and replaces any earlier one. It returns false for a missing
     * native library (UnsatisfiedLinkError) or an SDK error. When the scanner is disabled it
     * returns true without creating anything, so callers also test engine for null.
     */
    @Override
    public boolean initEngine() {
        if (!this.enabled) {
            return true;
        }
        
        final String engineFolder = this.context.getApplicationContext().getFilesDir().getPath() + xa.anyValidIdentifierName("");
        new File(engineFolder);

        // Create engine instance and initialize engine
        File cachePath = this.context.getApplicationContext().getCacheDir();
        String cacheFolder = cachePath.getAbsolutePath();
        
        try {
            this.engine = Util.createEngine(this.context, engineFolder, cacheFolder);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        } catch (BDOfflineAVException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True only when the native verdict equals one fixed string; there is no SDK fallback here,
     * and the result is logged with the package name.
     */
    @Override
    public boolean isPackageClean(String packageName) {
        String baseResult = this.jni.getVerdict(packageName);
        boolean clean = baseResult.equals(xa.anyValidIdentifierName(""));
        VLog.log(qa.anyValidIdentifierName(""), packageName + xa.anyValidIdentifierName("") + clean);
        
        return clean;
    }

    @Override
    public String getStatus(String packageName) {
        return this.getPackageVerdict(packageName);
    }

    /**
     * Brackets the native status query with listener callbacks: onProgress with 1 before, then
     * onStatusChanged with whether the reply differs from a fixed failure string, then onComplete
     * with an empty string.
     */
    public String queryEngine(boolean full, String[] args) {
        if (this.scanListener != null) {
            this.scanListener.onProgress("", 1);
        }
        
        String queryResult = this.jni.queryStatus(this.context, full, args);
        boolean success = !xa.anyValidIdentifierName("").equals(queryResult);
        if (this.scanListener != null) {
            this.scanListener.onStatusChanged(success);
            this.scanListener.onComplete("");
        }
        
        return queryResult;
    }

    /**
     * Reads package names from the local database. Any exception, including getColumnIndex
     * returning -1 for a missing column, stops the read and returns the names collected so far.
     * The finally block closes the cursor and then the database whether or not the query
     * succeeded.
     */
    public List loadWhitelist() {
        List whitelistApps = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try {
            String sql = qa.anyValidIdentifierName("");
            db = DatabaseManager.open(this.context);
            cursor = db.rawQuery(sql, null);
            
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(
                                        cursor.getColumnIndex(xa.anyValidIdentifierName("")));
                whitelistApps.add(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.close(cursor);
            DatabaseManager.close(db);
        }
        
        return whitelistApps;
    }

    /**
     * For the matching pendingTask it stops the native scan; for any other value it returns and
     * leaves the state alone. After a stop, running is cleared and setPaused(false) releases a
     * scoring loop blocked on the lock.
     */
    @Override
    public void pause() {
        if (!this.isRunning()) {
            return;
        }
        if ("".equals(this.pendingTask)) {
            this.jni.stopScan();
        } else if (!"".equals(this.pendingTask)) {
            return;
        }
        this.setRunning(false);
        this.setPaused(false);
    }

    /**
     * Scores one package and reports it; any failure, such as an unknown package, is printed and
     * no onScore is sent.
     */
    public void reportScore(String packageName) {
        try {
            float score = this.calculateScore(packageName);
            if (this.scanListener != null) {
                this.scanListener.onScore(packageName, score);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEnabled(boolean enabledFlag) {
        this.enabled = enabledFlag;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Runs the installed-package scoring pass on the calling thread and returns false afterwards.
     */
    @Override
    public boolean rescan(String filePath) {
        this.scanInstalledPackages();
        return false;
    }

    /** The package's path from the map, or from the package manager for a package installed after the map was made. */
    private String packagePath(String packageName) {
        String path = (String) this.packagePaths.get(packageName);
        if (path == null) {
            try {
                path = this.context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * The map is rebuilt only when it is null. Each listing failure is swallowed, which can leave
     * it empty, and packagePath still covers missing entries.
     */
    public void ensurePackageCache() {
        if (this.packagePaths == null) {
            this.packagePaths = new HashMap();
            VLog.log(qa.anyValidIdentifierName(""), xa.anyValidIdentifierName("") + this.packagePaths);
            VLog.log(qa.anyValidIdentifierName(""), xa.anyValidIdentifierName("") + this.context);
            PackageManager pm = this.context.getApplicationContext().getPackageManager();
            VLog.log(qa.anyValidIdentifierName(""), xa.anyValidIdentifierName("")+pm);
            
            try {
                List packages;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packages = pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0L));
                } else {
                    packages = pm.getInstalledApplications(0);
                }
                for (int i = 0; i < packages.size(); i++) {
                    ApplicationInfo appInfo = (ApplicationInfo) packages.get(i);
                    this.packagePaths.put(appInfo.packageName, appInfo.sourceDir);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns false at the first busy slot; slots that were never filled count as idle.
     */
    public boolean allThreadsIdle() {
        boolean allIdle = true;
        for (int i = 0; i < MAX_SCAN_THREADS; i++) {
            if (scanThreads[i] != null && scanThreads[i].getScanState() != 0) {
                allIdle = false;
                break;
            }
        }
        return allIdle;
    }

    /**
     * Acts only while a run is active and paused. For the matching pendingTask it clears the Java
     * pause flag, which wakes the scoring loop, and resumes the native scan with true.
     */
    @Override
    public void resumeIfReady() {
        if (!this.isRunning()) {
            return;
        }
        if (!this.isPaused()) {
            return;
        }
        if ("".equals(this.pendingTask)) {
            this.setPaused(false);
            this.jni.resumeScan(true);
        } else if ("".equals(this.pendingTask)) {
            this.setPaused(false);
        }
    }

    /**
     * Same listener bracketing as queryEngine, around the native getResult call. Success means the
     * reply differs from a fixed string, and the same value is returned.
     */
    public boolean hasResult() {
        if (this.scanListener != null) {
            this.scanListener.onProgress("", 1);
        }
        
        String queryResult = this.jni.getResult();
        boolean success = !qa.anyValidIdentifierName("").equals(queryResult);
        if (this.scanListener != null) {
            this.scanListener.onStatusChanged(success);
            this.scanListener.onComplete("");
        }
        
        return success;
    }

    /**
     * Scores each package from listUnscanned in order and reports onProgress with the total first
     * and onComplete at the end. The cancelled flag is checked before each package. A failure on
     * one package is printed and the loop moves to the next.
     */
    public void scanInstalledPackages() {
        List unscanned = this.listUnscanned();
        if (this.scanListener != null) {
            this.scanListener.onProgress("", unscanned.size());
        }
        
        for (int i = 0; i < unscanned.size() && !this.cancelled; i++) {
            // The pause check is made once per package, so a pause takes effect only between
            // packages, not in the middle of scoring one.
            synchronized (this.lock) {
                if (this.paused) {
                    try {
                        // wait releases the lock until setPaused(false) or pause calls notifyAll;
                        // an interrupt only prints a trace and the loop continues with the next
                        // package.
                        this.lock.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
            
            String packageName = (String) unscanned.get(i);
            try {
                float score = this.calculateScore(packageName);
                if (this.scanListener != null) {
                    this.scanListener.onScore(packageName, score);
                }
            } catch (Exception ie) {
                ie.printStackTrace();
            }
        }
        
        if (this.scanListener != null) {
            this.scanListener.onComplete("");
        }
    }
}
