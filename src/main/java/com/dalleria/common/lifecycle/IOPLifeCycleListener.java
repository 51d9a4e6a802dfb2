/*
 * Receives one call each time the app's last started activity stops, with enabled set to true by
 * OPLifeCycle.
 */
package com.dalleria.common.lifecycle;

public interface IOPLifeCycleListener {
    void onStopBackground(boolean enabled);
}
