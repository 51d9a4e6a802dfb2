/*
 * ASMRequest.setRequestType writes the constant's name, such as "GetInfo", as requestType.
 */
package com.priretec.fido.client.asm.protocol;

public enum Request {
    GetInfo, GetRegistrations, Register, Authenticate, Deregister, OpenSettings
}
