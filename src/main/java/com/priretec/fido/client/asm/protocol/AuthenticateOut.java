/*
 * Holds an Authenticate answer's assertionScheme and assertion. ASMResponse.toOut fills it through
 * Gson when the decoded assertion does not begin with the bytes 01 3E.
 */
package com.priretec.fido.client.asm.protocol;

// responseData of an ASM Authenticate response
public class AuthenticateOut {

    private String assertionScheme;
    private String assertion;

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public String getAssertion() {
        return assertion;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }
}
