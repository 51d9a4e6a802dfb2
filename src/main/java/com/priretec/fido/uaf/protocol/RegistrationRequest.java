/*
 * Registration request read from JSON: parse copies the header, challenge, username and policy
 * from a freshly parsed instance, and the getters hand them out; fields absent from the JSON stay
 * null.
 */
package com.priretec.fido.uaf.protocol;

public class RegistrationRequest {

    private OperationHeader header;
    private String challenge;
    private String username;
    private Policy policy;

    public void parse(String json) {
        RegistrationRequest r = UAFMessageBase.fromJson(json, RegistrationRequest.class);
        header = r.header;
        challenge = r.challenge;
        username = r.username;
        policy = r.policy;
    }

    public OperationHeader getHeader() {
        return header;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getUsername() {
        return username;
    }

    public Policy getPolicy() {
        return policy;
    }
}
