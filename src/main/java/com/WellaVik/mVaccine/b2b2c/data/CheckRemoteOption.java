/*
 * Casts its argument to String and returns it; null passes through, and any other type throws
 * ClassCastException.
 */
package com.WellaVik.mVaccine.b2b2c.data;

/** Hidden-string decoder: returns its argument unchanged. */
public final class CheckRemoteOption {
    public static String decode(Object text) {
        return (String) text;
    }
}
