/*
 * Static helpers shared by the engine code. createEngine makes the folders before constructing the
 * SDK object. readFileValue and readResourceValue both parse key=value text through one Properties
 * reader that always closes its stream. resetFiles empties the engine folder, and lastUpdateResult
 * is a mutable static that SmartMedicUpdaterImpl writes and getLastUpdateResult reads.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** File helpers of the engine, and the last update result. */
public final class Util {
    public static final String ENGINE_DIR = "smartmedic";
    /**
     * SmartMedicUpdaterImpl sets this to a version on success or when nothing is newer, and to ""
     * on failure.
     */
    public static String lastUpdateResult = "";

    public static BDOfflineAVSDK createEngine(Context context, String engineDir, String cacheDir) throws BDOfflineAVException {
        // The folders, including their parents, are created before the SDK object is built;
        // folders that already exist are left as they are.
        new File(engineDir).mkdirs();
        new File(cacheDir).mkdirs();
        return new BDOfflineAVSDK();
    }

    /** The result a scan reports when it found nothing. */
    public static String cleanResult() {
        return "";
    }

    public static String getLastUpdateResult() {
        return lastUpdateResult;
    }

    public static String getSourceDir(Context context) {
        // This returns nativeLibraryDir, the folder of the app's extracted native libraries.
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /** The value of {@code key} in a key=value file, "" when absent. */
    public static String readFileValue(Context context, String path, String key) {
        try {
            // readValue closes the stream opened here; a missing file reaches the catch and gives
            // "".
            return readValue(new FileInputStream(path), key);
        } catch (IOException e) {
            return "";
        }
    }

    /** The value of {@code key} in a key=value class-path resource, "" when absent. */
    public static String readResourceValue(Context context, String resource, String key) {
        InputStream in = Util.class.getResourceAsStream(resource);
        // getResourceAsStream resolves a name without a leading slash relative to this class's
        // package; a missing resource gives "".
        return in == null ? "" : readValue(in, key);
    }

    private static String readValue(InputStream in, String key) {
        Properties p = new Properties();
        try {
            // Properties.load reads the bytes as ISO-8859-1 key=value or key:value lines; the
            // stream is closed whether loading succeeds or fails.
            p.load(in);
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
        return p.getProperty(key, "");
    }

    public static void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // If the source cannot be opened, dst is never created; if dst cannot be opened, the
            // source is still closed in finally.
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            // The target is overwritten rather than appended to, and a failure midway leaves a
            // partial copy that is only printed.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void closeQuietly(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }

    /** Deletes the engine's data folder so that it is extracted again. */
    public static void resetFiles(Context context) {
        File[] files = new File(context.getFilesDir(), ENGINE_DIR).listFiles();
        // Only direct children are deleted, and File.delete fails on a non-empty subfolder, so
        // nested folders and the folder itself remain.
        if (files != null) for (File f : files) f.delete();
    }
}
