/*
 * Checked exception type for FIDO client errors, plus a static lookup that turns a numeric UAF
 * error code into its constant name.
 */
package com.dalleria.wellavik.onepass.sdk.error;

/** An error of the FIDO client, by its UAF error code. */
public class UafException extends Exception {
    /** The UAF client error codes (FIDO UAF Client API, ErrorCode). */
    public static String toErrorMessage(short code) {
        // Codes 0 to 7 map to names; any other code, such as 9 or -1, yields "UNKNOWN (9)" or
        // "UNKNOWN (-1)", so the number is never lost.
        switch (code) {
            case 0:
                return "NO_ERROR";
            case 1:
                return "WAIT_USER_ACTION";
            case 2:
                return "INSECURE_TRANSPORT";
            case 3:
                return "USER_CANCELLED";
            case 4:
                return "UNSUPPORTED_VERSION";
            case 5:
                return "NO_SUITABLE_AUTHENTICATOR";
            case 6:
                return "PROTOCOL_ERROR";
            case 7:
                return "UNTRUSTED_FACET_ID";
            default:
                return "UNKNOWN (" + code + ")";
        }
    }
}
