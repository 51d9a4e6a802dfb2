/*
 * Round-trips a RegisterCmd: every field is set, serialize() writes it out, RegisterCmd.parse
 * reads it back, and each getter must return exactly what was set, so writer and reader must agree
 * on order and lengths.
 */
package com.dalleria.oms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalleria.oms.auth.command.RegisterCmd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterCmdTlvTest {

    @Test
    public void registerCmdIsWrittenAndReadBack() throws Exception {
        RegisterCmd cmd = new RegisterCmd();
        cmd.setType((byte) 1);
        // 15879 is below the short maximum of 32767, so it survives the cast unchanged.
        cmd.setStatus((short) 15879);
        // A 32-byte blob of zeros; parse must return the same length, not an empty or shortened
        // array.
        cmd.setFirstBlob(new byte[32]);
        cmd.setSecondBlob("https://rp.example/app".getBytes());
        cmd.setThirdBlob(new byte[]{1, 2, 3, 4});
        cmd.setExtraData("alice".getBytes());
        cmd.setTrailerData(new byte[]{9, 8, 7});

        // Both directions use the class's own code, so this checks that serialize and parse agree
        // with each other, not that they match a fixed byte layout.
        RegisterCmd back = RegisterCmd.parse(cmd.serialize());

        assertEquals(Byte.valueOf((byte) 1), back.getType());
        assertEquals(Short.valueOf((short) 15879), back.getStatus());
        assertArrayEquals(new byte[32], back.getFirstBlob());
        assertArrayEquals("https://rp.example/app".getBytes(), back.getSecondBlob());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, back.getThirdBlob());
        assertArrayEquals("alice".getBytes(), back.getExtraData());
        assertArrayEquals(new byte[]{9, 8, 7}, back.getTrailerData());
    }
}
