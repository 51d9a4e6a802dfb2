/*
 * Writes debug-level log lines whose text is the method, a space, then the message.
 */
package com.dalleria.onepassauthplus.util

import android.util.Log

// The app's log: tag, method, message.
object AuthLogger {
    @JvmStatic
    fun log(tag: String, method: String, message: String) {
        Log.d(tag, "$method $message")
    }
}
