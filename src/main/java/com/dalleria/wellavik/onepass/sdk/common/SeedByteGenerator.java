/*
 * Produces a requested number of bytes block by block. For each block it feeds a counter-based
 * block and the key into ByteCipher and copies the output into the result. The counter advances
 * once per block, so the output depends on its starting value and on key. When the static
 * fillZeros flag is set, every call returns ASCII '0' characters instead.
 */
package com.dalleria.wellavik.onepass.sdk.common;

public class SeedByteGenerator {
    /**
     * Static, so setting it changes the output of every instance, including ones already created.
     */
    public static boolean fillZeros=false;

    public SeedByteGenerator() {
    }

    public SeedByteGenerator(short value) {
        // Field initializers run before this body, so the value given here replaces the default 0.
        counter = value;

    }

    public int blockSize = 20; // 160 bits = 20 bytes
    public byte[] key = new byte[0];
    /**
     * Sized from blockSize when the object is built; changing blockSize later does not resize it.
     */
    public byte[] buffer = new byte[blockSize];
    public short counter = 0;
   

    public byte[] generateBytes(int numBytes) {
        if(fillZeros) {
            byte zeros[] = new byte[numBytes];

            // Fills with the character '0' (byte 48), not with zero bytes.
            for (int i = 0; i < numBytes; i++) {
                zeros[i]= (byte)'0';
            }
            return zeros;
        } else {

            byte[] result = new byte[numBytes];
            int count = 0;
            int remaining;

            // For 45 bytes, full blocks are copied at count 0 and 20, leaving remaining 5 for the
            // final partial copy. A request of exactly 20 skips the loop and is served by the
            // final copy. A request of 0 returns an empty array without refilling.
            while (((remaining = numBytes - count) > blockSize)) {
                //new bytes are in buffer
                refillBuffer();

                //copy sub-range of buffer to result array
                System.arraycopy(buffer, 0, result, count, blockSize);
                count = count + blockSize;
            }

            // final block may be smaller than blockSize
            if (remaining > 0) {
                refillBuffer();
                System.arraycopy(buffer, 0, result, count, remaining);
                //count will not be used again
            }

            return result;
        }
    }

    void refillBuffer() {
        byte[] data = new byte[10]; // 4 bytes for counter, 6 fixed bytes

        // Each of the four bytes takes one hex nibble of the low 16 bits of counter, high nibble
        // first. For example, counter 0x1A2F gives 1, 10, 2, 15, which then become ASCII '1', 'A',
        // '2', 'F'.
        byte c = (byte)((counter >> 12) & 0x000F);
        data[0] = c;
        c = (byte)((counter >> 8) & 0x000F);
        data[1] = c;
        c = (byte)((counter >> 4) & 0x000F);
        data[2] = c;
        c = (byte)((counter) & 0x000F);
        data[3] = c;
        // counter is a short, so past 32767 it wraps to -32768. That value still encodes as
        // "8000", so the 16-bit pattern repeats after 65536 blocks.
        counter++;

        //Encoding for the counter is translated to ASCII 0-9(48-57),A-F(65-70)
        data[0] += data[0] < 10 ? 48 : 55;
        data[1] += data[1] < 10 ? 48 : 55;
        data[2] += data[2] < 10 ? 48 : 55;
        data[3] += data[3] < 10 ? 48 : 55;

        data[4] = (byte)0x0e;
        data[5] = (byte)0x02;
        data[6] = (byte)0x05;
        data[7] = (byte)0x0a;
        data[8] = (byte)0x0c;
        data[9] = (byte)0x0d;

        ByteCipher cipher = new ByteCipher();
        cipher.update(data, 0, data.length);
        cipher.update(key, 0, key.length);
        // The output is written into buffer from index 0, replacing the previous block that
        // generateBytes has already copied out.
        cipher.doFinal(buffer, 0);
    }
}
