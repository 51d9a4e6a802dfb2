/*
 * Package-private identity helper that returns its argument unchanged, null included.
 */
package com.dalleria.oms.auth.command;

/** Hidden-string decoder: the strings passed in were removed, so the argument is returned unchanged. */
class StringDecoder {
    static String decode(String s) {
        return s;
    }
}
