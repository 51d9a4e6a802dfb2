/*
 * Fixes the command name to "bioTokenSelect". Everything else comes from TokenSelectContext.
 */
package com.dalleria.wellavik.onepass.sdk.context;

/** The "bioTokenSelect" command of the custom challenge's command list. */
public class BioTokenSelectContext extends TokenSelectContext {
    public BioTokenSelectContext() {
        super("bioTokenSelect");
    }
}
