/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.dalleria.oms.auth.command2;

class AuthStub {

    AuthStub() {
    }
}
