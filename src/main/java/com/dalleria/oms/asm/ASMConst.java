package com.dalleria.oms.asm;

/**
 * AAID lists of the ASM. Only the AAIDs visible in ASMGetInfoHandler.isSupported are known;
 * which of them are TEE-bound or issue private certificates is not visible anywhere, so those lists are empty.
 */
public class ASMConst {
    /** authenticators of this ASM (user-verification mode checks). */
    public static final String[] aaids = {"0012#0020", "0012#0021", "0012#0022", "0012#0023", "0012#0070", "0012#0006"};
    /** AAIDs whose user-verification dialogs this ASM provides itself. */
    public static final String[] aaidsInAuthnr = aaids;
    /** AAIDs whose keys live in the TEE (not visible). */
    public static final String[] aaidsInTee = {};
    /** AAIDs that carry a private certificate (not visible). */
    public static final String[] aaidsPrivAuthnr = {};
}
