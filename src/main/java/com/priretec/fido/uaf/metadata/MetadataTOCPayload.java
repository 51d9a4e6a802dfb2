/*
 * Holds an int no, a nextUpdate string and an array of MetadataTOCPayloadEntry objects, and
 * converts them to and from JSON through the shared GJson.gson instance, so the JSON format
 * follows however that instance is configured.
 */
package com.priretec.fido.uaf.metadata;

import com.priretec.fido.uaf.util.FileHelper;
import com.priretec.fido.uaf.application.GJson;
import com.google.gson.JsonSyntaxException;

public class MetadataTOCPayload {
    private int no;
    private String nextUpdate;
    private MetadataTOCPayloadEntry[] entries;

    public int getNo() {
        return no;
    }
    public void setNo(int no) {
        this.no = no;
    }
    public String getNextUpdate() {
        return nextUpdate;
    }
    public void setNextUpdate(String nextUpdate) {
        this.nextUpdate = nextUpdate;
    }
    public MetadataTOCPayloadEntry[] getEntries() {
        return entries;
    }
    public void setEntries(MetadataTOCPayloadEntry[] entries) {
        this.entries = entries;
    }
    public String toJson() {
        return GJson.gson.toJson(this);
    }

    /**
     * Malformed JSON is rethrown as a plain Exception with a message from FileHelper.decode,
     * without the original cause.
     */
    public static MetadataTOCPayload parse(String metadata) throws Exception {
        try{
            return GJson.gson.fromJson(metadata, MetadataTOCPayload.class);
        }catch(JsonSyntaxException e){
            throw new Exception(FileHelper.decode(""));
        }
    }
}
