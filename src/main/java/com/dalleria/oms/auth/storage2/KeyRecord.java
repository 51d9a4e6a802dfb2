/*
 * Carries one key entry's material and settings as a mutable bean: byte arrays for the key, salt,
 * iv and nonce, plus numeric and boolean fields that nothing here checks or ties to each other.
 * Setters store what they receive and getters return it as is, so arrays are shared by reference
 * and changing a returned array changes the record. Unset fields keep Java defaults: null arrays,
 * zero numbers and false flags.
 */
package com.dalleria.oms.auth.storage2;

import java.util.Arrays;

public class KeyRecord {
    private byte[] key;
    private byte mode;
    private byte version;
    private byte[] salt;
    private byte[] iv;
    /**
     * length is stored on its own and is not taken from key.length, so the two can differ unless
     * callers keep them in step.
     */
    private int length;
    private int identifier;
    /**
     * The short fields hold signed 16-bit values from -32768 to 32767. An int cast down for a
     * setter wraps, so 40000 becomes -25536.
     */
    private short tag;
    private short weight;
    private short priority;
    private short span;
    /**
     * valid and locked both start false, so a new record reads as invalid and unlocked until they
     * are set.
     */
    private boolean locked;
    private short timeout;
    private short rank;
    private short grade;
    private byte[] nonce;
    private boolean valid;

    public byte[] getKey() {
        return key;
    }

    public byte[] getSalt() {
        return salt;
    }

    public short getRank() {
        return rank;
    }

    public byte getMode() {
        return mode;
    }

    public short getTag() {
        return tag;
    }

    public short getTimeout() {
        return timeout;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public short getWeight() {
        return weight;
    }

    public short getPriority() {
        return priority;
    }

    public byte getVersion() {
        return version;
    }

    public short getGrade() {
        return grade;
    }

    public int getLength() {
        return length;
    }

    public short getSpan() {
        return span;
    }

    public int getIdentifier() {
        return identifier;
    }

    public byte[] getIv() {
        return iv;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Stores the given array itself. Null is accepted, and toString then prints it as null.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setRank(short rank) {
        this.rank = rank;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setTag(short tag) {
        this.tag = tag;
    }

    public void setTimeout(short timeout) {
        this.timeout = timeout;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public void setWeight(short weight) {
        this.weight = weight;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setGrade(short grade) {
        this.grade = grade;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSpan(short span) {
        this.span = span;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    @Override
    public String toString() {
        // Prints the fields in the order key, mode, salt, iv, length, timeout, tag, version,
        // identifier, weight, priority, span, rank, grade, nonce, valid, locked, with labels
        // alternating between two decoders. Short fields print signed, so 0xFFFF shows as -1.
        return com.dalleria.oms.auth.utility.crypto.CryptoException.xorDecodeMessage("") + Arrays.toString(this.key) + com.dalleria.oms.auth.storage2.PairRecord.decodeText("") + this.mode +
                com.dalleria.oms.auth.utility.crypto.CryptoException.xorDecodeMessage("") + Arrays.toString(this.salt) + com.dalleria.oms.auth.storage2.PairRecord.decodeText("") +
                Arrays.toString(this.iv) + com.dalleria.oms.auth.utility.crypto.CryptoException.xorDecodeMessage("") + this.length + com.dalleria.oms.auth.storage2.PairRecord.decodeText("") +
                this.timeout + com.dalleria.oms.auth.utility.crypto.CryptoException.xorDecodeMessage("") + this.tag + com.dalleria.oms.auth.storage2.PairRecord.decodeText("") +
                this.version + com.dalleria.oms.auth.utility.crypto.CryptoException.xorDecodeMessage("") + this.identifier + com.dalleria.oms.auth.storage2.PairRecord.decodeText("") +
                this.weight + com.dalleria.oms.auth.utility.crypto.CryptoException.xorDecodeMessage("") + this.priority + com.dalleria.oms.auth.storage2.PairRecord.decodeText("") +
                this.span + com.dalleria.oms.auth.utility.crypto.CryptoException.xorDecodeMessage("") + this.rank + com.dalleria.oms.auth.storage2.PairRecord.decodeText("") +
                this.grade + com.dalleria.oms.auth.utility.crypto.CryptoException.xorDecodeMessage("") + Arrays.toString(this.nonce) + com.dalleria.oms.auth.storage2.PairRecord.decodeText("") +
                this.valid + com.dalleria.oms.auth.utility.crypto.CryptoException.xorDecodeMessage("") + this.locked + com.dalleria.oms.auth.storage2.PairRecord.decodeText("");
    }
}
