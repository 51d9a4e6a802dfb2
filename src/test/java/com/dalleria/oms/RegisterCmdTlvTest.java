/*
 * Tests for TLV-encoded authenticator commands and records. Most build an object, write it to
 * bytes, parse the bytes back and compare fields. One corrupts a length to check that parsing is
 * refused, and one checks that a TEE key survives a deregister that stops early.
 */
package com.dalleria.oms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.auth.command.AuthRecord;
import com.dalleria.oms.auth.command.DeregisterCmd;
import com.dalleria.oms.auth.command.AuthStatus;
import com.dalleria.oms.auth.command.RegisterCmd;
import com.dalleria.oms.auth.command.SignCmdResp;
import com.dalleria.oms.auth.command.Version2;
import com.dalleria.oms.auth.command2.AuthDeregisterCommand;
import com.priretec.fido.core.exception.TlvException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterCmdTlvTest {

    @Test
    public void registerCmdIsWrittenAndReadBack() throws Exception {
        RegisterCmd cmd = new RegisterCmd();
        cmd.setType((byte) 1);
        cmd.setStatus((short) 15879);
        cmd.setFirstBlob(new byte[32]);
        cmd.setSecondBlob("https://rp.example/app".getBytes());
        cmd.setThirdBlob(new byte[]{1, 2, 3, 4});
        cmd.setExtraData("alice".getBytes());
        cmd.setTrailerData(new byte[]{9, 8, 7});

        // Each field set above must come back unchanged, including the all-zero 32-byte blob and
        // the 15879 status.
        RegisterCmd back = RegisterCmd.parse(cmd.serialize());

        assertEquals(Byte.valueOf((byte) 1), back.getType());
        assertEquals(Short.valueOf((short) 15879), back.getStatus());
        assertArrayEquals(new byte[32], back.getFirstBlob());
        assertArrayEquals("https://rp.example/app".getBytes(), back.getSecondBlob());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, back.getThirdBlob());
        assertArrayEquals("alice".getBytes(), back.getExtraData());
        assertArrayEquals(new byte[]{9, 8, 7}, back.getTrailerData());
    }

    /**
     * One status entry with one version (1, 2, 3) and one short value 7; shared by two tests.
     */
    private static AuthRecord authRecordWithSlots() {
        AuthStatus status = new AuthStatus();
        status.setSlots(new Version2[]{new Version2((short) 1, (short) 2, (short) 3)});
        AuthRecord rec = new AuthRecord();
        rec.setType((byte) 1);
        rec.setLabel("ABCD#0001".getBytes());
        rec.setKind((short) 2);
        rec.setChannel((byte) 0);
        rec.setTimestamp(0);
        rec.setSize((short) 0);
        rec.setPeriod((short) 0);
        rec.setFlags((short) 0);
        rec.setCode((short) 0);
        rec.setEntries(new AuthStatus[]{status});
        rec.setPayload(new byte[]{5});
        rec.setShortValues(new Short[]{(short) 7});
        return rec;
    }

    /** An authenticator record whose status entry lists versions is written and read back with them. */
    @Test
    public void authRecordWithVersionSlotsIsWrittenAndReadBack() throws Exception {
        AuthRecord back = AuthRecord.parse(authRecordWithSlots().toBytes());

        Version2 slot = back.getEntries()[0].getSlots()[0];
        // The version was built as (1, 2, 3), and the third value reads back as the patch.
        assertEquals(3, slot.getPatch());
        assertEquals(Short.valueOf((short) 7), back.getShortValues()[0]);
    }

    /** A trailing value whose length reads as -4 is refused instead of being matched again forever. */
    @Test(timeout = 10000)
    public void authRecordWithNegativeTrailingLengthIsRefused() throws Exception {
        AuthRecord rec = authRecordWithSlots();
        // With no status entries, the record's last field is the short value.
        rec.setEntries(null);
        byte[] bytes = rec.toBytes();
        // These two bytes are the last value's length, little-endian: 0xFC, 0xFF reads as 0xFFFC,
        // which is -4 as a signed short.
        bytes[bytes.length - 4] = (byte) 0xFC;
        bytes[bytes.length - 3] = (byte) 0xFF;

        assertThrows(TlvException.class, () -> AuthRecord.parse(bytes));
    }

    /** A sign response that carries only an error status compares equal to the same response. */
    @Test
    public void errorSignResponseMatchesItself() throws Exception {
        SignCmdResp resp = new SignCmdResp();
        // Only the status is set, so each parse yields a response with no items.
        resp.setStatus((short) 1);
        byte[] bytes = resp.toBytes();

        assertTrue(SignCmdResp.parse(bytes).matches(SignCmdResp.parse(bytes)));
    }

    /** A TEE deregister that stops before its checks pass (here at the authenticator database) keeps the TEE key. */
    @Test
    public void teeKeyStaysWhenTheDeregisterStops() throws Exception {
        byte[] keyId = {1, 2, 3, 4};
        FingerKeyChain tee = FingerKeyChain.getInstance();
        // The key is created before the deregister so that its survival can be checked afterward.
        tee.createKey(keyId);
        DeregisterCmd cmd = new DeregisterCmd();
        cmd.setType((byte) 1);
        cmd.setOptionalData("https://rp.example/app".getBytes());
        cmd.setFirstBlock(keyId);
        cmd.setSecondBlock(new byte[32]);

        try {
            new AuthDeregisterCommand().deregisterWithTee(RuntimeEnvironment.getApplication(), cmd.toBytes(), tee);
        } catch (StringIndexOutOfBoundsException stop) {
            // the authenticator database's name is a hidden string: getDatabasePath("") stops it here
        }

        // A public key still found for the id shows the deregister never deleted the TEE key.
        assertNotNull(tee.getPublicKey(keyId));
    }
}
