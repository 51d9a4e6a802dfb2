/*
 * Deregistration request read from JSON: parse copies the header and the list of aaid and keyID
 * pairs from a freshly parsed instance into this one.
 */
package com.priretec.fido.uaf.protocol;

public class DeregistrationRequest {

    /**
     * Gson fills these public fields directly from each entry of authenticators.
     */
    public static class DeregisterAuthenticator {
        public String aaid;
        public String keyID;
    }

    private OperationHeader header;
    private DeregisterAuthenticator[] authenticators;

    public void parse(String json) {
        DeregistrationRequest r = UAFMessageBase.fromJson(json, DeregistrationRequest.class);
        header = r.header;
        authenticators = r.authenticators;
    }

    public OperationHeader getHeader() {
        return header;
    }

    public DeregisterAuthenticator[] getAuthenticators() {
        return authenticators;
    }
}
