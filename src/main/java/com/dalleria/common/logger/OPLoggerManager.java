/*
 * Keeps static switches for log writing and collection, plus one instance per module name in a
 * static map. getInstance(context, name) binds the application context and the module's log file,
 * oplog_<name>.log, in the app's files folder. setSendSvcInfo must supply a URL before
 * sendLogFileWhihServer; otherwise the upload is skipped and the callback gets false. The upload
 * outcome is also stored for isLogSendSucceed.
 */
package com.dalleria.common.logger;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Log switches of the SDK (android log on/off, log collection) and, per module, the upload of the
 * collected log file to the service after the user's consent.
 */
public class OPLoggerManager {
    public interface ILogSendCallback {
        void onResult(boolean sent);
    }

    private static boolean writableLog = false;
    /**
     * Only read here. No setter for it is declared in this class.
     */
    private static boolean collectLog = false;
    /**
     * Read and written under the class lock by both getInstance methods.
     */
    private static final Map<String, OPLoggerManager> instances = new HashMap<>();

    private Context context;
    private String moduleName;
    private String deviceId;
    private String sendUrl;
    private String svcKey;
    private String sendMode = "";
    private boolean sendLog = false;
    private boolean confirmDialog = true;
    /**
     * Stays false until an upload has finished successfully.
     */
    private boolean logSendSucceed = false;
    private File logFile;

    private OPLoggerManager(String moduleName) {
        this.moduleName = moduleName;
    }

    public static boolean GetIsWritableLog() {
        return writableLog;
    }

    /**
     * The tag does not change the answer; all tags share one switch.
     */
    public static boolean GetIsWritableLog(String tag) {
        return writableLog;
    }

    public static void SetIsWritableLog(boolean use) {
        writableLog = use;
    }

    public static boolean GetIsCollectLog() {
        return collectLog;
    }

    /**
     * A null context returns the instance without touching its context or file. Keeping the
     * application context avoids holding on to a passed activity.
     */
    public static synchronized OPLoggerManager getInstance(Context context, String name) {
        OPLoggerManager manager = getInstance(name);
        if (context != null) {
            manager.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // For name "fido" the file is oplog_fido.log in getFilesDir(). Each call with a
            // context binds the file again.
            manager.logFile = new File(manager.context.getFilesDir(), "oplog_" + name + ".log");
        }
        return manager;
    }

    public static synchronized OPLoggerManager getInstance(String name) {
        // Names match exactly, and null is also a usable HashMap key.
        OPLoggerManager manager = instances.get(name);
        if (manager == null) {
            manager = new OPLoggerManager(name);
            instances.put(name, manager);
        }
        return manager;
    }

    public void release() {
        // Removes the entry under the current moduleName. A later getInstance with that name
        // creates a fresh instance with default settings.
        instances.remove(moduleName);
    }

    public boolean getIsSendLog() {
        return sendLog;
    }

    public boolean getIsConfirmDialog() {
        return confirmDialog;
    }

    public void setModuleName(String moduleName) {
        // Changes the upload's module header and the key used by release, but not the log file
        // name.
        this.moduleName = moduleName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSendMode() {
        return sendMode;
    }

    public void setSendSvcInfo(String url, String svcKey) {
        this.sendUrl = url;
        this.svcKey = svcKey;
    }

    public boolean isLogSendSucceed() {
        return logSendSucceed;
    }

    public boolean getIsFileExist() {
        // False until getInstance has been called with a context, because that is what sets the
        // file.
        return logFile != null && logFile.exists();
    }

    public String getAgreeMsg() {
        return "Send the log file to the service?";
    }

    public String getPositiveString() {
        return "OK";
    }

    public String getNegativeString() {
        return "Cancel";
    }

    /** Uploads the collected log file (POST, raw bytes) to the service URL on a worker thread. */
    public void sendLogFileWhihServer(final ILogSendCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // Without a URL or a file no request is made, and ok stays false.
                if (sendUrl != null && getIsFileExist()) {
                    try {
                        HttpURLConnection con = (HttpURLConnection) new URL(sendUrl).openConnection();
                        con.setDoOutput(true);
                        con.setRequestMethod("POST");
                        // Missing values are sent as empty headers rather than left out.
                        con.setRequestProperty("svcKey", svcKey == null ? "" : svcKey);
                        con.setRequestProperty("deviceId", deviceId == null ? "" : deviceId);
                        con.setRequestProperty("module", moduleName == null ? "" : moduleName);
                        // The file is streamed 4 KB at a time, so memory use does not grow with
                        // its size.
                        try (OutputStream out = con.getOutputStream(); FileInputStream in = new FileInputStream(logFile)) {
                            byte[] buf = new byte[4096];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                        }
                        // Only HTTP 200 counts as sent.
                        ok = con.getResponseCode() == HttpURLConnection.HTTP_OK;
                        con.disconnect();
                    } catch (Exception e) {
                        // Connection, URL and I/O errors all report false.
                        ok = false;
                    }
                }
                // Set before the callback runs, so isLogSendSucceed matches the value passed to
                // it.
                logSendSucceed = ok;
                if (callback != null) {
                    // The callback runs on the worker thread, not the main thread.
                    callback.onResult(ok);
                }
            }
        }).start();
    }
}
