/*
 * A single static check whose answer comes straight from ServerConfig.isCancelPopupEnabled, with
 * no state of its own.
 */
package com.dalleria.wellavik.onepass.sdk.core;

import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;

/** Whether the cancel confirmation popup is on (OnePassManager.EnableCancelPopup, held by ServerConfig). */
public class LogConfig {
    public static boolean isLogEnabled() {
        return ServerConfig.isCancelPopupEnabled();
    }
}
