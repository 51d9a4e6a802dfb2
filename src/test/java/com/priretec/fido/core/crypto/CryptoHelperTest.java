/*
 * Checks CryptoHelper's EC key handling for algorithm types 3 and 4, and the order of its
 * four-part SHA-256 chain. The first test generates a key pair, signs through parsePrivateKey and
 * decryptWithPrivateKey, then round-trips the public key through encodePublicKey and
 * decodePublicKey. It checks that the signature verifies under the decoded key and fails on other
 * data.
 */
package com.priretec.fido.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {

    @Test
    public void ecSignatureOfEachFormVerifiesAndRawKeyDecodes() throws Exception {
        byte[] data = "signed data".getBytes();
        // Loops the short type over 3 and 4, so each assertion below runs once per type.
        for (short type = 3; type <= 4; type++) {
            KeyPair pair = CryptoHelper.generateKeyPair(type);
            // Signing goes through decryptWithPrivateKey; verifySignature below accepts the result
            // as a signature over data.
            byte[] sig = CryptoHelper.decryptWithPrivateKey(
                    CryptoHelper.parsePrivateKey(pair.getPrivate().getEncoded(), type), data, type);
            // With encoding form 258, the raw key is 65 bytes for both types, and decoding it back
            // gives a key whose X.509 encoding equals the original.
            byte[] raw = CryptoHelper.encodePublicKey(pair.getPublic(), (short) 258, type);
            PublicKey key = CryptoHelper.decodePublicKey(raw, (short) 258, type);

            assertEquals(65, raw.length);
            assertArrayEquals(pair.getPublic().getEncoded(), key.getEncoded());
            assertTrue(CryptoHelper.verifySignature(data, sig, key, type));
            assertFalse(CryptoHelper.verifySignature("other data".getBytes(), sig, key, type));
        }
    }

    @Test
    public void hashChainDependsOnAllFourParts() throws Exception {
        byte[] a = {1}, b = {2}, c = {3}, d = {4};
        // Expected value: SHA-256 over the parts joined in argument order, {1,2,3,4}. A chain that
        // dropped or reordered a part would give a different digest.
        byte[] expected = MessageDigest.getInstance("SHA-256").digest(new byte[] {1, 2, 3, 4});
        assertArrayEquals(expected, CryptoHelper.hashSha256Chain(a, b, c, d));
    }
}
