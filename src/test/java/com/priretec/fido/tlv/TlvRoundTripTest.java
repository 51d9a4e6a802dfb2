/*
 * Builds FIDO TLV assertions, encodes them, parses them back and compares field by field.
 * TlvMessage pairs with TlvParser, and TlvPacket pairs with TlvParser2. The last test shows that
 * encoding a TlvMessage built without an extension throws TlvException.
 */
package com.priretec.fido.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priretec.fido.core.common.TagRules;
import com.priretec.fido.core.exception.TlvException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlvRoundTripTest {

    /**
     * Returns n bytes counting up from seed, e.g. bytes(3, 5) = {5, 6, 7}. The byte cast wraps
     * values above 127, and equal arguments always give equal arrays, so each field gets distinct,
     * reproducible content.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (seed + i);
        return b;
    }

    @Test
    public void authAssertionIsReadBackFieldByField() throws Exception {
        TlvMessage msg = new TlvMessage();
        msg.setSessionId("0012#0001".getBytes());
        msg.setAlgorithm((short) 3);
        msg.setFlag(TagRules.HAS_NONCE);
        msg.setVersion((short) 1);
        msg.setPublicKey(bytes(8, 1));
        msg.setSignature(bytes(32, 2));
        msg.setExtension(bytes(32, 3));
        msg.setAttestation(bytes(32, 4));
        msg.setCounter(7);
        msg.setTrailer(bytes(64, 5));
        // All fields set above are encoded here; the third test shows that leaving out
        // setExtension makes this step throw.
        byte[] encoded = msg.toBytes();

        // A separate parser instance reads the bytes, so every value below comes from the encoding
        // and none is shared with msg.
        TlvMessage read = new TlvParser().parse(encoded);

        assertArrayEquals("0012#0001".getBytes(), read.getSessionId());
        assertArrayEquals(bytes(8, 1), read.getPublicKey());
        assertArrayEquals(bytes(32, 2), read.getSignature());
        assertArrayEquals(bytes(32, 3), read.getExtension());
        assertArrayEquals(bytes(32, 4), read.getAttestation());
        assertArrayEquals(bytes(64, 5), read.getTrailer());
        assertEquals(Integer.valueOf(7), read.getCounter());
        // 2 is the flag value read back after setFlag(TagRules.HAS_NONCE).
        assertEquals(2, read.getFlag());
        // the signed data is the whole 0x3E04 block
        assertArrayEquals(msg.encodeBody(), read.getRawData());
        // sameContent is checked after the per-field asserts, so a failure here points at a field
        // those asserts do not cover.
        assertTrue(msg.sameContent(read));
    }

    @Test
    public void regAssertionIsReadBackByParser2() throws Exception {
        TlvPacket p = new TlvPacket();
        p.setNonce("0012#0002".getBytes());
        p.setSchemeId((short) 1);
        p.setKind(TagRules.DEFAULT_KIND);
        p.setMode((short) 2);
        p.setFlags((short) 3);
        p.setPayload(bytes(32, 1));
        p.setKeyData(bytes(16, 2));
        p.setTimestamp(11);
        p.setCounter(12);
        p.setProof(bytes(65, 3));
        p.setHeader(bytes(70, 4));
        // The packet is encoded with setExtended(false).
        p.setExtended(false);

        // TlvParser2 reads what serialize writes; matches then compares the whole packet, and
        // mode, flags and proof are checked again one by one.
        TlvPacket read = new TlvParser2().parse(p.serialize());

        assertTrue(p.matches(read));
        assertEquals(Short.valueOf((short) 2), read.getMode());
        assertEquals(Short.valueOf((short) 3), read.getFlags());
        assertArrayEquals(bytes(65, 3), read.getProof());
    }

    @Test(expected = TlvException.class)
    public void authAssertionRequiringExtensionWithoutOneIsRejected() throws Exception {
        // Same fields as the first test except the extension, which is not set.
        TlvMessage msg = new TlvMessage();
        msg.setSessionId("0012#0001".getBytes());
        msg.setAlgorithm((short) 3);
        msg.setFlag(TagRules.HAS_NONCE);
        msg.setVersion((short) 1);
        msg.setPublicKey(bytes(8, 1));
        msg.setSignature(bytes(32, 2));
        msg.setAttestation(bytes(32, 4));
        msg.setCounter(7);
        msg.setTrailer(bytes(64, 5));
        // The test passes only if toBytes throws TlvException; returning normally fails it.
        msg.toBytes();
    }
}
