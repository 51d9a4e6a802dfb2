/*
 * Callbacks a scanner reports progress, per-item verdicts, scores, completion and status through;
 * BDScanThread calls onResult from its own worker thread.
 */
package com.solrelia.smartmedic;

/** Scan events of SmartMedicScanner. */
public interface OnScanListener {
    /** A scan of {@code count} items starts ({@code path} "" for a package scan). */
    void onProgress(String path, int count);

    /** One item scanned; {@code verdict} "" when nothing was found. */
    void onResult(String item, String verdict);

    /** Permission-risk score of a package. */
    void onScore(String packageName, float score);

    void onComplete(String result);

    void onStatusChanged(boolean state);
}
