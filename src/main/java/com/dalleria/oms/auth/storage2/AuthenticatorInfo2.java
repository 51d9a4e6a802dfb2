/*
 * Holds one authenticator's AAID bytes, protection, version and algorithm codes and registration
 * counter behind plain getters and setters that do no validation. toString builds a one-line dump
 * by putting labels from decode helpers between the field values.
 */
package com.dalleria.oms.auth.storage2;

import com.dalleria.oms.auth.command.RegisterCmd;
import com.dalleria.oms.auth.storage.SDReadWriter;

import java.util.Arrays;

public class AuthenticatorInfo2 {

    private byte[] aaid;
    private short protection, version, algorithm;
    private int regCounter;

    public byte[] getAaid() { return aaid; }
    public short getProtection() { return protection; }
    public short getVersion() { return version; }
    public short getAlgorithm() { return algorithm; }
    public int getRegCounter() { return regCounter; }

    /**
     * Keeps a reference to the caller's array rather than a copy, so later changes to that array
     * show through getAaid and toString.
     */
    public void setAaid(byte[] aaid){ this.aaid = aaid; }
    public void setProtection(short protection){ this.protection = protection; }
    public void setVersion(short version){ this.version = version; }
    public void setAlgorithm(short algorithm){ this.algorithm = algorithm; }
    public void setRegCounter(int regCounter){ this.regCounter = regCounter; }

    @Override
    public String toString() {
        return SDReadWriter.decodeString("")+ Arrays.toString(aaid)+ RegisterCmd.decodeString("")+regCounter+SDReadWriter.decodeString("")+algorithm+RegisterCmd.decodeString("")
                +version+SDReadWriter.decodeString("")+protection+RegisterCmd.decodeString("");
    }
}
