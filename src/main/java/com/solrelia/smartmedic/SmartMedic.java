/*
 * Keeps a set of native-library and data files in the app's private files directory in step with
 * copies in the APK's source directory, in bundled Java resources or in a packaged archive, and
 * loads the native library through SmartMedicJni. init, or verifyAndLoad in preload builds, checks
 * whether the files exist and are current, installs them through installFiles, then loads and
 * verifies them, falling back to extractFile plus copyFiles to rebuild from the archive. The
 * static flags loaded, integrityVerified, strictMode and checkIntegrity are shared by every caller
 * in the process. init, verifyAndLoad, checkIntegrity, verifyIfNeeded and verifyWithRetry
 * serialize on the one static reentrantLock. Versions are compared by stripping pattern matches
 * and parsing integers, and a parse failure usually counts as needing an update.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.dalleria.mvaccine.crypto.ca;
import com.dalleria.mvaccine.crypto.ia;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every member is static, so all callers in the process share the same flags, paths and lock.
 */
public final class SmartMedic {
    /**
     * Prefix joined directly to a file name to locate a bundled resource in extractFile, both for
     * the copy and for reading the resource's version values.
     */
    public static String resourceDir = "";
    public static boolean isPreload;
    /**
     * Prefix joined to a library name by copyResource to find the resource it copies.
     */
    public static String resourceRoot = "";
    /**
     * Result of the last integrity decision, set by loadStatus and isUpToDate. While it is true,
     * init skips isUpToDate and the install step that can follow it.
     */
    public static boolean integrityVerified;
    /**
     * Set true only when init or verifyAndLoad finish without exception, and reset to false when
     * they fail. init returns at once while it is true.
     */
    public static boolean loaded;
    public static boolean flag;
    /**
     * Chooses reloadLibrary (true) or copyLibraryFiles (false) in installFiles, and is passed to
     * every CheckIntegrity.verifyLibrary call.
     */
    public static boolean strictMode = true;
    /**
     * When false, the verifyLibrary steps in verifyAndLoad, loadStatus and isUpToDate are skipped
     * and their result is taken as passed.
     */
    public static boolean checkIntegrity = true;
    /**
     * Appended with no separator to the files directory path in extractFile and copyResource, so
     * changing it moves where those files are read and written.
     */
    public static String subDir = "";
    /**
     * Guards the install, verify and load sequences. Because it is reentrant, a thread that
     * already holds it can call another locking method here without blocking itself.
     */
    public static ReentrantLock reentrantLock = new ReentrantLock();
    public static String pathSdcard = "";

    /**
     * Unzips the archive in the files directory into a temporary sub-directory, copies two
     * extracted entries back into the files directory, then removes the temporary directory and
     * the archive. Errors from opening or unzipping are printed and swallowed, and the archive is
     * deleted either way, so a retry needs extractFile to supply it again.
     */
    public static void unpackAndClean(Context context) {
        try {
            String filesPath = context.getFilesDir().getAbsolutePath() + "";
            File file = new File(filesPath + ia.anyValidIdentifierName(""));
            VLog.log("", ca.anyValidIdentifierName("") + filesPath + ia.anyValidIdentifierName(""));
            VLog.log("", ca.anyValidIdentifierName("") + file.exists());
            String separator = File.separator;
            // The temporary directory sits directly under the files directory, which already
            // exists, so a single mkdir is enough.
            String tempDirPath = context.getFilesDir().getAbsolutePath() + separator + ia.anyValidIdentifierName("");
            File tempDir = new File(tempDirPath);
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            new CompressionUtil();
            FileInputStream fileInputStream = null;
            try {
                // Opening the archive first makes a missing file fail at once with
                // FileNotFoundException, which skips the unzip and both copies.
                fileInputStream = new FileInputStream(file);
                CompressionUtil.unzip(file.getAbsolutePath(), tempDir.getAbsolutePath());
                copyFile(tempDirPath + separator + ca.anyValidIdentifierName(""),
                        context.getFilesDir().getAbsolutePath() + separator + ia.anyValidIdentifierName(""));
                copyFile(tempDirPath + separator + ca.anyValidIdentifierName(""),
                        context.getFilesDir().getAbsolutePath() + separator + ia.anyValidIdentifierName(""));
                // File.delete cannot remove a non-empty directory, so the extracted children are
                // deleted first.
                File[] listFiles = tempDir.listFiles();
                for (File delete : listFiles) {
                    delete.delete();
                }
                tempDir.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(fileInputStream);
            }
            // This runs after the inner try, so the archive is removed even when unzipping or
            // copying failed.
            file.delete();
            VLog.log("", ca.anyValidIdentifierName("")
                    + new File(filesPath + ia.anyValidIdentifierName("")).exists());
            VLog.log("", ca.anyValidIdentifierName("")
                    + new File(filesPath + ia.anyValidIdentifierName("")).exists());
        } catch (Throwable th) {
            // Rethrows any other throwable, checked or not, without a throws clause on this
            // method.
            throw sneakyThrow(th);
        }
    }

    /**
     * Restores the local files, then loads the versioned native library if it exists. When the
     * platform extracts native libraries at install time, syncFiles copies from the source
     * directory and receives force. Otherwise checkAndRestoreFiles rebuilds missing files from the
     * archive and ignores force.
     */
    public static void reloadLibrary(Context context, boolean force) {
        if (isExtractNativeLibs(context)) {
            syncFiles(context, force);
        } else {
            checkAndRestoreFiles(context);
        }
        // The local version is embedded in the file name, so each version resolves to its own
        // file. After a version change this path may not exist yet, and then nothing is loaded.
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + ia.anyValidIdentifierName("")
                + createUpdater(context).getLocalVersion() + ca.anyValidIdentifierName(""));
        if (file.exists()) {
            SmartMedicJni.loadLibrary(file.getAbsolutePath());
        }
    }

    /**
     * Reports whether the local files are older than the updater's versions. It returns false only
     * when both version files exist, all four values parse, and neither value read from file
     * exceeds its matching updater version. It first calls extractFile, which refreshes one named
     * file from its resource when that file is missing or outdated.
     */
    public static boolean needsUpdate(Context context) {
        extractFile(context, ia.anyValidIdentifierName(""));
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        // If a version file is missing, control falls through to the final return true, so missing
        // version data always counts as needing an update.
        if (new File(filesPath + ca.anyValidIdentifierName("")).exists()) {
            VLog.log("", ia.anyValidIdentifierName(""));
            if (new File(filesPath + ca.anyValidIdentifierName("")).exists()) {
                String localVersion = createUpdater(context).getLocalVersion()
                        .replaceAll(ia.anyValidIdentifierName(""), "");
                String serverVersion = createUpdater(context).getMobsServerVersionString()
                        .replaceAll(ca.anyValidIdentifierName(""), "");
                try {
                    String fileLocalVersion = Util.readFileValue(context,
                            filesPath + ia.anyValidIdentifierName(""), ca.anyValidIdentifierName(""));
                    String fileServerVersion = Util.readFileValue(context,
                            filesPath + ia.anyValidIdentifierName(""), ca.anyValidIdentifierName(""));
                    String fileLocalDigits = fileLocalVersion.replaceAll(ia.anyValidIdentifierName(""), "");
                    String fileServerDigits = fileServerVersion.replaceAll(ca.anyValidIdentifierName(""), "");
                    VLog.log("", ia.anyValidIdentifierName("") + fileLocalDigits + ca.anyValidIdentifierName("") + localVersion);
                    VLog.log("", ia.anyValidIdentifierName("") + fileServerDigits + ca.anyValidIdentifierName("") + serverVersion);
                    // Example: a file value of 120 against an updater value of 110 returns true at
                    // once. With 110 against 110, the second pair decides the result on its own.
                    if (Integer.parseInt(fileLocalDigits) > Integer.parseInt(localVersion)) {
                        return true;
                    }
                    return Integer.parseInt(fileServerDigits) > Integer.parseInt(serverVersion);
                } catch (RuntimeException runtimeException) {
                    // NumberFormatException from parseInt is a RuntimeException, so an unparsable
                    // version also counts as needing an update.
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Preload entry point. Under the lock it refreshes files when needsUpdate says so, verifies
     * and loads the versioned library, and repairs once by re-extracting and unpacking if
     * verification or loading failed. It then loads a second library whose name depends on the
     * ABI. Any exception clears loaded, is printed and is rethrown.
     */
    public static void verifyAndLoad(Context context) throws Exception {
        reentrantLock.lock();
        try {
            if (Constants.debug) {
                Log.d("", ia.anyValidIdentifierName("") + strictMode);
            }
            if (needsUpdate(context)) {
                if (Constants.debug) {
                    Log.d("", ca.anyValidIdentifierName(""));
                }
                // extractFile runs before copyFiles, which unzips an archive from the files
                // directory and copies the extracted library onto its versioned name.
                extractFile(context, ia.anyValidIdentifierName(""));
                copyFiles(context);
            }
            boolean verified;
            if (checkIntegrity) {
                if (Constants.debug) {
                    Log.d("", ca.anyValidIdentifierName(""));
                }
                verified = CheckIntegrity.verifyLibrary(context, createUpdater(context).getLocalVersion(), strictMode);
                if (Constants.debug) {
                    Log.d("", ia.anyValidIdentifierName(""));
                }
            } else {
                verified = true;
            }
            // The path is rebuilt from the updater's current local version, so it follows whatever
            // version the update step left behind.
            File file = new File(String.valueOf(context.getFilesDir().getAbsolutePath()) + File.separator
                    + ca.anyValidIdentifierName("") + createUpdater(context).getLocalVersion()
                    + ia.anyValidIdentifierName(""));
            if (file.exists()) {
                SmartMedicJni.loadLibrary(file.getAbsolutePath());
            }
            // SmartMedicJni.loaded is read after the load attempt, so a library loaded earlier in
            // the process also passes this check.
            if (!verified || !SmartMedicJni.loaded) {
                if (Constants.debug) {
                    Log.d("", ca.anyValidIdentifierName(""));
                }
                extractFile(context, ia.anyValidIdentifierName(""));
                copyFiles(context);
                // With checkIntegrity on, the repaired files are verified again. With it off,
                // verified is already true, so this throws nothing and the load state is not
                // checked again.
                if (checkIntegrity
                        ? !CheckIntegrity.verifyLibrary(context, createUpdater(context).getLocalVersion(), strictMode)
                        : !verified) {
                    throw new Exception(ca.anyValidIdentifierName(""));
                }
            }
            if (Constants.debug) {
                Log.d("", ia.anyValidIdentifierName(""));
            }
            // loaded is set before the second library loads; if that load throws, the catch resets
            // it to false.
            loaded = true;
            // The infix depends on whether Build.CPU_ABI contains a fixed marker; otherwise it is
            // empty.
            String abi = Build.CPU_ABI.contains(ca.anyValidIdentifierName("")) ? ia.anyValidIdentifierName("") : "";
            SmartMedicJni.loadLibrary(ca.anyValidIdentifierName("") + abi + ia.anyValidIdentifierName(""));
        } catch (Exception e) {
            loaded = false;
            e.printStackTrace();
            throw e;
        } finally {
            // Unlocking only when the lock is held keeps this finally block from throwing
            // IllegalMonitorStateException over the real exception.
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
    }

    /**
     * Returns true when the platform extracts native libraries and a marker file exists in the
     * source directory. Otherwise it falls back to whether the lower-cased primary ABI contains a
     * fixed marker. copyFiles uses the result to pick which extracted library becomes the
     * versioned one.
     */
    public static boolean hasSpecialAbi(Context context) {
        if (isExtractNativeLibs(context)) {
            File file = new File(Util.getSourceDir(context) + ia.anyValidIdentifierName(""));
            if (file.exists()) {
                return file.exists();
            }
        }
        return Build.CPU_ABI.toLowerCase().contains(ca.anyValidIdentifierName(""));
    }

    /**
     * Loads the versioned library, installing and verifying as needed, and reports the outcome as
     * a code instead of throwing. 0 means loaded and verified; 1 and 2 are failure codes, each
     * chosen by a flag in its catch. Every return also stores the verification result in
     * integrityVerified.
     */
    public static int loadStatus(Context context) throws Exception {
        Boolean verified = Boolean.TRUE;
        if (Constants.debug) {
            Log.d("", ia.anyValidIdentifierName(""));
        }
        // A library already loaded in this process counts as success without touching the disk.
        if (SmartMedicJni.loaded) {
            integrityVerified = verified;
            return 0;
        }
        boolean libraryLoaded;
        try {
            libraryLoaded = loadLocalLibrary(context);
        } catch (Exception e) {
            // verified is still TRUE at this point, so a throw from the first load always returns
            // 1.
            integrityVerified = verified;
            return verified ? 1 : 2;
        }
        boolean loadedNow = libraryLoaded;
        boolean reloaded;
        try {
            if (!libraryLoaded) {
                // verified is still TRUE here, so installation runs with force and replaces
                // existing copies.
                installFiles(context, verified);
                if (checkIntegrity) {
                    verified = CheckIntegrity.verifyLibrary(context, createUpdater(context).getLocalVersion(),
                            strictMode);
                }
                // A failed verification skips this load, leaving loadedNow false and sending
                // control to the archive fallback.
                if (verified) {
                    loadedNow = loadLocalLibrary(context);
                }
            }
            if (verified && loadedNow) {
                integrityVerified = verified;
                return 0;
            }
            VLog.log("", ca.anyValidIdentifierName(""));
            VLog.log("", ia.anyValidIdentifierName(""));
            // Fallback: extract the archive again, unpack it with copyFiles, verify again and load
            // once more.
            extractFile(context, ca.anyValidIdentifierName(""));
            copyFiles(context);
            if (checkIntegrity) {
                verified = CheckIntegrity.verifyLibrary(context, createUpdater(context).getLocalVersion(),
                        strictMode);
            }
            reloaded = loadLocalLibrary(context);
        } catch (Exception e) {
            integrityVerified = verified;
            // loadedNow only becomes true together with a true verified, and that pair returns 0
            // above. An exception caught here therefore finds loadedNow false and yields 2.
            return loadedNow ? 1 : 2;
        }
        try {
            // Here reloaded records the final load, so an unverified result returns 1 if that load
            // succeeded and 2 if it did not.
            if (!verified) {
                throw new Exception(ia.anyValidIdentifierName(""));
            }
        } catch (Exception e) {
            integrityVerified = verified;
            return reloaded ? 1 : 2;
        }
        integrityVerified = verified;
        return 0;
    }

    /**
     * Each call builds a new scanner bound to the given context; nothing is cached.
     */
    public static SmartMedicScanner createScanner(Context context) {
        return new SmartMedicScannerImpl(context);
    }

    /**
     * Also uncached. The methods here call it repeatedly, so each getLocalVersion call goes to a
     * fresh updater instance.
     */
    public static SmartMedicUpdater createUpdater(Context context) {
        return new SmartMedicUpdaterImpl(context);
    }

    /**
     * Reports whether the local install is complete and current. The files directory, seven fixed
     * names and the versioned library must all exist, and a version read from the source directory
     * must not exceed the local version. As a side effect it sets integrityVerified: to
     * verifyLibrary's result (or true when checkIntegrity is off) when up to date, and to false
     * otherwise.
     */
    public static Boolean isUpToDate(Context context) throws Exception {
        Boolean upToDate = Boolean.TRUE;
        String abi = Build.CPU_ABI.contains(ca.anyValidIdentifierName("")) ? ia.anyValidIdentifierName("") : "";
        String[] fileNames = {ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName("") + abi + ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName("")};
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        File file = new File(context.getFilesDir().getAbsolutePath());
        if (!file.exists()) {
            upToDate = Boolean.FALSE;
        }
        if (upToDate) {
            // Seven is the length of the fixed name list; the first missing file ends the scan.
            for (int i = 0; i < 7; i++) {
                if (!new File(filesPath + fileNames[i]).exists()) {
                    upToDate = Boolean.FALSE;
                    break;
                }
            }
            // Concatenating the File object uses its path string, so this is the files directory
            // path followed directly by the prefix, version and suffix.
            if (upToDate && !new File(file + ca.anyValidIdentifierName("")
                    + createUpdater(context).getLocalVersion() + ia.anyValidIdentifierName("")).exists()) {
                upToDate = Boolean.FALSE;
            }
            // Consulted only when the source directory holds the version file. Parse failures are
            // not caught here and propagate to the caller. Example: a source value of 131 against
            // a local 130 marks the install as stale.
            if (upToDate && new File(Util.getSourceDir(context) + ca.anyValidIdentifierName("")).exists()) {
                String localVersion = createUpdater(context).getLocalVersion();
                String sourceVersion = Util.readFileValue(context,
                        Util.getSourceDir(context) + ia.anyValidIdentifierName(""), ca.anyValidIdentifierName(""));
                String localDigits = localVersion.replaceAll(ia.anyValidIdentifierName(""), "");
                if (Integer.parseInt(sourceVersion.replaceAll(ca.anyValidIdentifierName(""), ""))
                        > Integer.parseInt(localDigits)) {
                    upToDate = Boolean.FALSE;
                }
            }
        }
        if (upToDate) {
            if (checkIntegrity) {
                integrityVerified = CheckIntegrity.verifyLibrary(context, createUpdater(context).getLocalVersion(),
                        strictMode);
                // Returns true whatever the verification result; callers read integrityVerified
                // for that.
                return upToDate;
            }
            integrityVerified = true;
            return upToDate;
        }
        integrityVerified = false;
        return upToDate;
    }

    /**
     * Unzips the archive in the files directory into that same directory, deletes the archive, and
     * copies the ABI-specific extracted library onto the versioned library name, replacing any
     * existing copy. When hasSpecialAbi holds and the primary ABI lacks a second marker, it also
     * replaces one more file with its extracted variant. Throwables escape through sneakyThrow.
     */
    public static void copyFiles(Context context) {
        try {
            VLog.log("", ia.anyValidIdentifierName(""));
            String filesPath = context.getFilesDir().getAbsolutePath() + "";
            String abi;
            if (Build.CPU_ABI.contains(ca.anyValidIdentifierName(""))) {
                abi = ia.anyValidIdentifierName("");
            } else {
                abi = "";
            }
            // hasSpecialAbi overrides the marker-based choice, so those devices always get their
            // own infix.
            if (hasSpecialAbi(context)) {
                abi = ca.anyValidIdentifierName("");
            }
            File archive = new File(filesPath + ia.anyValidIdentifierName(""));
            if (Constants.debug) {
                Log.d("", ca.anyValidIdentifierName("") + filesPath + ia.anyValidIdentifierName(""));
            }
            if (Constants.debug) {
                Log.d("", ca.anyValidIdentifierName("") + archive.exists());
            }
            VLog.log("", ia.anyValidIdentifierName("") + archive.exists());
            File filesDir = new File(context.getFilesDir().getAbsolutePath());
            new CompressionUtil();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(archive);
                // A missing archive is caught and printed, leaving existing files in place; other
                // throwables reach the outer catch and are rethrown.
                CompressionUtil.unzip(archive.getAbsolutePath(), filesDir.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(fileInputStream);
            }
            // This runs even after a missing-archive error, where File.delete simply returns
            // false.
            archive.delete();
            createUpdater(context).getLocalVersion();
            File extractedLibrary = new File(filesPath + ca.anyValidIdentifierName("") + abi + ia.anyValidIdentifierName(""));
            File libraryFile = new File(filesPath + ca.anyValidIdentifierName("") + createUpdater(context).getLocalVersion()
                    + ia.anyValidIdentifierName(""));
            // The existing versioned file is deleted first so the copy replaces it instead of
            // keeping a stale library.
            if (libraryFile.exists()) {
                libraryFile.delete();
            }
            // If the deletion failed, the file still exists and the copy is skipped.
            if (!libraryFile.exists() && extractedLibrary.exists()) {
                FileInputStream fileInputStream2 = null;
                FileOutputStream fileOutputStream = null;
                try {
                    fileInputStream2 = new FileInputStream(extractedLibrary);
                    fileOutputStream = new FileOutputStream(libraryFile, false);
                } catch (IOException e) {
                }
                try {
                    // pipe closes both streams itself; the quiet closes in finally cover a failure
                    // part-way through.
                    pipe(fileInputStream2, fileOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    CompressionUtil.closeQuietly(fileInputStream2);
                    CompressionUtil.closeQuietly(fileOutputStream);
                }
                if (Constants.debug) {
                    Log.d("", ca.anyValidIdentifierName("") + filesPath + ia.anyValidIdentifierName("") + abi
                            + ca.anyValidIdentifierName("") + extractedLibrary.exists());
                }
            }
            File file5 = new File(filesPath + ia.anyValidIdentifierName("") + abi + ca.anyValidIdentifierName(""));
            // This second replacement applies only when the primary ABI lacks this other marker
            // and hasSpecialAbi holds.
            if (!Build.CPU_ABI.contains(ia.anyValidIdentifierName("")) && hasSpecialAbi(context)) {
                File file6 = new File(filesPath + ca.anyValidIdentifierName(""));
                if (Constants.debug) {
                    Log.d("", ia.anyValidIdentifierName("") + filesPath + ca.anyValidIdentifierName("") + file6.exists());
                }
                if (file6.exists()) {
                    file6.delete();
                }
                if (Constants.debug) {
                    Log.d("", ia.anyValidIdentifierName("") + filesPath + ca.anyValidIdentifierName("") + file6.exists());
                }
                if (Constants.debug) {
                    Log.d("", ia.anyValidIdentifierName("") + filesPath + ca.anyValidIdentifierName("") + file5.exists());
                }
                if (!file6.exists() && file5.exists()) {
                    FileInputStream fileInputStream3 = null;
                    FileOutputStream fileOutputStream2 = null;
                    try {
                        fileInputStream3 = new FileInputStream(file5);
                        fileOutputStream2 = new FileOutputStream(file6, false);
                    } catch (IOException e) {
                    }
                    try {
                        pipe(fileInputStream3, fileOutputStream2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        CompressionUtil.closeQuietly(fileInputStream3);
                        CompressionUtil.closeQuietly(fileOutputStream2);
                    }
                    if (Constants.debug) {
                        Log.d("", ia.anyValidIdentifierName("") + filesPath + ca.anyValidIdentifierName("")
                                + createUpdater(context).getLocalVersion() + ia.anyValidIdentifierName("")
                                + file6.exists());
                    }
                }
                VLog.log("", ca.anyValidIdentifierName(""));
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * In strict mode, files are restored through reloadLibrary, which also loads the versioned
     * library if it exists. Otherwise copyLibraryFiles copies from the source directory and loads
     * the library if none is loaded yet. force is unboxed, so a null value throws
     * NullPointerException.
     */
    public static void installFiles(Context context, Boolean force) throws Exception {
        boolean strict = SmartMedic.strictMode;
        boolean forceValue = force;
        if (strict) {
            reloadLibrary(context, forceValue);
            return;
        }
        copyLibraryFiles(context, forceValue);
    }

    /**
     * Copies the bundled resource named by resourceRoot plus libraryName to a versioned file in
     * the files directory, but only when that file is absent, then loads it through SmartMedicJni.
     * An existing file is reused without any version or content comparison.
     */
    public static void copyResource(Context context, String libraryName) throws Exception {
        try {
            String dirPath = context.getFilesDir().getAbsolutePath() + subDir;
            String filePath = dirPath + libraryName + ia.anyValidIdentifierName("")
                    + createUpdater(context).getLocalVersion() + ca.anyValidIdentifierName("");
            File file = new File(filePath);
            if (!file.exists()) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = SmartMedicScannerImpl.class.getResourceAsStream(resourceRoot + libraryName);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    while (true) {
                        // The loop stops at end of stream (-1), and a zero-length read stops it
                        // too.
                        int read = inputStream.read(buffer, 0, 4096);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                } catch (Exception e) {
                    // Failures are printed to standard output and rethrown once the finally block
                    // has closed both streams.
                    e.printStackTrace(System.out);
                    throw e;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            if (Constants.debug) {
                System.out.println(ia.anyValidIdentifierName("") + file.exists());
            }
            // The load runs whether the file was just copied or was already present.
            SmartMedicJni.loadLibrary(file.getAbsolutePath());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Copies seven fixed files and the ABI-specific library from the app's source directory into
     * the files directory, the library landing under its versioned name. force deletes each target
     * first. It is also switched on here when the source version is newer than the local one or
     * the local version is null. When a file or the library is missing on both sides, the archive
     * is extracted and unpacked as a fallback.
     */
    public static void syncFiles(Context context, boolean force) {
        VLog.log("", ca.anyValidIdentifierName(""));
        String abi;
        if (Build.CPU_ABI.contains(ia.anyValidIdentifierName(""))) {
            abi = ca.anyValidIdentifierName("");
        } else {
            abi = "";
        }
        // The two arrays are index-aligned: entry i from the source directory is copied to entry i
        // in the files directory.
        String[] sourceNames = {ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName("") + abi + ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName("")};
        String[] targetNames = {ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName("") + abi + ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName("")};
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        File file2 = new File(filesPath + targetNames[0]);
        File file3 = new File(Util.getSourceDir(context) + ia.anyValidIdentifierName(""));
        // The version comparison runs only when the first target and the source version file both
        // exist; a fresh install keeps the caller's force.
        boolean exists = file2.exists();
        // the last library file is always required, the others only if missing at the source too
        boolean needsExtract = true;
        if (exists && file3.exists()) {
            VLog.log("", ca.anyValidIdentifierName(""));
            String localVersion = createUpdater(context).getLocalVersion();
            if (localVersion != null) {
                String localDigits = localVersion.replaceAll(ia.anyValidIdentifierName(""), "");
                try {
                    String sourceDigits = Util.readFileValue(context,
                            Util.getSourceDir(context) + ca.anyValidIdentifierName(""), ia.anyValidIdentifierName(""))
                            .replaceAll(ca.anyValidIdentifierName(""), "");
                    VLog.log("", ia.anyValidIdentifierName("") + sourceDigits + ca.anyValidIdentifierName("")
                            + localDigits);
                    // Example: source 205 against local 204 sets force, so every target is deleted
                    // and copied again. 204 against 204 keeps the existing files.
                    if (Integer.parseInt(sourceDigits) <= Integer.parseInt(localDigits)) {
                        VLog.log("", ca.anyValidIdentifierName(""));
                    } else {
                        VLog.log("", ia.anyValidIdentifierName(""));
                        force = true;
                    }
                } catch (RuntimeException runtimeException) {
                    // An unparsable version restores missing files from the archive through
                    // checkAndRestoreFiles. The copy loop below still runs with force unchanged.
                    checkAndRestoreFiles(context);
                }
            } else {
                force = true;
            }
        }
        File file5 = new File(context.getFilesDir().getAbsolutePath());
        if (!file5.exists()) {
            // mkdirs creates the files directory if it is absent, so the copies below have a
            // destination.
            file5.mkdirs();
        }
        boolean sourceMissing = false;
        for (int i = 0; i < 7; i++) {
            File sourceFile = new File(Util.getSourceDir(context) + sourceNames[i]);
            File targetFile = new File(filesPath + targetNames[i]);
            // Deleting before the existence check makes force recopy every file the source has. A
            // file deleted here but absent from the source sets sourceMissing.
            if (force) {
                targetFile.delete();
            }
            if (!targetFile.exists() && sourceFile.exists()) {
                // The file index is logged 1-based.
                VLog.log("", ia.anyValidIdentifierName("") + (i + 1));
                Util.copyFile(sourceFile, targetFile);
            } else if (!targetFile.exists() && !sourceFile.exists()) {
                VLog.log("", ca.anyValidIdentifierName("") + (i + 1) + ia.anyValidIdentifierName(""));
                sourceMissing = true;
            }
        }
        File sourceLibrary = new File(Util.getSourceDir(context) + ca.anyValidIdentifierName("") + abi
                + ia.anyValidIdentifierName(""));
        File libraryFile = new File(filesPath + ca.anyValidIdentifierName("")
                + createUpdater(context).getLocalVersion() + ia.anyValidIdentifierName(""));
        VLog.log("", filesPath + ca.anyValidIdentifierName("") + createUpdater(context).getLocalVersion()
                + ia.anyValidIdentifierName("") + libraryFile.exists());
        // force applies to the versioned library by the same rule.
        if (force) {
            libraryFile.delete();
        }
        // Example: with the library present locally and all seven files found, sourceMissing is
        // false, so no extraction follows.
        if (!libraryFile.exists() && sourceLibrary.exists()) {
            Util.copyFile(sourceLibrary, libraryFile);
            needsExtract = sourceMissing;
        } else if (!libraryFile.exists() && !sourceLibrary.exists()) {
            VLog.log("", ca.anyValidIdentifierName(""));
        } else {
            needsExtract = sourceMissing;
        }
        if (needsExtract) {
            extractFile(context, ia.anyValidIdentifierName(""));
            copyFiles(context);
        }
        VLog.log("", ca.anyValidIdentifierName(""));
    }

    /**
     * Copies until read returns -1, using a 40,960-byte buffer, then flushes and closes both
     * streams, so callers must not reuse them. If reading or writing throws, the streams stay open
     * and the caller's finally must close them.
     */
    public static void pipe(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[40960];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            outputStream.write(buffer, 0, read);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Replaces the destination with a byte copy of the source: the old file is deleted and the new
     * one opened without append. IOExceptions, including a missing source, are printed and
     * swallowed, so the caller cannot tell whether the copy happened.
     */
    public static void copyFile(String srcFilePath, String dstFilePath) {
        try {
            File srcFile = new File(srcFilePath);
            File dstFile = new File(dstFilePath);
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                dstFile.delete();
                fileInputStream = new FileInputStream(srcFile);
                fileOutputStream = new FileOutputStream(dstFile, false);
                pipe(fileInputStream, fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CompressionUtil.closeQuietly(fileInputStream);
                CompressionUtil.closeQuietly(fileOutputStream);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Reads FLAG_EXTRACT_NATIVE_LIBS from this package's ApplicationInfo. The platform sets it
     * when native libraries are extracted to disk at install time. If the lookup throws,
     * extraction is assumed, which sends reloadLibrary down the syncFiles path.
     */
    public static boolean isExtractNativeLibs(Context context) {
        VLog.log("", ia.anyValidIdentifierName(""));
        try {
            if ((context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.flags
                    & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0) {
                VLog.log("", ia.anyValidIdentifierName(""));
                return true;
            }
            VLog.log("", ca.anyValidIdentifierName(""));
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Runs CheckIntegrity.verifyFiles under the lock with the given paths, whose parameters shadow
     * the static resourceRoot and resourceDir fields. Any exception becomes false, and the lock is
     * released before either value is returned.
     */
    public static boolean checkIntegrity(Context context, String resourceRoot, String resourceDir, boolean strict) {
        reentrantLock.lock();
        boolean verified;
        try {
            verified = CheckIntegrity.verifyFiles(context, resourceRoot, resourceDir, strict);
        } catch (Exception e) {
            return false;
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        return verified;
    }

    /**
     * When enabled, verifies the versioned library under the lock. On failure it extracts and
     * unpacks the archive once and verifies again. When disabled it returns true without locking.
     * Exceptions are not caught; they propagate after the lock is released.
     */
    public static boolean verifyIfNeeded(Context context, boolean enabled) {
        if (!enabled) {
            return true;
        }
        reentrantLock.lock();
        boolean verified;
        try {
            verified = CheckIntegrity.verifyLibrary(context, createUpdater(context).getLocalVersion(), strictMode);
            VLog.log(ca.anyValidIdentifierName(""), ia.anyValidIdentifierName("") + verified);
            if (!verified) {
                VLog.log(ca.anyValidIdentifierName(""), ia.anyValidIdentifierName(""));
                extractFile(context, ca.anyValidIdentifierName(""));
                copyFiles(context);
                verified = CheckIntegrity.verifyLibrary(context, createUpdater(context).getLocalVersion(),
                        strictMode);
                VLog.log(ia.anyValidIdentifierName(""), ca.anyValidIdentifierName("") + verified);
            }
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        return verified;
    }

    /**
     * Makes the same file checks as isUpToDate, without the source-version comparison and without
     * changing integrityVerified. A missing files directory returns false at once.
     */
    public static Boolean isExtractionComplete(Context context) throws Exception {
        Boolean complete = Boolean.TRUE;
        String abi = Build.CPU_ABI.contains(ca.anyValidIdentifierName("")) ? ia.anyValidIdentifierName("") : "";
        String[] fileNames = {ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName("") + abi + ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName("")};
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        File file = new File(context.getFilesDir().getAbsolutePath());
        if (!file.exists()) {
            complete = Boolean.FALSE;
        }
        if (complete) {
            for (int i = 0; i < 7; i++) {
                if (!new File(filesPath + fileNames[i]).exists()) {
                    complete = Boolean.FALSE;
                    break;
                }
            }
            // The versioned library check runs even after the loop found a missing file, but it
            // can only set the result to false.
            if (!new File(file + ca.anyValidIdentifierName("") + createUpdater(context).getLocalVersion()
                    + ia.anyValidIdentifierName("")).exists()) {
                complete = Boolean.FALSE;
            }
            return complete;
        }
        return complete;
    }

    /**
     * Rebuilds local files from the archive when needsUpdate reports an update or any of eight
     * expected files is missing. The eighth name is the versioned library, and here each name is
     * joined to the directory with File.separator. A rebuild calls Util.resetFiles first, then
     * extractFile and copyFiles.
     */
    public static void checkAndRestoreFiles(Context context) {
        VLog.log("", ia.anyValidIdentifierName(""));
        boolean needsRestore;
        // needsUpdate calls extractFile itself, so one file may already be refreshed before this
        // check.
        if (needsUpdate(context)) {
            VLog.log("", ca.anyValidIdentifierName(""));
            needsRestore = true;
        } else {
            needsRestore = false;
        }
        String abi = Build.CPU_ABI.contains(ia.anyValidIdentifierName("")) ? ca.anyValidIdentifierName("") : "";
        String[] fileNames = new String[8];
        String libraryName = ia.anyValidIdentifierName("") + createUpdater(context).getLocalVersion()
                + ca.anyValidIdentifierName("");
        fileNames[0] = ia.anyValidIdentifierName("");
        fileNames[1] = ca.anyValidIdentifierName("");
        fileNames[2] = ia.anyValidIdentifierName("");
        fileNames[3] = ca.anyValidIdentifierName("");
        fileNames[4] = ia.anyValidIdentifierName("");
        fileNames[5] = ca.anyValidIdentifierName("") + abi + ia.anyValidIdentifierName("");
        fileNames[6] = ca.anyValidIdentifierName("");
        fileNames[7] = libraryName;
        // The loop checks all eight names without stopping, so each missing one gets logged.
        for (int i = 0; i < 8; i++) {
            String fileName = fileNames[i];
            if (!new File(context.getFilesDir().getAbsolutePath() + File.separator + fileName).exists()) {
                VLog.log("", fileName + ia.anyValidIdentifierName(""));
                needsRestore = true;
            }
        }
        VLog.log("", ca.anyValidIdentifierName("") + needsRestore);
        if (needsRestore) {
            Util.resetFiles(context);
            extractFile(context, ia.anyValidIdentifierName(""));
            copyFiles(context);
        }
    }

    /**
     * Copies the resource at resourceDir plus fileName into the files directory plus subDir,
     * creating that directory as needed. An existing copy is kept unless either of two version
     * values read from the resource exceeds the matching value read from the file, or a value
     * fails to parse. A missing resource leaves the target untouched.
     */
    public static void extractFile(Context context, String fileName) {
        try {
            VLog.log("", ca.anyValidIdentifierName("") + fileName);
            String dirPath = context.getFilesDir().getAbsolutePath() + subDir;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (Constants.debug) {
                Log.d("", ia.anyValidIdentifierName("") + context.getFilesDir().getAbsolutePath() + subDir
                        + ca.anyValidIdentifierName("") + dir.exists());
            }
            String filePath = dirPath + fileName;
            File targetFile = new File(filePath);
            Log.d("", fileName + ia.anyValidIdentifierName("") + targetFile.exists());
            Log.d("", ca.anyValidIdentifierName("") + resourceDir + fileName);
            boolean outdated;
            // Example: file values 5 and 7 against resource values 6 and 7 make the first
            // comparison true, so the resource is copied over the file.
            if (targetFile.exists()) {
                try {
                    String replaceAll = Util.readFileValue(context, filePath, ia.anyValidIdentifierName(""))
                            .replaceAll(ca.anyValidIdentifierName(""), "");
                    String replaceAll2 = Util.readFileValue(context, filePath, ia.anyValidIdentifierName(""))
                            .replaceAll(ca.anyValidIdentifierName(""), "");
                    String replaceAll3 = Util.readResourceValue(context, resourceDir + fileName,
                            ia.anyValidIdentifierName("")).replaceAll(ca.anyValidIdentifierName(""), "");
                    String replaceAll4 = Util.readResourceValue(context, resourceDir + fileName,
                            ia.anyValidIdentifierName("")).replaceAll(ca.anyValidIdentifierName(""), "");
                    outdated = Integer.parseInt(replaceAll3) > Integer.parseInt(replaceAll);
                    if (Integer.parseInt(replaceAll4) > Integer.parseInt(replaceAll2)) {
                        outdated = true;
                    }
                } catch (RuntimeException e) {
                    // An unparsable value on either side forces a fresh copy.
                    outdated = true;
                }
            } else {
                // A missing target is not marked outdated, but it still reaches the copy, because
                // the early return below requires the file to exist.
                outdated = false;
            }
            if (targetFile.exists() && !outdated) {
                return;
            }
            InputStream resourceAsStream = SmartMedicScannerImpl.class.getResourceAsStream(resourceDir + fileName);
            if (resourceAsStream == null) {
                Log.d("", ia.anyValidIdentifierName(""));
                VLog.log("", ca.anyValidIdentifierName("") + fileName);
                return;
            }
            FileOutputStream fileOutputStream = null;
            boolean copied = false;
            try {
                try {
                    // FileOutputStream without append truncates any older copy before writing.
                    fileOutputStream = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = resourceAsStream.read(buffer, 0, 4096);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    copied = true;
                } catch (Exception e) {
                    // A copy failure is logged and leaves copied false. The finally block then
                    // closes both streams and the method returns.
                    Log.d("", ia.anyValidIdentifierName(""));
                    e.printStackTrace();
                }
            } finally {
                if (!copied) {
                    try {
                        resourceAsStream.close();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        Log.d("", fileName + ca.anyValidIdentifierName("") + targetFile.exists());
                        Log.d("", fileName + ia.anyValidIdentifierName("") + targetFile.length());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("", ca.anyValidIdentifierName(""));
                    }
                    VLog.log("", ia.anyValidIdentifierName("") + fileName);
                }
            }
            if (!copied) {
                return;
            }
            // On success the streams are closed only here, since the finally block skipped them.
            try {
                resourceAsStream.close();
                fileOutputStream.close();
                Log.d("", fileName + ia.anyValidIdentifierName("") + targetFile.exists());
                Log.d("", fileName + ca.anyValidIdentifierName("") + targetFile.length());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("", ia.anyValidIdentifierName(""));
            }
            VLog.log("", ca.anyValidIdentifierName("") + fileName);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Non-strict counterpart of syncFiles. It copies seven fixed files and the ABI-specific
     * library from the source directory, with force switched on when the source version file holds
     * a newer or unparsable version. Unlike syncFiles, a parse failure just forces a full recopy.
     * At the end it loads the versioned library if SmartMedicJni has not loaded one.
     */
    public static void copyLibraryFiles(Context context, boolean force) {
        String abi;
        if (Build.CPU_ABI.contains(ca.anyValidIdentifierName(""))) {
            abi = ia.anyValidIdentifierName("");
        } else {
            abi = "";
        }
        String[] sourceNames = {ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName("") + abi + ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName("")};
        String[] targetNames = {ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName(""),
                ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName("") + abi + ca.anyValidIdentifierName(""),
                ia.anyValidIdentifierName("")};
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        boolean exists = new File(filesPath + targetNames[0]).exists();
        boolean needsExtract = true;
        // Without the first target file, the version check is skipped and force stays as passed
        // in.
        if (exists) {
            VLog.log("", ca.anyValidIdentifierName(""));
            String localDigits = createUpdater(context).getLocalVersion().replaceAll(ia.anyValidIdentifierName(""), "");
            if (new File(Util.getSourceDir(context) + ca.anyValidIdentifierName("")).exists()) {
                try {
                    String sourceDigits = Util.readFileValue(context,
                            Util.getSourceDir(context) + ia.anyValidIdentifierName(""), ca.anyValidIdentifierName(""))
                            .replaceAll(ia.anyValidIdentifierName(""), "");
                    VLog.log("", ca.anyValidIdentifierName("") + sourceDigits + ia.anyValidIdentifierName("")
                            + localDigits);
                    // Example: source 300 against local 299 forces every target to be deleted and
                    // copied again.
                    if (Integer.parseInt(sourceDigits) > Integer.parseInt(localDigits)) {
                        force = true;
                    }
                } catch (RuntimeException e) {
                    force = true;
                }
            }
        }
        File file = new File(context.getFilesDir().getAbsolutePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        boolean sourceMissing = false;
        for (int i = 0; i < 7; i++) {
            File sourceFile = new File(Util.getSourceDir(context) + sourceNames[i]);
            File targetFile = new File(filesPath + targetNames[i]);
            if (force) {
                targetFile.delete();
            }
            if (!targetFile.exists() && sourceFile.exists()) {
                FileInputStream fileInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    fileInputStream = new FileInputStream(sourceFile);
                    // Appending writes to a fresh file here, because the target is known not to
                    // exist, either from the start or after the forced delete.
                    fileOutputStream = new FileOutputStream(targetFile, true);
                } catch (IOException e) {
                }
                try {
                    pipe(fileInputStream, fileOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    CompressionUtil.closeQuietly(fileInputStream);
                    CompressionUtil.closeQuietly(fileOutputStream);
                }
            } else if (!targetFile.exists() && !sourceFile.exists()) {
                sourceMissing = true;
            }
        }
        File sourceLibrary = new File(Util.getSourceDir(context) + ca.anyValidIdentifierName("") + abi
                + ia.anyValidIdentifierName(""));
        File libraryFile = new File(filesPath + ca.anyValidIdentifierName("")
                + createUpdater(context).getLocalVersion() + ia.anyValidIdentifierName(""));
        if (force) {
            libraryFile.delete();
        }
        // needsExtract keeps its initial true only when the library exists neither locally nor in
        // the source directory; otherwise it follows sourceMissing.
        if (!libraryFile.exists() && sourceLibrary.exists()) {
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(sourceLibrary);
                fileOutputStream = new FileOutputStream(libraryFile, false);
            } catch (IOException e) {
            }
            try {
                pipe(fileInputStream, fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CompressionUtil.closeQuietly(fileInputStream);
                CompressionUtil.closeQuietly(fileOutputStream);
            }
            needsExtract = sourceMissing;
        } else if (libraryFile.exists() || sourceLibrary.exists()) {
            needsExtract = sourceMissing;
        }
        if (needsExtract) {
            extractFile(context, ca.anyValidIdentifierName(""));
            copyFiles(context);
        }
        // Loads only when no library is loaded yet in this process and the versioned file exists
        // after the copies.
        if (!SmartMedicJni.loaded && libraryFile.exists()) {
            SmartMedicJni.loadLibrary(libraryFile.getAbsolutePath());
        }
    }

    /**
     * Loads the versioned library if it is present and returns SmartMedicJni.loadLibrary's result;
     * a missing file returns false. The path joins the files directory and the name without
     * File.separator.
     */
    public static boolean loadLocalLibrary(Context context) throws Exception {
        Boolean bool = Boolean.FALSE;
        File file = new File(context.getFilesDir().getAbsolutePath() + ia.anyValidIdentifierName("")
                + createUpdater(context).getLocalVersion() + ca.anyValidIdentifierName(""));
        return file.exists() ? SmartMedicJni.loadLibrary(file.getAbsolutePath()) : bool;
    }

    /**
     * When enabled, runs CheckIntegrity.verifyApp under the lock and retries once after
     * re-extracting and unpacking the archive. When disabled it returns true without locking. Any
     * exception returns false.
     */
    public static boolean verifyWithRetry(Context context, boolean enabled) {
        if (!enabled) {
            return true;
        }
        reentrantLock.lock();
        boolean verified;
        try {
            verified = CheckIntegrity.verifyApp(context, enabled);
            VLog.log(ia.anyValidIdentifierName(""), ca.anyValidIdentifierName("") + verified);
            if (!verified) {
                VLog.log(ia.anyValidIdentifierName(""), ca.anyValidIdentifierName(""));
                String filesPath = context.getFilesDir().getAbsolutePath() + "";
                File file = new File(filesPath + ia.anyValidIdentifierName(""));
                // Restores owner-only write permission on a read-only file at this path before the
                // files are regenerated.
                if (file.exists() && !file.canWrite()) {
                    file.setWritable(true, true);
                }
                extractFile(context, ca.anyValidIdentifierName(""));
                // unpackAndClean unzips into a temporary directory and deletes the archive
                // afterwards.
                unpackAndClean(context);
                verified = CheckIntegrity.verifyApp(context, enabled);
                VLog.log(ia.anyValidIdentifierName(""), ca.anyValidIdentifierName("") + verified);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        return verified;
    }

    /**
     * Main entry point. It returns at once once loaded is set, and in preload builds it delegates
     * to verifyAndLoad. Otherwise, under the lock, it installs files when they are neither
     * verified nor up to date. Unless a library is already loaded, it then requires loadStatus to
     * return 0. On failure loaded is cleared and the exception is printed and rethrown.
     */
    public static void init(Context context) throws Exception {
        if (loaded) {
            return;
        }
        if (Constants.IS_PRELOAD) {
            verifyAndLoad(context);
            return;
        }
        try {
            // The lock is taken inside try; the held-by-current-thread check in finally keeps
            // unlock from throwing even if locking failed.
            reentrantLock.lock();
            if (Constants.debug) {
                Log.d("", ca.anyValidIdentifierName("") + strictMode + ia.anyValidIdentifierName(""));
            }
            // Once integrityVerified is true, isUpToDate and its side effects are skipped.
            if (!integrityVerified && !isUpToDate(context)) {
                installFiles(context, Boolean.FALSE);
            }
            // Any non-zero status, 1 or 2, counts as failure.
            if (!SmartMedicJni.loaded && loadStatus(context) != 0) {
                throw new Exception(ca.anyValidIdentifierName(""));
            }
            if (Constants.debug) {
                Log.d("", ia.anyValidIdentifierName(""));
            }
            loaded = true;
        } catch (Exception e) {
            loaded = false;
            e.printStackTrace();
            throw e;
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        // Logged only on success, after the lock is released.
        Log.d("", ca.anyValidIdentifierName(""));
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to a type variable is erased at runtime, so the original throwable is rethrown
        // unchanged. The RuntimeException return value is never produced; it exists so callers can
        // write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
