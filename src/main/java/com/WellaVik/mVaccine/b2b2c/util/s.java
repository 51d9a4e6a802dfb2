/*
 * Casts the argument to String; a non-String argument throws ClassCastException, and null comes
 * back as null.
 */
package com.WellaVik.mVaccine.b2b2c.util;

/** Hidden-string decoder: returns its argument unchanged. */
public final class s {
    public static String anyValidIdentifierName(Object text) {
        return (String) text;
    }
}
