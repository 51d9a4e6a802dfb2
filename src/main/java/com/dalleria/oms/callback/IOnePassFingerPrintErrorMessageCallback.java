/*
 * A single-method interface, so Kotlin can implement it with a lambda; the returned string is used
 * as the error text.
 */
package com.dalleria.oms.callback;

/** Lets the embedding app choose the text shown for a fingerprint error (code, system text, failures so far). */
public interface IOnePassFingerPrintErrorMessageCallback {
    String onAuthenticationError(int errorCode, String errorMessage, int failCount);
}
