/*
 * Response carrying only the ASMResponse status, set through setStatus.
 */
package com.dalleria.oms.asm.command;

/** ASM Deregister response: status code only. */
public class DeregisterResponse extends ASMResponse {

    public void setStatus(short status) {
        setStatusCode(status);
    }
}
