/*
 * Holds one data record's fields as a plain mutable bean with no checks, so any field stays null
 * or zero until its setter runs. Array setters keep the caller's own array reference, so later
 * changes to that array show through the getters.
 */
package com.dalleria.oms.auth.storage2;

import java.util.Arrays;

public class DataBlock {
    private byte[] payload;
    private byte[] digest;
    private long timestamp;
    private int revision;
    private byte[] tail;
    private int channel;

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getDigest() {
        return digest;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRevision() {
        return revision;
    }

    public byte[] getTail() {
        return tail;
    }

    public int getChannel() {
        return channel;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setTail(byte[] tail) {
        this.tail = tail;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        // Builds a debug string in the order payload, channel, revision, digest, timestamp, tail,
        // which is not the declaration order. Arrays.toString prints a null array as null, and the
        // labels between fields come from two decoders used in turn.
        return com.dalleria.oms.auth.command.RegisterCmd.decodeString("") + Arrays.toString(this.payload) + com.dalleria.oms.asm.storage.RegisterInfoReader.xorDecode("") + this.channel +
                com.dalleria.oms.auth.command.RegisterCmd.decodeString("") + this.revision + com.dalleria.oms.asm.storage.RegisterInfoReader.xorDecode("") +
                Arrays.toString(this.digest) + com.dalleria.oms.auth.command.RegisterCmd.decodeString("") + this.timestamp + com.dalleria.oms.asm.storage.RegisterInfoReader.xorDecode("") +
                Arrays.toString(tail) + com.dalleria.oms.auth.command.RegisterCmd.decodeString("");
    }
}
