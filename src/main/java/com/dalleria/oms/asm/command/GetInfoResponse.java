/*
 * Pairs an ASMResponse status code with a GetInfoOut payload; setStatus delegates to
 * setStatusCode, and responseData stays null until setOutput is called.
 */
package com.dalleria.oms.asm.command;

/** ASM GetInfo response: status code and GetInfoOut. */
public class GetInfoResponse extends ASMResponse {
    private GetInfoOut responseData;

    public void setStatus(short status) {
        setStatusCode(status);
    }

    public void setOutput(GetInfoOut output) {
        this.responseData = output;
    }

    public GetInfoOut getOutput() {
        return responseData;
    }
}
