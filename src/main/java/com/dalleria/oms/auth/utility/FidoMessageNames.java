/*
 * Holds fixed message-type names, in request/response pairs, for the ASM layer and the
 * authenticator layer, together with a flag and a file name.
 */
package com.dalleria.oms.auth.utility;

public class FidoMessageNames {

    /**
     * Static final fields set from literals are compile-time constants copied into every class
     * that uses them, so changing a value means rebuilding those classes. With this flag false,
     * code under if (enableFlag) can be dropped when compiled.
     */
    public final static boolean enableFlag = false;

    /**
     * One name pair per operation, with the ASM names first and the authenticator names from
     * authnrRegReq onward.
     */
    public final static String asmGetInfoReg = "AsmGetInfoReg";
    public final static String asmGetInfoResp = "AsmGetInfoResp";

    public final static String asmRegReq = "AsmRegReq";
    public final static String asmRegResp = "AsmRegResp";

    public final static String asmAuthReq = "AsmAuthReq";
    public final static String asmAuthResp = "AsmAuthResp";

    public final static String asmGetRegsReq = "AsmGetRegsReq";
    public final static String asmGetRegsResp = "AsmGetRegsResp";

    public final static String asmDeregReq = "AsmDeregReq";
    public final static String asmDeregResp = "AsmDeregResp";

    public final static String asmOpenSettingsReq = "AsmOpenSettingsReq";
    public final static String asmOpenSettingsResp = "AsmOpenSettingsResp";

    public final static String authnrRegReq = "AuthnrRegReq";
    public final static String authnrRegResp = "AuthnrRegResp";

    public final static String authnrSignReq = "AuthnrSignReq";
    public final static String authnrSignResp = "AuthnrSignResp";

    public final static String authnrGetInfoReq = "AuthnrGetInfoReq";
    public final static String authnrGetInfoResp = "AuthnrGetInfoResp";

    public final static String authnrDeregReq = "AuthnrDeregReq";
    public final static String authnrDeregResp = "AuthnrDeregResp";

    public final static String authnrOpenSettingsReq = "AuthnrOpenSettingsReq";
    public final static String authnrOpenSettingsResp = "AuthnrOpenSettingsResp";

    public final static String bulkFileName = "bulk.txt";
}
