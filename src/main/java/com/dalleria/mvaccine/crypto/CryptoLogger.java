/*
 * Static logging hook whose log method discards every message it is given.
 */
package com.dalleria.mvaccine.crypto;

/** Debug trace of this package; switched off in this build (like oms crypto DebugLog). */
public class CryptoLogger {
    public static void log(String message) {
    }
}
