/*
 * Models an authenticator metadata statement: identity fields, algorithm and protection codes,
 * user verification choices, display settings, root certificates and supported versions. parse and
 * toJson move it to and from JSON through Gson, using the field names as keys, and toString writes
 * a labelled one-line summary. The class also carries static string helpers, of which xorDecode
 * reverses a two-key character XOR.
 */
package com.priretec.fido.uaf.metadata;

import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.protocol.Version;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class MetadataStatement {
    private String aaid;
    private String assertionScheme;
    private short authenticationAlgorithm;		//short
    private short publicKeyAlgAndEncoding;
    private short[] attestationTypes;
    /**
     * Nested arrays mirror a JSON array of arrays; Gson fills both levels, and the outer array
     * stays null when the key is absent.
     */
    private VerificationMethodDescriptor[][] userVerificationDetails;
    private short keyProtection;
    private short matcherProtection;
    private int attachmentHint;
    /**
     * Gson uses the field name, so the JSON key is isSecondFactorOnly, while the accessors are
     * isSecondFactorOnly and setSecondFactorOnly.
     */
    private boolean isSecondFactorOnly;
    private short tcDisplay;	//short
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    /**
     * Certificate strings are kept exactly as they appear in the JSON; nothing here decodes them.
     */
    private String[] attestationRootCertificates;
    private String icon;
    private String description;
    private short authenticatorVersion;
    /**
     * Each Version comes from one element of the upv JSON array; if the key is absent the array
     * stays null.
     */
    private Version[] upv;

    /**
     * Malformed JSON is rethrown as a plain Exception with text from UAFContext.xorDecode and no
     * cause attached.
     */
    public static MetadataStatement parse(String metadata) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        try {
            return gson.fromJson(metadata, MetadataStatement.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(UAFContext.xorDecode(""));
        }
    }

    public String getAaid() {
        return aaid;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public int getAttachmentHint() {
        return attachmentHint;
    }

    public String[] getAttestationRootCertificates() {
        return attestationRootCertificates;
    }

    public short[] getAttestationTypes() {
        return attestationTypes;
    }

    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    public short getPublicKeyAlgAndEncoding() {
        return publicKeyAlgAndEncoding;
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public Version[] getUpv() {
        return upv;
    }

    /**
     * Returns the nested array itself; callers that edit it change this statement.
     */
    public VerificationMethodDescriptor[][] getUserVerificationDetails() {
        return userVerificationDetails;
    }
    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }


    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAttachmentHint(int attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setAttestationRootCertificates(String[] attestationRootCertificates) {
        this.attestationRootCertificates = attestationRootCertificates;
    }

    public void setAttestationTypes(short[] attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    public void setAuthenticatorVersion(short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public void setPublicKeyAlgAndEncoding(short publicKeyAlgAndEncoding) {
        this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
    }

    public void setSecondFactorOnly(boolean isSecondFactorOnly) {
        this.isSecondFactorOnly = isSecondFactorOnly;
    }

    public void setTcDisplay(short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setTcDisplayContentType(String tcDisplayContentType) {
        this.tcDisplayContentType = tcDisplayContentType;
    }

    public void setTcDisplayPNGCharacteristics(
            DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    public void setUpv(Version[] upv) {
        this.upv = upv;
    }

    public void setUserVerificationDetails(
            VerificationMethodDescriptor[][] userVerificationDetails) {
        this.userVerificationDetails = userVerificationDetails;
    }

    /**
     * HTML escaping is off, so characters such as <, >, & and = inside strings like icon are
     * written literally instead of as unicode escapes; pretty printing adds line breaks and
     * indentation.
     */
    public String toJson(){
        String str = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create().toJson(this);

        return str;
    }

    @Override
    public String toString(){
        // Every value is followed by label text from UAFContext.xorDecode; array fields go through
        // Arrays.toString, so an absent array prints as null instead of throwing.
        StringBuilder strb = new StringBuilder();
        strb.append(UAFContext.xorDecode(""));
        strb.append(aaid + UAFContext.xorDecode(""));
        strb.append(description +UAFContext.xorDecode(""));
        strb.append(authenticatorVersion +UAFContext.xorDecode(""));
        strb.append(Arrays.toString(upv) +UAFContext.xorDecode(""));
        strb.append(assertionScheme +UAFContext.xorDecode(""));
        strb.append(authenticationAlgorithm +UAFContext.xorDecode(""));
        strb.append(publicKeyAlgAndEncoding + UAFContext.xorDecode(""));
        strb.append(Arrays.toString(attestationTypes) + UAFContext.xorDecode(""));
        strb.append(Arrays.toString(userVerificationDetails)+UAFContext.xorDecode(""));
        strb.append(keyProtection +UAFContext.xorDecode(""));
        strb.append(matcherProtection + UAFContext.xorDecode(""));
        strb.append(attachmentHint +UAFContext.xorDecode(""));
        strb.append(isSecondFactorOnly + UAFContext.xorDecode(""));
        strb.append(tcDisplay+UAFContext.xorDecode(""));
        strb.append(tcDisplayContentType +UAFContext.xorDecode(""));
        strb.append(Arrays.toString(tcDisplayPNGCharacteristics)+UAFContext.xorDecode(""));
        strb.append(Arrays.toString(attestationRootCertificates) +UAFContext.xorDecode(""));
        strb.append(icon +UAFContext.xorDecode(""));
        return strb.toString();
    }

    // Decodes from the end, XOR-ing characters alternately with 0x6f and 0x72.
    public static String xorDecode(String s) {
        int length = s.length();
        char[] chars = new char[length];
        // Starts at the last index, so the final character always takes 0x6f; each pass handles
        // that index and the one before it, then steps back two. For length 3, index 2 takes 0x6f,
        // index 1 takes 0x72 and index 0 takes 0x6f; for length 2, index 1 takes 0x6f and index 0
        // takes 0x72.
        int i = length - 1;
        while (i >= 0) {
            char c = s.charAt(i);
            int prev = i - 1;
            chars[i] = (char) (c ^ 0x6f);
            // When the character just handled was index 0, which happens for an odd length, there
            // is no earlier partner, so the loop stops here rather than reading index -1.
            if (prev < 0) {
                break;
            }
            i -= 2;
            // i has already moved down two, but prev still holds the partner index, so this write
            // lands on the character just before the one handled above.
            chars[prev] = (char) (s.charAt(prev) ^ 0x72);
        }
        return new String(chars);
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decode(String s) {
        return s;
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decodeString(String s) {
        return s;
    }
}
