/*
 * Checks an update server and keeps the results in private SharedPreferences. The key local holds
 * the installed version, server the last version the server reported, and hash the hex digest of
 * the downloaded file. fetch reads a whole URL into memory and wraps any IOException as
 * NetworkNotAvailableException, and getServerVersion, isUpdateAvailable and downloadUpdate build
 * on it in that order. downloadUpdate reports through an optional OnUpdateListener and an optional
 * Handler, and publishes its outcome in Util.lastUpdateResult. Versions are compared as long
 * integers, so the server must answer with a plain number.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedicUpdater;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/** Engine/signature updater: asks the update server for its version and downloads the update file. */
public final class SmartMedicUpdaterImpl implements SmartMedicUpdater {
    /**
     * These are Handler message codes: MSG_START carries no object, MSG_PROGRESS the byte count,
     * MSG_DONE the version and MSG_FAILED the error text.
     */
    public static final int MSG_START = 0, MSG_PROGRESS = 1, MSG_DONE = 2, MSG_FAILED = 3;
    private final Context context;
    /**
     * The smartmedic_update preferences keep the version and hash across runs.
     */
    private final SharedPreferences prefs;
    private String updateUrl = UPDATE_CHECK_URL;
    private String savePath, installPath, fileName = UPDATE_FILE_NAME;
    private OnUpdateListener listener;
    private Handler handler;
    private boolean autoUpdate, forceUpdate, verbose, running;
    /**
     * The timeout is in milliseconds and applies to both connecting and reading; the default is 10
     * s.
     */
    private int timeout = 10000;

    public SmartMedicUpdaterImpl(Context context) {
        // The application context is kept so that the updater never holds on to an activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("smartmedic_update", Context.MODE_PRIVATE);
        this.savePath = this.context.getFilesDir().getPath();
        // Both paths start as the files folder; getSavePath falls back to installPath only when
        // savePath is set to null.
        this.installPath = savePath;
    }

    private byte[] fetch(String url) throws NetworkNotAvailableException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            // getInputStream throws IOException for HTTP error statuses, which is then reported as
            // a network failure.
            InputStream in = c.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // The loop reads to the end of the stream, so the whole body is buffered in
                // memory.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            } finally {
                // The stream and the connection are released whether reading succeeded or not.
                in.close();
                c.disconnect();
            }
        } catch (IOException e) {
            // The URL becomes the exception's message and the IOException its cause.
            throw new NetworkNotAvailableException(url, e);
        }
    }

    private void send(int what, Object obj) {
        // Messages are dropped when no Handler is set.
        if (handler != null) handler.obtainMessage(what, obj).sendToTarget();
    }

    @Override
    public String getLocalVersion() {
        // The value is "0" before any successful download, so any positive server version counts
        // as newer.
        return prefs.getString("local", "0");
    }

    @Override
    public String getServerVersion() throws NetworkNotAvailableException {
        // The body is decoded with the platform default charset and trimmed, so a trailing newline
        // is dropped. The value is cached under server before it is returned.
        String v = new String(fetch(getUpdateUrl())).trim();
        prefs.edit().putString("server", v).apply();
        return v;
    }

    @Override
    public String getMobsServerVersionString() {
        // This reads only the cached value, which is current only after getServerVersion has run.
        return prefs.getString("server", "0");
    }

    @Override
    public String getAppVersion() {
        try {
            // Any lookup failure gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean isUpdateAvailable() throws NetworkNotAvailableException {
        String server = getServerVersion();
        // The server is queried even when forceUpdate is set, so a network failure still throws.
        // For example, server 15 and local 12 give true. A non-numeric answer throws
        // NumberFormatException.
        return forceUpdate || Long.parseLong(server) > Long.parseLong(getLocalVersion());
    }

    @Override
    public boolean isUpdateRunning() {
        return running;
    }

    @Override
    public void startUpdate() {
        try {
            // A network failure is only printed here; downloadUpdate has already told the listener
            // and the Handler.
            downloadUpdate();
        } catch (NetworkNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /** Downloads the update file when the server has a newer version and records the new local version. */
    @Override
    public void downloadUpdate() throws NetworkNotAvailableException {
        // The flag is set before any network call and cleared in finally, so isUpdateRunning is
        // true for the whole attempt.
        running = true;
        send(MSG_START, null);
        try {
            if (!isUpdateAvailable()) {
                // When no newer version exists, the local version is published and the method
                // returns. The listener hears nothing, and the Handler has only had MSG_START.
                Util.lastUpdateResult = getLocalVersion();
                return;
            }
            // isUpdateAvailable has just cached this value, so it is the same version that was
            // compared.
            String version = getMobsServerVersionString();
            // The download URL is the constant with the version appended.
            byte[] data = fetch(UPDATE_DOWNLOAD_URL + version);
            // The progress message is sent once, carrying the full size after the whole file is in
            // memory.
            send(MSG_PROGRESS, data.length);
            // The file is named fileName followed by the version; isLocalValid and clearCache find
            // downloads by this naming.
            File out = new File(getSavePath(), fileName + version);
            FileOutputStream os = new FileOutputStream(out);
            try {
                os.write(data);
            } finally {
                os.close();
            }
            // The version and hash are saved only after the file is fully written, so a failed
            // write leaves the previous local version recorded.
            prefs.edit().putString("local", version).putString("hash", digest(data)).apply();
            Util.lastUpdateResult = version;
            if (listener != null) listener.onUpdateCompleted(version, out.getPath());
            send(MSG_DONE, version);
        } catch (NetworkNotAvailableException | IOException | RuntimeException e) {
            Util.lastUpdateResult = "";
            if (listener != null) listener.onUpdateFailed(String.valueOf(e));
            send(MSG_FAILED, String.valueOf(e));
            if (e instanceof NetworkNotAvailableException) throw (NetworkNotAvailableException) e;
        } finally {
            running = false;
        }
    }

    private static String digest(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, e.g. 0x0a gives 0a, so an n-byte digest
            // gives 2n characters.
            for (byte b : MessageDigest.getInstance(HASH_ALGORITHM).digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm name, gives an empty string.
            return "";
        }
    }

    @Override
    public boolean isAppUpToDate() {
        // The result depends only on forceUpdate; no versions are compared.
        return !forceUpdate;
    }

    @Override
    public String getUpdateUrl() {
        return updateUrl;
    }

    @Override
    public void setUpdateUrl(String url) {
        updateUrl = url;
    }

    @Override
    public void setSavePath(String path) {
        savePath = path;
    }

    @Override
    public void setInstallPath(String path) {
        installPath = path;
    }

    @Override
    public String getSavePath() {
        // savePath is returned unless it was set to null.
        return savePath != null ? savePath : installPath;
    }

    @Override
    public void setUpdateFileName(String name) {
        fileName = name;
    }

    @Override
    public String getMirrorUrl() {
        return UPDATE_DOWNLOAD_URL;
    }

    @Override
    public void setListener(OnUpdateListener l) {
        listener = l;
    }

    @Override
    public OnUpdateListener getListener() {
        return listener;
    }

    @Override
    public void setHandler(Handler h) {
        handler = h;
    }

    @Override
    public void clearCache() {
        File[] files = new File(getSavePath()).listFiles();
        // This deletes every regular file whose name starts with fileName, which covers all
        // downloaded versions, and forgets the hash. The local version stays recorded, so
        // isLocalValid then passes for any numeric version.
        if (files != null) for (File f : files) if (f.isFile() && f.getName().startsWith(fileName)) f.delete();
        prefs.edit().remove("hash").apply();
    }

    @Override
    public void setAutoUpdate(boolean b) {
        autoUpdate = b;
    }

    /** The installed version is a number and its downloaded file (if any) still has the recorded hash. */
    @Override
    public boolean isLocalValid() {
        String v = getLocalVersion();
        // The version must be all digits: 15 passes, 1.5 fails, and the default 0 passes.
        if (!v.matches("\\d+")) return false;
        File f = new File(getSavePath(), fileName + v);
        // A missing download counts as valid, as before the first download or after clearCache.
        if (!f.isFile()) return true;
        try {
            java.io.FileInputStream in = new java.io.FileInputStream(f);
            // The whole file is read into memory; the length is cast to int.
            byte[] data = new byte[(int) f.length()];
            try {
                int off = 0;
                // read may return fewer bytes than requested, so the loop continues until the
                // buffer is full or the stream ends.
                for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) off += n;
            } finally {
                in.close();
            }
            return digest(data).equals(prefs.getString("hash", ""));
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isNetworkUpdateNeeded() throws NetworkNotAvailableException {
        return isUpdateAvailable();
    }

    @Override
    public void verifyUpdate() throws NetworkNotAvailableException {
        // Downloads are cleared when the server has a newer version; a network failure propagates
        // and nothing is cleared.
        if (!isSignatureValid()) clearCache();
    }

    /** The signatures are current: the server reports no newer version. */
    @Override
    public boolean isSignatureValid() throws NetworkNotAvailableException {
        // Each call queries the server again.
        return !isUpdateAvailable();
    }

    @Override
    public void setForceUpdate(boolean b) {
        forceUpdate = b;
    }

    @Override
    public void setTimeout(int t) {
        timeout = t;
    }

    @Override
    public boolean isMirrorEnabled() {
        // The result is true whenever the download URL constant is non-empty.
        return !getMirrorUrl().isEmpty();
    }

    @Override
    public void setVerbose(boolean b) {
        verbose = b;
    }
}
