/*
 * Authentication response built up by the client. setHeader, setFinalChallenge and addAssertion
 * fill it, and toJson writes it wrapped in a JSON array; parse can instead load one from JSON.
 */
package com.priretec.fido.uaf.protocol;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationResponse {

    private OperationHeader header;
    private String fcParams;
    private List<AuthenticatorSignAssertion> assertions = new ArrayList<AuthenticatorSignAssertion>();

    public void parse(String json) {
        AuthenticationResponse r = UAFMessageBase.fromJson(json, AuthenticationResponse.class);
        header = r.header;
        fcParams = r.fcParams;
        // parse replaces the list, so any assertions added before it are dropped.
        assertions = r.assertions;
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.fcParams = finalChallenge;
    }

    public void addAssertion(AuthenticatorSignAssertion assertion) {
        assertions.add(assertion);
    }

    public List<AuthenticatorSignAssertion> getAssertions() {
        return assertions;
    }

    public String toJson() {
        return UAFMessageBase.toJson(this);
    }
}
