/*
 * Declares the contract for an updater that compares a local version with one fetched from a
 * server, downloads and verifies a new copy, and reports through OnUpdateListener. Methods that
 * may reach the network, such as the server version, availability, download, verification and
 * signature queries, declare NetworkNotAvailableException, so callers must handle the offline
 * case. Paths, the update URL, file name, timeout and flags for forced, automatic and verbose
 * updates are set through setters before an update runs.
 */
package com.solrelia.smartmedic;

import android.os.Handler;

public interface SmartMedicUpdater {
    /**
     * Interface constants are implicitly public static final and shared by every implementation
     * and caller.
     */
    public final static String UPDATE_CHECK_URL = "";
    public final static String UPDATE_FILE_NAME = "";
    public final static String HASH_ALGORITHM = "";
    public final static String INSTALL_PATH = "";
    public final static String PATH_SEPARATOR = "/";
    public final static String LOG_PREFIX = "";
    public final static String UPDATE_DOWNLOAD_URL = "";
    public final static String DEVICE_ID_KEY = "";
    public final static String PACKAGE_NAME = "";
    public final static String APP_KEY = "";

    public String getLocalVersion();

    public String getServerVersion() throws NetworkNotAvailableException;

    public String getAppVersion();

    public boolean isUpdateAvailable() throws NetworkNotAvailableException;

    public boolean isUpdateRunning() throws NetworkNotAvailableException;

    public void startUpdate();

    public boolean isAppUpToDate();

    public String getUpdateUrl() throws NetworkNotAvailableException;

    public void setUpdateUrl(String url);

    public void setSavePath(String path);

    public void setInstallPath(String path);

    public void downloadUpdate() throws NetworkNotAvailableException;

    public String getMobsServerVersionString();

    public String getSavePath();

    public void setUpdateFileName(String fileName);

    public String getMirrorUrl();

    public void setListener(OnUpdateListener listener);

    public OnUpdateListener getListener();

    public void setHandler(Handler handler);

    public void clearCache();

    public void setAutoUpdate(boolean autoUpdate);

    public boolean isLocalValid();

    public boolean isNetworkUpdateNeeded() throws NetworkNotAvailableException;

    public void verifyUpdate() throws NetworkNotAvailableException;

    public boolean isSignatureValid() throws NetworkNotAvailableException;

    public void setForceUpdate(boolean forceUpdate);

    public void setTimeout(int timeout);

    public boolean isMirrorEnabled();

    public void setVerbose(boolean verbose);

    /**
     * One callback per stage: an update found, with its manifest and URL; completion, with the
     * version and saved path; failure, with an error text; and progress, as text plus a numeric
     * level.
     */
    public interface OnUpdateListener {
        public void onUpdateAvailable(String manifest, String url);

        public void onUpdateCompleted(String version, String savePath);

        public void onUpdateFailed(String error);

        public void onProgress(String progress, int progressLevel);

    }

}
