/*
 * One registration assertion: the caller sets its scheme and assertion strings, and
 * RegistrationResponse.toJson writes them out inside its list.
 */
package com.priretec.fido.uaf.protocol;

public class AuthenticatorRegistrationAssertion {

    private String assertionScheme;
    private String assertion;

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }
}
