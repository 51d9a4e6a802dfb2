/*
 * Gson fills Authenticators from the key with the same capitalised name. ASMResponse picks this
 * type when that key is present.
 */
package com.priretec.fido.client.asm.protocol;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

public class GetInfoOut {

    private AuthenticatorInfo[] Authenticators;

    public AuthenticatorInfo[] getAuthenticatorInfos() {
        return Authenticators;
    }
}
