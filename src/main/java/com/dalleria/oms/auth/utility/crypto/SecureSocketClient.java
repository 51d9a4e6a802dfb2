/*
 * Exchanges framed messages over a plain TCP socket, where each frame is a one-byte message type,
 * a two-byte big-endian body length and the body. A constructor opens the connection, either to
 * one host or to a primary with fallback to a backup. send and receive then share the stream pair
 * until close. receive records the type of the last frame in messageType, and read, write and
 * readFully give raw access to the same streams.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.storage2.PairRecord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SecureSocketClient {

    public static final int TIMEOUT_MS = 300000;
    /**
     * Set by receive from each frame header; send takes its type as a parameter instead.
     */
    protected byte messageType;
    protected Socket socket = null;
    protected DataOutputStream output = null;
    protected DataInputStream input = null;
    private boolean mPrimaryOK = false;

    /**
     * No read timeout is set on this path, so reads block with no time limit.
     */
    public SecureSocketClient(String host, int port) throws ConnectionException {
        try {
            InetAddress inetAddress;
            inetAddress = InetAddress.getByName(host);
            this.socket = new Socket(inetAddress, port);
            this.output = new DataOutputStream(this.socket.getOutputStream());
            this.input = new DataInputStream(this.socket.getInputStream());
        }
        catch (IOException ex) {
            throw new ConnectionException(PairRecord.decodeText(""));
        }
    }

    /**
     * An IOException from the primary is swallowed and leaves mPrimaryOK false, which starts the
     * backup attempt; only a backup failure throws. Both outcomes end with a 300000 ms (five
     * minute) read timeout, and a failure to set it is printed rather than thrown.
     */
    public SecureSocketClient(String primaryIP, int primaryPort, String backupIP, int backupPort) throws ConnectionException {
        try {
            InetAddress inetAddress = InetAddress.getByName(primaryIP);
            this.socket = new Socket(inetAddress, primaryPort);
            this.output = new DataOutputStream(this.socket.getOutputStream());
            this.input = new DataInputStream(this.socket.getInputStream());
            mPrimaryOK = true;

        } catch (IOException e) {
        }

        DebugLog.log("", Sha1Digest.decodeStrings("") + mPrimaryOK);

        if (!mPrimaryOK) {
            try {
                InetAddress inetAddress = InetAddress.getByName(backupIP);
                DebugLog.log("", PairRecord.decodeText(""));
                DebugLog.log("", Sha1Digest.decodeStrings("") + inetAddress + PairRecord.decodeText("") + backupPort);
                this.socket = new Socket(inetAddress, backupPort);
                DebugLog.log("", Sha1Digest.decodeStrings(""));
                this.output = new DataOutputStream(this.socket.getOutputStream());
                this.input = new DataInputStream(this.socket.getInputStream());
            } catch (IOException e2) {
                throw new ConnectionException(PairRecord.decodeText(""));
            }
        }

        try {
            this.socket.setSoTimeout(TIMEOUT_MS);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes input, then output, then the socket; the first IOException stops the sequence and is
     * rethrown with its message appended.
     */
    public void close() throws ConnectionException {
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.output != null) {
                this.output.close();
            }
            if (this.socket != null) {
                this.socket.close();
            }
        }
        catch (IOException ex) {
            throw new ConnectionException(PairRecord.decodeText("") + ex.getMessage());
        }
    }

    /**
     * DataInputStream.readFully blocks until all three header bytes and then the whole body
     * arrive, and it throws on an early end of stream. A header of 05 01 2C sets messageType to 5
     * and reads 300 bytes, while a zero length returns null rather than an empty array.
     */
    public byte[] receive() throws ConnectionException {
        byte[] length = new byte[3];
        try {
            this.input.readFully(length);
            this.messageType = length[0];
            int bodyLength = (0xFF & length[1]) * 256 + (0xFF & length[2]);
            if (0 > bodyLength || bodyLength > 65536) {
                throw new ConnectionException(Sha1Digest.decodeStrings("") + bodyLength);
            }
            if (bodyLength == 0) {
                return null;
            }
            byte[] body = new byte[bodyLength];
            this.input.readFully(body);
            return body;
        }
        catch (IOException e) {
            throw new ConnectionException(PairRecord.decodeText(""));
        }
    }

    /**
     * The header holds only the low 16 bits of payload.length, so a payload must stay under 65536
     * bytes to match what receive decodes; the whole frame goes out in one write call.
     */
    public void send(byte[] payload, byte messageType) throws ConnectionException {
        try {
            byte[] packet = new byte[payload.length + 3];
            packet[0] = messageType;
            packet[1] = (byte) (0xFF & payload.length >> 8);
            packet[2] = (byte) (0xFF & payload.length);
            System.arraycopy(payload, 0, packet, 3, payload.length);
            this.output.write(packet);
        }
        catch (IOException e) {
            throw new ConnectionException(Sha1Digest.decodeStrings(""));
        }
    }

    /**
     * Performs a single read that may fill only part of buffer, and the byte count it gets is
     * discarded.
     */
    public void read(byte[] buffer) throws Exception, IOException {
        this.input.read(buffer);
    }

    public void write(byte[] buffer) throws IOException {
        this.output.write(buffer);
    }

    /**
     * Loops until buffer is full or the stream ends; at end of stream it returns quietly and
     * leaves the rest of buffer unchanged, unlike the DataInputStream.readFully used by receive.
     */
    public void readFully(byte[] buffer) throws IOException {
        int remaining = buffer.length;
        int count = 0;
        int offset = 0;
        while (remaining > 0) {
            count = this.input.read(buffer, offset, remaining);
            if (count == -1) {
                break;
            }
            remaining -= count;
            offset += count;
        }
    }
}
