package com.dalleria.wellavik.onepass.sdk.structs;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

/** The FIDO policy as the authenticator list screen uses it; held by AuthenticatorRegistry. */
public interface FidoPolicy {
    void flush();

    void routeInfo(AuthenticatorInfo info);

    int countGroups();

    void rewind();

    AuthenticatorGroup nextGroup();
}
