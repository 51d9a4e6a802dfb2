/*
 * Declares a scanner's whole control surface: setting up and destroying an engine, scanning files
 * and packages, pausing and resuming, querying state and holding one OnScanListener. The interface
 * enforces no call order, so any required order such as initEngine before scanning is left to
 * implementations.
 */
package com.solrelia.smartmedic;

public interface SmartMedicScanner {
    void startScan();
    boolean isPaused();
    void scanAllPackages();
    boolean isReady();
    void resume();
    boolean destroyEngine();
    void scanAll();
    boolean isDone();
    OnScanListener getListener();
    String getEngineInfo();
    String verifyPackage(String packageName);
    String queryStatus(boolean full);
    String queryEngineWithRetry(boolean full, String[] args);
    void pauseScan();
    void setListener(OnScanListener listener);
    void setFilter(String filter);
    void rescanAll(boolean full);
    boolean initEngine();
    boolean isPackageClean(String packageName);
    String getStatus(String packageName);
    void pause();
    void setEnabled(boolean enabled);
    boolean isRunning();
    boolean rescan(String filePath);
    void resumeIfReady();
}
