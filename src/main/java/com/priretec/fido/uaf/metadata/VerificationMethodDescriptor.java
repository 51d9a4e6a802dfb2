/*
 * Groups a userVerification value with code, biometric and pattern accuracy descriptors; unset
 * references stay null.
 */
package com.priretec.fido.uaf.metadata;

public class VerificationMethodDescriptor {

    private long userVerification;
    private CodeAccuracyDescriptor caDesc;
    private BiometricAccuracyDescriptor baDesc;
    private PatternAccuracyDescriptor paDesc;
}
