/*
 * Holds code-entry settings (base, minimum length, retries, slowdown) parsed from metadata JSON
 * with Gson, and writes them back as pretty-printed JSON or a labelled string.
 */
package com.priretec.fido.uaf.metadata;

import com.priretec.fido.client.asm.process.ASM;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class CodeAccuracyDescriptor {
    /**
     * Primitive shorts mean a JSON key that is absent leaves the field at 0, and toJson always
     * writes all four fields.
     */
    private short base;
    private short minLength;
    private short maxRetries;
    private short blockSlowdown;

    /**
     * A JsonSyntaxException from malformed input is rethrown as a plain Exception with a message
     * from ASM.decode, so the original cause is not attached.
     */
    public static CodeAccuracyDescriptor parse(String strMetadata) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        try {
            return gson.fromJson(strMetadata, CodeAccuracyDescriptor.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(ASM.decode(""));
        }
    }


    public short getBase() {
        return base;
    }

    public short getBlockSlowdown() {
        return blockSlowdown;
    }

    public short getMaxRetries() {
        return maxRetries;
    }

    public short getMinLength() {
        return minLength;
    }

    public void setBase(short base) {
        this.base = base;
    }

    public void setBlockSlowdown(short blockSlowdown) {
        this.blockSlowdown = blockSlowdown;
    }

    public void setMaxRetries(short maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setMinLength(short minLength) {
        this.minLength = minLength;
    }

    public String toJson() {
        String str = new GsonBuilder().setPrettyPrinting().create().toJson(this);

        return str;
    }

    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder();
        // Values follow the declaration order, each followed by label text from ASM.decode.
        strb.append(ASM.decode(""));
        strb.append(base +ASM.decode(""));
        strb.append(minLength +ASM.decode(""));
        strb.append(maxRetries +ASM.decode(""));
        strb.append(blockSlowdown +ASM.decode(""));
        return strb.toString();
    }
}
