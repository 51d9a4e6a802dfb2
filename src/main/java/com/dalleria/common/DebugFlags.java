/*
 * Holds one mutable process-wide debug switch, off by default.
 */
package com.dalleria.common;

public class DebugFlags {
    public static boolean debug = false;
}
