/*
 * Supplies three text values, with a 20-byte length constant declared for each.
 */
package com.dalleria.wellavik.onepass.sdk.common;

public interface TextSource {

    int BYTE_LENGTH_PRIMARY = 20;

    int BYTE_LENGTH_SECONDARY = 20;

    int BYTE_LENGTH_TERTIARY = 20;

    String getPrimaryText ();
    String getSecondaryText ();
    String getTertiaryText ();
}
