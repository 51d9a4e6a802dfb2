/*
 * Holds one stored pattern entry: its index, id, hash, point sequence, wrong-attempt count, time
 * and three resolve strings, and turns it into text or a JSONObject. The sequence and hash live in
 * mutable StringBuffers so that wipe() can overwrite them in place, while the getters hand out
 * String copies. The static decodeString helper turns stored character data back into text, and
 * PatternUtility calls it when it builds log messages and the charset name for getBytes.
 */
package com.priretec.lockmodule.model;

import com.priretec.lockmodule.StringDecoder;
import com.priretec.lockmodule.core.ErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternRecord {
    /**
     * These are the key names under which toJson stores each field. SR holds the sequence, WRONG
     * the wrong count, and the three RESOLVE keys match resolve1 to resolve3.
     */
    public static final String HASH_KEY = "PATTERN_HASH";
    public static final String ID_KEY = "PATTERN_ID";
    public static final String INDEX_KEY = "PATTERN_INDEX";
    public static final String SR_KEY = "PATTERN_SR";
    public static final String RESOLVE2_KEY = "PATTERN_RESOLVE2";
    public static final String RESOLVE1_KEY = "PATTERN_RESOLVE1";
    public static final String TIME_KEY = "PATTERN_TIME";
    public static final String WRONG_KEY = "PATTERN_WRONG";
    public static final String RESOLVE3_KEY = "PATTERN_RESOLVE3";

    private int index;
    /**
     * Sequence and hash are StringBuffers rather than Strings so that wipe() can overwrite their
     * characters and the setters can refill the same buffer object.
     */
    private StringBuffer sequence;
    private StringBuffer hash;
    private int wrongCount;
    private String resolve1;
    private String resolve2;
    private String resolve3;
    private String time;
    private String patternId;

    /**
     * Sequence and hash are copied into fresh buffers, and a null for either throws
     * NullPointerException from the StringBuffer constructor. The other string arguments may be
     * null.
     */
    public PatternRecord(int index, String id, String hash, String sequence, int wrongCount, String time, String resolve1, String resolve2, String resolve3) {
        this.index = index;
        this.sequence = new StringBuffer(sequence);
        this.hash = new StringBuffer(hash);
        this.wrongCount = wrongCount;
        this.time = time;
        this.resolve1 = resolve1;
        this.resolve2 = resolve2;
        this.resolve3 = resolve3;
        this.patternId = id;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSequence() {
        return this.sequence.toString();
    }

    /**
     * Clears and refills the existing buffer instead of replacing it, so a later wipe() still
     * reaches the new contents.
     */
    public void setSequence(String sequence) {
        this.sequence.setLength(0);
        this.sequence.append(sequence);
    }
    public String getHash() {
        return this.hash.toString();
    }

    public void setHash(String hash) {
        this.hash.setLength(0);
        this.hash.append(hash);
    }
    public int getWrongCount() {
        return this.wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public String getResolve1() {
        return this.resolve1;
    }

    public void setResolve1(String resolve1) {
        this.resolve1 = resolve1;
    }
    public String getResolve2() {
        return this.resolve2;
    }

    public void setResolve2(String resolve2) {
        this.resolve2 = resolve2;
    }
    public String getResolve3() {
        return this.resolve3;
    }

    public void setResolve3(String resolve3) {
        this.resolve3 = resolve3;
    }

    public String getTime() {
        return this.time;
    }
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Replaces every character of sequence and hash with 'A' and keeps their lengths, so a
     * 4-character sequence becomes "AAAA". Strings returned earlier by getSequence or getHash are
     * separate copies and stay unchanged, and the other fields are left as they are.
     */
    public void wipe() {
        char masked = 'A';
        for (int i = 0; i < this.sequence.length(); i++) {
            this.sequence.setCharAt(i, masked);
        }
        for (int i = 0; i < this.hash.length(); i++) {
            this.hash.setCharAt(i, masked);
        }
    }

    public void setPatternId(String id) {
        this.patternId = id;
    }

    public String getPatternId() {
        return this.patternId;
    }

    /**
     * Builds one line of text with a label fragment before each field, in the order index,
     * sequence, hash, wrong count, resolve1, resolve2, resolve3, time and id. Each of the last
     * five values is followed by a single quote, and a closing brace ends the text. Sequence and
     * hash show their current contents, which are all 'A' after wipe().
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(ErrorMessages.decode("")).append(this.index);
        builder.append(StringDecoder.decode("")).append((Object) this.sequence);
        builder.append(ErrorMessages.decode("")).append((Object) this.hash);
        builder.append(StringDecoder.decode("")).append(this.wrongCount);
        builder.append(ErrorMessages.decode(""));
        builder.append(this.resolve1).append('\'');
        builder.append(StringDecoder.decode(""));
        builder.append(this.resolve2).append('\'');
        builder.append(ErrorMessages.decode(""));
        builder.append(this.resolve3).append('\'');
        builder.append(StringDecoder.decode(""));
        builder.append(this.time).append('\'');
        builder.append(ErrorMessages.decode(""));
        builder.append(this.patternId).append('\'');
        builder.append('}');
        return builder.toString();
    }

    /**
     * Puts all nine fields under the key constants, with hash and sequence passed as StringBuffer
     * objects rather than Strings. A JSONException is only printed, so the result may hold just
     * the fields added before the failure. A key whose value is null is left out, because
     * JSONObject.put removes the mapping for a null value.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(INDEX_KEY, this.index);
            jsonObject.put(ID_KEY, this.patternId);
            jsonObject.put(HASH_KEY, this.hash);
            jsonObject.put(SR_KEY, this.sequence);
            jsonObject.put(WRONG_KEY, this.wrongCount);
            jsonObject.put(TIME_KEY, this.time);
            jsonObject.put(RESOLVE1_KEY, this.resolve1);
            jsonObject.put(RESOLVE2_KEY, this.resolve2);
            jsonObject.put(RESOLVE3_KEY, this.resolve3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Decodes a string obfuscated with two alternating XOR keys, walking from the end.
     */
    public static String decodeString(String encoded) {
        // Walks backwards two characters per pass: the last character is XORed with 0x5b, the one
        // before it with 0x1c, and so on alternately, so the key a position gets depends on its
        // distance from the end. For a 3-character input, positions 2 and 0 use 0x5b and position
        // 1 uses 0x1c, and the break ends the loop once position 0 is done.
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char current = encoded.charAt(index);
            int previous = index - 1;
            decoded[index] = (char) (current ^ 0x5b);
            if (previous < 0) {
                break;
            }
            index -= 2;
            decoded[previous] = (char) (encoded.charAt(previous) ^ 0x1c);
        }
        return new String(decoded);
    }

    /** Hidden-string decoder alias: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
