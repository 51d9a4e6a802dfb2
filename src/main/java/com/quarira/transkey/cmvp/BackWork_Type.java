/*
 * Abstract unit of background work: CMVPWork calls doWork to run it and updateGUI to show its
 * results.
 */
package com.quarira.transkey.cmvp;

public abstract class BackWork_Type implements BackWorkMarker {
    public abstract void doWork();
    public abstract void  updateGUI();
}
