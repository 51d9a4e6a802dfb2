/*
 * Identity helper: xorDecodeMessage returns the string it receives, null included.
 */
package com.dalleria.oms.auth.utility.crypto;

/** Hidden-string decoder: the strings passed in were removed, so the argument is returned unchanged. */
public class MessageDecoder {
    public static String xorDecodeMessage(String s) {
        return s;
    }
}
