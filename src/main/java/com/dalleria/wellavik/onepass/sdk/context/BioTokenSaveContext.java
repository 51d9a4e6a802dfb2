/*
 * Fixes the command name to "bioTokenSave". Everything else comes from TokenSaveContext.
 */
package com.dalleria.wellavik.onepass.sdk.context;

/** The "bioTokenSave" command of the custom challenge's command list. */
public class BioTokenSaveContext extends TokenSaveContext {
    public BioTokenSaveContext() {
        super("bioTokenSave");
    }
}
