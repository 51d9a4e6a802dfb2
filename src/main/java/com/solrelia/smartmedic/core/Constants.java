package com.solrelia.smartmedic.core;

public final class Constants {
    public static boolean debug = false;
    /** The engine files come preinstalled with the app (no extraction). */
    public static boolean IS_PRELOAD = false;
}
