/*
 * scan marks the worker busy, runs the scan on a new thread and clears the mark after the listener
 * is told, so getScanState reads 1 while a scan runs and 0 otherwise.
 */
package com.solrelia.smartmedic.core;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVScanner;
import com.solrelia.smartmedic.OnScanListener;

/** One worker that scans a file with a Bitdefender scanner and reports the verdict. */
public final class BDScanThread {
    /**
     * The field is volatile so that a value written by the worker thread is seen by callers of
     * getScanState on other threads.
     */
    private volatile int scanState = 0;

    public int getScanState() {
        return scanState;
    }

    public void scan(final String path, final BDOfflineAVScanner scanner, final String item, int flag, final OnScanListener listener) {
        scanState = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String verdict = "";
                try {
                    // Any result other than 1 fetches the threat name; a result of 1 leaves the
                    // verdict empty.
                    if (scanner.scanFile(path, 0) != 1) verdict = scanner.getThreatName();
                } catch (BDOfflineAVException e) {
                    // An engine error is reported through the same onResult as its code in text,
                    // e.g. -2 becomes "-2".
                    verdict = "" + e.getCode();
                }
                if (listener != null) listener.onResult(item, verdict);
                // The state is cleared only after onResult has returned.
                scanState = 0;
            }
        }).start();
    }
}
