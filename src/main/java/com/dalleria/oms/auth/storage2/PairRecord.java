/*
 * Pairs two byte arrays with a count in a mutable bean, and offers decodeText, which reverses a
 * two-key XOR mask over characters.
 */
package com.dalleria.oms.auth.storage2;

import java.util.Arrays;

public class PairRecord {
    private byte[] first;
    private byte[] second;
    private int count;

    public byte[] getSecond() {
        return second;
    }

    public byte[] getFirst() {
        return first;
    }

    public int getCount() {
        return count;
    }

    public void setSecond(byte[] second) {
        this.second = second;
    }

    public void setFirst(byte[] first) {
        this.first = first;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Prints second before count and first, the reverse of the order in which the fields are
        // declared.
        return com.dalleria.oms.asm.enroll.SdCardFileIo.xorDecode("") + Arrays.toString(this.second) + com.priretec.fido.tlv.TlvPacket.decodeString("") + this.count +
                com.dalleria.oms.asm.enroll.SdCardFileIo.xorDecode("") + Arrays.toString(this.first) + com.priretec.fido.tlv.TlvPacket.decodeString("");
    }
    /**
     * 문자열에서 마스킹(xor)되어 있는 특정 문자열을 디코드 해주는 함수
     *
     * @param s 디코드 할 문자열
     * @return 디코드의 결과
     */
    public static String decodeText(String s) {
        char[] chars = new char[s.length()];

        // Pairs characters from the end as in ImageInfo, but with key 0x4f at i and 0x38 at i-1.
        // For "AB", 'B' (0x42) becomes 0x0D and 'A' (0x41) becomes 0x79.
        for (int i = s.length() - 1; i >= 0; i--) {
            chars[i] = (char) (s.charAt(i) ^ 0x4f);

            if ((i - 1) >= 0)
                chars[i - 1] = (char) (s.charAt(i - 1) ^ 0x38);

            i--;
        }
        return new String(chars);
    }
}
