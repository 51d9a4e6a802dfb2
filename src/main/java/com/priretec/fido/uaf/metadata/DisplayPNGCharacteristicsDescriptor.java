/*
 * Describes PNG image characteristics (size, bit depth, colour type, compression, filter,
 * interlace and an optional palette) parsed from JSON by Gson; MetadataStatement keeps an array of
 * these in tcDisplayPNGCharacteristics.
 */
package com.priretec.fido.uaf.metadata;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.processor.RegReq;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class DisplayPNGCharacteristicsDescriptor {
    /**
     * width and height are ints while the five other settings are single bytes, so Gson reads
     * those JSON numbers into the byte type.
     */
    private int width;
    private int height;
    private byte bitDepth;
    private byte colorType;
    private byte compression;
    private byte filter;
    private byte interlace;
    /**
     * Each entry is an rgbPalletteEntry object; the array stays null when the JSON has no plte
     * key.
     */
    private rgbPalletteEntry[] plte;

    /**
     * Malformed JSON becomes a plain Exception whose message comes from SendUAFResponse.xorDecode;
     * the JsonSyntaxException is not kept as the cause.
     */
    public static DisplayPNGCharacteristicsDescriptor parse(String strMetadata) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        try {
            return gson.fromJson(strMetadata, DisplayPNGCharacteristicsDescriptor.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(SendUAFResponse.xorDecode(""));
        }
    }

    public byte getBitDepth() {
        return bitDepth;
    }

    public byte getColorType() {
        return colorType;
    }

    public byte getCompression() {
        return compression;
    }

    public byte getFilter() {
        return filter;
    }

    public int getHeight() {
        return height;
    }

    public byte getInterlace() {
        return interlace;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements also changes this
     * descriptor and later toJson output.
     */
    public rgbPalletteEntry[] getPlte() {
        return plte;
    }

    public int getWidth() {
        return width;
    }

    public void setBitDepth(byte bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    public void setCompression(byte compression) {
        this.compression = compression;
    }

    public void setFilter(byte filter) {
        this.filter = filter;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInterlace(byte interlace) {
        this.interlace = interlace;
    }

    public void setPlte(rgbPalletteEntry[] plte) {
        this.plte = plte;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String toJson() {
        String str = new GsonBuilder().setPrettyPrinting().create().toJson(this);

        return str;
    }

    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder();
        strb.append(RegReq.decode(""));
        strb.append(width +SendUAFResponse.xorDecode(""));
        strb.append(height +RegReq.decode(""));
        strb.append(bitDepth +SendUAFResponse.xorDecode(""));
        strb.append(colorType +RegReq.decode(""));
        strb.append(compression +SendUAFResponse.xorDecode(""));
        strb.append(filter +RegReq.decode(""));
        strb.append(interlace +SendUAFResponse.xorDecode(""));
        // Arrays.toString prints null for a missing palette and otherwise each entry's own
        // toString, with label texts alternating between RegReq.decode and
        // SendUAFResponse.xorDecode.
        strb.append(Arrays.toString(plte) +RegReq.decode(""));
        return strb.toString();
    }
}
