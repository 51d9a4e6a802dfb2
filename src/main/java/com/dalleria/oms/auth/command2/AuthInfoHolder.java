/*
 * Holds a RawKeyHandle array of certificates and a UserNameKeyHandle array of authenticators
 * through plain accessors, tied to the AuthSigner given at construction. toString prints both
 * arrays via Arrays.toString between text from AuthSetup.decode and SDReadWriter.decode.
 */
package com.dalleria.oms.auth.command2;

import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.storage.AuthSetup;
import com.dalleria.oms.auth.storage.SDReadWriter;
import com.dalleria.oms.auth.utility.RawKeyHandle;

import java.util.Arrays;

class AuthInfoHolder {
  private RawKeyHandle[] certificates;
  private UserNameKeyHandle[] authenticators;
  /**
   * Set once in the constructor and package-visible, so code in this package can reach the
   * AuthSigner passed in.
   */
  final AuthSigner owner;

  AuthInfoHolder(AuthSigner owner) {
    this.owner = owner;
  }

  public RawKeyHandle[] getCertificates() {
    return certificates;
  }

  /**
   * Stores the reference as given, so later changes to the caller's array show through this
   * holder.
   */
  public void setCertificates(RawKeyHandle[] certificates) {
    this.certificates = certificates;
  }

  public UserNameKeyHandle[] getAuthenticators() {
    return authenticators;
  }

  public void setAuthenticators(UserNameKeyHandle[] authenticators) {
    this.authenticators = authenticators;
  }

  @Override
  public String toString() {
    return AuthSetup.decode("") +
        Arrays.toString(certificates) +
        SDReadWriter.decode("") +
        Arrays.toString(authenticators) +
        AuthSetup.decode("");
  }
}
