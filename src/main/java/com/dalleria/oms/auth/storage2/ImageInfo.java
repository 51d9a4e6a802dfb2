/*
 * Holds decoded image attributes as a mutable bean and also carries two static string helpers.
 * toString joins the fields with labels taken in turn from two decoders in other classes, and
 * decodeText undoes a two-key character mask.
 */
package com.dalleria.oms.auth.storage2;

import java.util.Arrays;

public class ImageInfo {
    private byte[] data;
    private byte code;
    private byte mode;
    private byte level;
    private byte flags;
    private int count;
    private byte kind;
    private int size;
    private int offset;

    public byte[] getData() {
        return data;
    }

    public byte getCode() {
        return code;
    }

    public byte getMode() {
        return mode;
    }

    public byte getLevel() {
        return level;
    }

    public byte getFlags() {
        return flags;
    }

    public int getCount() {
        return count;
    }

    public byte getKind() {
        return kind;
    }

    public int getSize() {
        return size;
    }

    public int getOffset() {
        return offset;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        // Fields print in the order data, size, offset, count, code, mode, level, flags, kind.
        // Byte fields print signed, so a stored 0x80 shows as -128.
        return com.dalleria.oms.auth.storage.SDReadWriter.decodeString("") + Arrays.toString(this.data) + com.dalleria.oms.auth.command.Version2.decodeText("") +
                this.size + com.dalleria.oms.auth.storage.SDReadWriter.decodeString("") + this.offset + com.dalleria.oms.auth.command.Version2.decodeText("") +
                this.count + com.dalleria.oms.auth.storage.SDReadWriter.decodeString("") + this.code + com.dalleria.oms.auth.command.Version2.decodeText("") +
                this.mode + com.dalleria.oms.auth.storage.SDReadWriter.decodeString("") + this.level + com.dalleria.oms.auth.command.Version2.decodeText("") +
                this.flags + com.dalleria.oms.auth.storage.SDReadWriter.decodeString("") + this.kind + com.dalleria.oms.auth.command.Version2.decodeText("");
    }

    /**
     * 문자열에서 마스킹(xor)되어 있는 특정 문자열을 디코드 해주는 함수
     *
     * @param s 디코드 할 문자열
     * @return 디코드의 결과
     */
    public static String decodeText(String s) {
        // Walks from the last character toward the first, two at a time: the character at i takes
        // key 0x10 and the one before it takes 0x13, so the keys alternate counting from the end.
        char[] chars = new char[s.length()];

        for (int i = s.length() - 1; i >= 0; i--) {
            chars[i] = (char) (s.charAt(i) ^ 0x10);

            // Handles odd lengths. For "abc", i runs 2 then 0, giving keys 0x10 and 0x13, then
            // 0x10 alone at index 0. An empty string skips the loop and returns empty.
            if ((i - 1) >= 0)
                chars[i - 1] = (char) (s.charAt(i - 1) ^ 0x13);

            // Together with the loop's own decrement this makes the step two. XOR undoes itself,
            // so decoding the result again gives back the input.
            i--;
        }
        return new String(chars);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decryptString(String s) {
        return s;
    }
}
