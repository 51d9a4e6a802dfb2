/*
 * Gathers no-op logging entry points: every method has an empty body, so nothing is printed or
 * stored. Callers still evaluate their arguments and build the varargs array, so costly
 * expressions inside these calls still run.
 */
package com.dalleria.oms.auth.utility.crypto;

/** Debug trace of the crypto library; switched off in this build (like motp OtpDebugLog). */
class DebugLog {
    static void debug(Object... args) {
    }

    static void debugBytes(Object... args) {
    }

    static void log(Object... args) {
    }

    static void logBytes(Object... args) {
    }

    static void logDebug(Object... args) {
    }

    static void logError(Object... args) {
    }

    static void logMessage(Object... args) {
    }

    static void logValue(Object... args) {
    }

    static void logWithTag(Object... args) {
    }

    static void print(Object... args) {
    }

    static void printBytes(Object... args) {
    }

    static void printMessage(Object... args) {
    }

}
