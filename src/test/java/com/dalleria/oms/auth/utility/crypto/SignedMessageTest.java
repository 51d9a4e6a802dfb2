package com.dalleria.oms.auth.utility.crypto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Signed messages as the ASM's packets and sealed envelopes read them, and the RSA block padding of the same utilities. */
public class SignedMessageTest {

    @Test
    public void dataIsTheSequenceAfterTheVersion() throws Exception {
        byte[] message = {0x30, 0x1E,
                0x02, 0x01, 0x00,                   // version
                0x30, 0x03, 0x02, 0x01, 0x07,       // data
                0x04, 0x14, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
        assertArrayEquals(new byte[]{0x30, 0x03, 0x02, 0x01, 0x07}, new SignedMessage(message).getData());
    }

    /** A two-byte message padded for a 64-byte key comes back whole from the padding. */
    @Test
    public void shortMessageUnpadsAfterItsPadding() throws Exception {
        RsaCipher cipher = new RsaCipher();
        byte[] message = {0x31, 0x32};
        assertArrayEquals(message, cipher.unpadPkcs1(cipher.padRandomType2(message, 63)));
    }

    /** The envelope of a signed message starts with its version, INTEGER 0, before the data's octet string. */
    @Test
    public void envelopeCarriesVersionZero() {
        assertArrayEquals(new byte[]{0x30, 0x06, 0x02, 0x01, 0x00, 0x04, 0x01, 0x07},
                new SignedMessage().encodeEnvelope(new byte[]{0x07}, null));
    }
}
