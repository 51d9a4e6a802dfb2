/*
 * Plain value holder built in one constructor call. It keeps Object's identity equals, so
 * AuthenticatorGroup.routeEntry only skips the very same instance.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

/** One policy entry: an authenticator (AAID), the group it is shown in, and its certificate policy OID. */
public class AuthenticatorEntry {
    public String id;
    public String groupCode;
    public String oidName;
    public String oidInfo;

    public AuthenticatorEntry(String id, String groupCode, String oidName, String oidInfo) {
        this.id = id;
        this.groupCode = groupCode;
        this.oidName = oidName;
        this.oidInfo = oidInfo;
    }
}
