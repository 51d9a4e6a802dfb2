/*
 * Fixed values for the package name, version, asset directory and build type, plus a debug flag
 * computed when the class loads.
 */
package com.dalleria.oms;

import com.dalleria.oms.auth.utility.crypto.CryptoBox;

public final class OmsConstants {

    public static final String DEFAULT_ASSETS_DIR = "defaultAssets";
    public static final String EMPTY_STRING = "";
    public static final String PACKAGE_NAME = "com.dalleria.oms";
    public static final String VERSION_NAME = "2.0.35.3";
    /**
     * Boolean.parseBoolean gives true only for the text "true" in any letter case, so any other
     * decoded result, null included, makes the flag false.
     */
    public static final boolean DEBUG_FLAG = Boolean.parseBoolean(CryptoBox.xorStringChars(""));
    public static final String BUILD_TYPE = "debug";
}
