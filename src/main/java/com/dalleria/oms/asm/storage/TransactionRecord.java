/*
 * Holds one transaction's fields as a mutable bean: request id, channel id, origin, payload,
 * signature, user name and a long timestamp. toString joins the fields in its own fixed order and
 * puts a decoded label before each one. The labels alternate between ShortValueHolder.xorDecode
 * and SdCardFileIo.xorDecode, and a trailing label ends the string.
 */
package com.dalleria.oms.asm.storage;

import com.dalleria.oms.asm.enroll.SdCardFileIo;

public class TransactionRecord {
    private String requestId;
    private String channelId;
    private String origin;
    private String payload;
    /**
     * A primitive long, so an unset record reports 0 rather than null.
     */
    private long timestamp;
    private String signature;
    private String userName;

    public String getRequestId() {
        return requestId;
    }

    public String getUserName() {
        return userName;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPayload() {
        return payload;
    }

    public String getOrigin() {
        return origin;
    }

    public String getSignature() {
        return signature;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // The values appear in this order: requestId, channelId, signature, userName, payload,
        // origin, timestamp. Every label before a value at an odd position in that list (first,
        // third, fifth and seventh) comes from ShortValueHolder.xorDecode, and the rest come from
        // SdCardFileIo.xorDecode.
        String str = "";
        str = ShortValueHolder.xorDecode(str);
        String key87 = str;
        // Concatenation turns a null requestId into "null", so a partly filled record still
        // prints; the same holds for each String field below.
        key87 += requestId;
        String key88 = "";
        key88 = SdCardFileIo.xorDecode(key88);
        String key89 = key87 + key88;
        key89 += channelId;
        String key90 = "";
        key90 = ShortValueHolder.xorDecode(key90);
        String key91 = key89 + key90;
        key91 += signature;
        String key92 = "";
        key92 = SdCardFileIo.xorDecode(key92);
        String key93 = key91 + key92;
        key93 += userName;
        String key94 = "";
        key94 = ShortValueHolder.xorDecode(key94);
        String key95 = key93 + key94;
        key95 += payload;
        String key96 = "";
        key96 = SdCardFileIo.xorDecode(key96);
        String key97 = key95 + key96;
        key97 += origin;
        String key98 = "";
        key98 = ShortValueHolder.xorDecode(key98);
        String key99 = key97 + key98;
        // The timestamp is appended as decimal digits, so a value of 0 prints as "0".
        key99 += timestamp;
        String key100 = "";
        // The closing label follows the timestamp and comes from SdCardFileIo.xorDecode, so the
        // string ends the same way as the SdCardFileIo labels between fields.
        key100 = SdCardFileIo.xorDecode(key100);
        return key99 + key100;
    }
}
