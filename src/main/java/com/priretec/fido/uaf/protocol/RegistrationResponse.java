/*
 * Registration response assembled by the client: the header, final challenge and assertions can be
 * set in any order, then toJson writes the response as a one-element JSON array.
 */
package com.priretec.fido.uaf.protocol;

import java.util.ArrayList;
import java.util.List;

public class RegistrationResponse {

    private OperationHeader header;
    private String fcParams;
    /**
     * Starts empty, so toJson writes an empty list when no assertion was added.
     */
    private List<AuthenticatorRegistrationAssertion> assertions = new ArrayList<AuthenticatorRegistrationAssertion>();

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.fcParams = finalChallenge;
    }

    public void addAssertion(AuthenticatorRegistrationAssertion assertion) {
        assertions.add(assertion);
    }

    public String toJson() {
        return UAFMessageBase.toJson(this);
    }
}
