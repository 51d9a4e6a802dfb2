/*
 * unzip streams each archive entry into a target folder. closeQuietly closes streams while
 * swallowing IOException, so cleanup never replaces the error that ended the copy.
 */
package com.solrelia.smartmedic;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks the engine's zip archives. */
public final class CompressionUtil {
    public static void unzip(String zipPath, String dirPath) throws IOException {
        File dir = new File(dirPath);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buf = new byte[8192];
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File out = new File(dir, e.getName());
                // An entry whose canonical path falls outside the target folder, such as ../x, is
                // skipped without being written.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) continue;
                if (e.isDirectory()) { out.mkdirs(); continue; }
                // Missing parent folders are created, because an entry's folder may not have its
                // own entry before it.
                out.getParentFile().mkdirs();
                FileOutputStream os = new FileOutputStream(out);
                try {
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry before getNextEntry moves on.
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                } finally {
                    closeQuietly(os);
                }
            }
        } finally {
            // The zip stream is closed on every path, and an IOException from an entry still
            // propagates after that.
            closeQuietly(in);
        }
    }

    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
