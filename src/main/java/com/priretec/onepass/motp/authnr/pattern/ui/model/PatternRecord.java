/*
 * Holds one stored pattern entry: an index, a tag, two pattern strings kept in mutable buffers, a
 * wrong-attempt count, a time string and three resolve strings. The record owns the two buffers
 * and their setters reuse them, so maskPatterns can overwrite their current content in place.
 * toJson writes the fields under the KEY_ constants, and toString builds a readable dump from
 * labels returned by decodeText.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.model;

import com.priretec.onepass.motp.api.SmartOTPAuthManager;
import com.priretec.onepass.motp.authnr.KeyDeriver;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternRecord {
    /**
     * JSON keys used by toJson; KEY_INDEX and KEY_ID both receive the index value, and no key
     * carries the tag.
     */
    public static final String KEY_HASH = "PATTERN_HASH";
    public static final String KEY_ID = "PATTERN_ID";
    public static final String KEY_INDEX = "PATTERN_INDEX";
    public static final String KEY_RESOLVE1 = "PATTERN_RESOLVE1";
    public static final String KEY_RESOLVE2 = "PATTERN_RESOLVE2";
    public static final String KEY_RESOLVE3 = "PATTERN_RESOLVE3";
    public static final String KEY_SR = "PATTERN_SR";
    public static final String KEY_TIME = "PATTERN_TIME";
    public static final String KEY_WRONG = "PATTERN_WRONG";
    private int index;
    /**
     * Kept as StringBuffer rather than String so maskPatterns can overwrite the content; the
     * setters never replace this buffer object.
     */
    private StringBuffer sr;
    private StringBuffer hash;
    private int wrongCount;
    private String time;
    private String resolve1;
    private String resolve2;
    private String resolve3;
    private String tag;

    /**
     * sr and hash must not be null, because new StringBuffer(null) throws a NullPointerException;
     * the other strings are stored as given, null included.
     */
    public PatternRecord(int index, String tag, String hash, String sr, int wrong, String time, String resolve1, String resolve2, String resolve3) {
        this.index = index;
        this.sr = new StringBuffer(sr);
        this.hash = new StringBuffer(hash);
        this.wrongCount = wrong;
        this.time = time;
        this.resolve1 = resolve1;
        this.resolve2 = resolve2;
        this.resolve3 = resolve3;
        this.tag = tag;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns a new String taken from the buffer at this moment; maskPatterns does not change
     * strings already returned.
     */
    public String getSr() {
        return this.sr.toString();
    }

    /**
     * Empties the existing buffer and appends the new value instead of creating a new buffer, so
     * maskPatterns still overwrites the same object. Passing null appends the four characters
     * "null".
     */
    public void setSr(String sr) {
        this.sr.setLength(0);
        this.sr.append(sr);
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

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return this.time;
    }

    // Overwrites the stored pattern data in place so it no longer stays in memory
    public void maskPatterns() {
        // Each character is replaced by 'A' and the length is kept, so an sr of 4 characters
        // becomes "AAAA".
        for (int i = 0; i < this.sr.length(); i++) {
            this.sr.setCharAt(i, 'A');
        }
        for (int i2 = 0; i2 < this.hash.length(); i2++) {
            this.hash.setCharAt(i2, 'A');
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    @Override
    public String toString() {
        // Each field is preceded by a label from decodeText; the resolve, time and tag values are
        // each followed by a closing quote, and the whole text ends with '}'. sr and hash are
        // appended from their buffers, so after maskPatterns they show as runs of 'A'.
        StringBuilder stringBuilderInsert = new StringBuilder().insert(0, KeyDeriver.decodeText(""));
        stringBuilderInsert.append(this.index);
        stringBuilderInsert.append(SmartOTPAuthManager.decodeText(""));
        stringBuilderInsert.append((Object) this.sr);
        stringBuilderInsert.append(KeyDeriver.decodeText(""));
        stringBuilderInsert.append((Object) this.hash);
        stringBuilderInsert.append(SmartOTPAuthManager.decodeText(""));
        stringBuilderInsert.append(this.wrongCount);
        stringBuilderInsert.append(KeyDeriver.decodeText(""));
        stringBuilderInsert.append(this.resolve1);
        stringBuilderInsert.append('\'');
        stringBuilderInsert.append(SmartOTPAuthManager.decodeText(""));
        stringBuilderInsert.append(this.resolve2);
        stringBuilderInsert.append('\'');
        stringBuilderInsert.append(KeyDeriver.decodeText(""));
        stringBuilderInsert.append(this.resolve3);
        stringBuilderInsert.append('\'');
        stringBuilderInsert.append(SmartOTPAuthManager.decodeText(""));
        stringBuilderInsert.append(this.time);
        stringBuilderInsert.append('\'');
        stringBuilderInsert.append(KeyDeriver.decodeText(""));
        stringBuilderInsert.append(this.tag);
        stringBuilderInsert.append('\'');
        stringBuilderInsert.append('}');
        return stringBuilderInsert.toString();
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(KEY_INDEX, this.index);
            jSONObject.put(KEY_ID, this.index);
            // The StringBuffer objects themselves are passed here, not the strings from getHash
            // and getSr.
            jSONObject.put(KEY_HASH, this.hash);
            jSONObject.put(KEY_SR, this.sr);
            jSONObject.put(KEY_WRONG, this.wrongCount);
            jSONObject.put(KEY_TIME, this.time);
            jSONObject.put(KEY_RESOLVE1, this.resolve1);
            jSONObject.put(KEY_RESOLVE2, this.resolve2);
            jSONObject.put(KEY_RESOLVE3, this.resolve3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }
}
