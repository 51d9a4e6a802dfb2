package com.solrelia.smartmedic;

/** Told (code 200) when a display is added or removed while a remote-control or mirroring display is found. */
public interface RmListener {
    void onCompleted(int code);
}
