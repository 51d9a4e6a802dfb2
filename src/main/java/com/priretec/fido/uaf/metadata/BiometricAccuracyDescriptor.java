/*
 * Holds biometric accuracy figures read from metadata JSON through Gson, and writes them back as
 * pretty-printed JSON or a labelled text line.
 */
package com.priretec.fido.uaf.metadata;

import com.priretec.fido.client.asm.process.ASMRequester;
import com.priretec.fido.uaf.application.UAFContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class BiometricAccuracyDescriptor {

    /**
     * Boxed types let Gson leave a field null when its JSON key is absent; the getters then report
     * 0, so a missing maxRetries and an explicit 0 look the same to callers.
     */
    private Double FAR;
    private Double FRR;
    private Double EER;
    private Double FAAR;
    private Short maxReferenceDataSets;
    private Short maxRetries;
    private Short blockSlowdown;

    /**
     * Gson maps JSON keys to these field names as written, for example FAR and maxRetries;
     * malformed JSON raises JsonSyntaxException, which is replaced by a plain Exception whose
     * message comes from UAFContext.xorDecode, dropping the original cause.
     */
    public static BiometricAccuracyDescriptor parse(String strMetadata) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        try {
            return gson.fromJson(strMetadata, BiometricAccuracyDescriptor.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(UAFContext.xorDecode(""));
        }
    }

    public short getBlockSlowdown() {
        return blockSlowdown == null ? 0 : blockSlowdown;
    }

    public double getEER() {
        return EER == null ? 0 : EER;
    }

    public double getFAAR() {
        return FAAR == null ? 0 : FAAR;
    }

    public double getFAR() {
        return FAR == null ? 0 : FAR;
    }

    public double getFRR() {
        return FRR == null ? 0 : FRR;
    }

    public short getMaxReferenceDataSets() {
        return maxReferenceDataSets == null ? 0 : maxReferenceDataSets;
    }

    public short getMaxRetries() {
        return maxRetries == null ? 0 : maxRetries;
    }

    public void setBlockSlowdown(short blockSlowdown) {
        this.blockSlowdown = blockSlowdown;
    }

    public void setEER(double eER) {
        this.EER = eER;
    }

    public void setFAAR(double fAAR) {
        this.FAAR = fAAR;
    }

    public void setFAR(double fAR) {
        this.FAR = fAR;
    }

    public void setFRR(double fRR) {
        this.FRR = fRR;
    }

    public void setMaxReferenceDataSets(short maxReferenceDataSets) {
        this.maxReferenceDataSets = maxReferenceDataSets;
    }

    public void setMaxRetries(short maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Gson skips null fields by default, so values never set or parsed are left out of the JSON
     * rather than written as 0.
     */
    public String toJson() {
        String str = new GsonBuilder().setPrettyPrinting().create().toJson(this);

        return str;
    }

    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder();
        strb.append(ASMRequester.decode(""));
        // Unset fields print as null here, unlike the getters, which return 0.
        strb.append(FAR +UAFContext.xorDecode(""));
        strb.append(FRR +ASMRequester.decode(""));
        strb.append(EER +UAFContext.xorDecode(""));
        strb.append(maxReferenceDataSets +ASMRequester.decode(""));
        strb.append(maxRetries +UAFContext.xorDecode(""));
        strb.append(blockSlowdown + ASMRequester.decode(""));
        return strb.toString();
    }

}
