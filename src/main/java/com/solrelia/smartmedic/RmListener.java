/*
 * One callback taking an int code; this interface fixes no meaning for the values.
 */
package com.solrelia.smartmedic;

/** Told when a remote-control or mirroring display appears or goes away. */
public interface RmListener {
    void onCompleted(int code);
}
