/*
 * Holds the input for an authenticate call as a Gson-mapped JSON object: the application
 * identifier, final challenge, candidate key identifiers and transaction entries. parse reads it
 * from text, toJson and toPrettyJson write it back, and toString gives a one-line summary.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.uaf.protocol.Transaction;
import com.priretec.fido.tlv.TlvPacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command2.AuthSigner;

import java.util.Arrays;

public class AuthenticateIn {
    private String appID;
    private String finalChallenge;
    private String[] keyIDs;
    /**
     * The field name fixes the JSON key as transaction, singular, even though it holds an array.
     */
    private Transaction[] transaction;

    /**
     * A syntax error becomes a plain Exception without the Gson cause attached; null input yields
     * null instead of an object.
     */
    public static AuthenticateIn parse(String json) throws Exception {
        Gson gson = new GsonBuilder().create();

        AuthenticateIn authenticateIn;
        try {
            authenticateIn = gson.fromJson(json, AuthenticateIn.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AuthSigner.decryptString(""));
        }

        return authenticateIn;
    }

    public String getAppID() {
        return appID;
    }

    public String getFinalChallenge() {
        return finalChallenge;
    }

    public String[] getKeyIDs() {
        return keyIDs;
    }

    public Transaction[] getTransaction() {
        return transaction;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setKeyIDs(String[] keyIDs) {
        this.keyIDs = keyIDs;
    }

    public void setTransaction(Transaction[] transaction) {
        this.transaction = transaction;
    }

    /**
     * Null fields, for example when there are no transaction entries, are left out of the JSON.
     */
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString(){
        // Arrays.toString renders each transaction through its own toString and prints null for an
        // absent array.
        return TlvPacket.decodeString("")
                + appID + AuthSigner.decryptString("")
                + Arrays.toString(keyIDs) + TlvPacket.decodeString("")
                + finalChallenge + AuthSigner.decryptString("")
                + Arrays.toString(transaction) + TlvPacket.decodeString("");
    }
}
