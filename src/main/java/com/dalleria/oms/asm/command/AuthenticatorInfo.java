/*
 * Describes one authenticator as a Gson-mapped JSON object. It covers supported versions,
 * enrollment and roaming flags, extension IDs, transaction-display settings, assertion and
 * attestation details, protection types, and presentation text such as title and icon. Fields are
 * boxed, so unset ones stay null and drop out of toJson output; most getters return primitives and
 * so unbox them. parse fills an instance from text, the setters fill one in code, and toString
 * lists every field.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.uaf.protocol.Version;
import com.priretec.fido.json.SessionRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command.Version2;

import java.util.Arrays;

public class AuthenticatorInfo {
    /**
     * Every field is a boxed type or an array and stays null until it is set or parsed. Gson maps
     * each field by its exact name, so keys such as isUserEnrolled keep the is prefix.
     */
    private Version[] asmVersions;
    private Boolean isUserEnrolled;
    private Boolean isSecondFactorOnly;
    private Boolean isRoamingAuthenticator;
    private String[] supportedExtensionIDs;
    private Short tcDisplay;
    private String tcDisplayContentType;
    private SessionRecord[] tcDisplayPNGCharacteristics;
    private String assertionScheme;
    private Short authenticationAlgorithm;
    private Short[] attestationTypes;
    private Short keyProtection;
    private Short matcherProtection;
    private String aaid;

    /**
     * userVerification and attachmentHint are Integer while the other numeric fields are Short, so
     * only these two accept JSON values beyond the short range.
     */
    private Integer userVerification;
    private Integer attachmentHint;
    private Boolean hasSettings;

    private Short authenticatorIndex;
    private String title;
    private String description;
    private String icon;

    /**
     * Malformed JSON becomes a plain Exception. JSON that merely omits a field leaves that field
     * null rather than failing.
     */
    public static AuthenticatorInfo parse(String json) throws Exception {
        Gson gson = new GsonBuilder().create();

        AuthenticatorInfo authenticatorInfo;
        try {
            authenticatorInfo = gson.fromJson(json, AuthenticatorInfo.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AppRegistration.decryptString(""));
        }

        return authenticatorInfo;
    }

    public String getAaid() {
        return aaid;
    }

    public Version[] getAsmVersions() {
        return asmVersions;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    /**
     * This getter unboxes attachmentHint, so it throws NullPointerException while that field is
     * unset. The same holds for every getter here that returns short, int or boolean; the String
     * and array getters return null instead.
     */
    public int getAttachmentHint() {
        return attachmentHint;
    }

    public Short[] getAttestationTypes() {
        return attestationTypes;
    }

    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public short getAuthenticatorIndex() {
        return authenticatorIndex;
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

    public String[] getSupportedExtensionIDs() {
        return supportedExtensionIDs;
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public SessionRecord[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public String getTitle() {
        return title;
    }

    public int getUserVerification() {
        return userVerification;
    }

    /**
     * The accessor is isHasSettings, but the field and its JSON key are hasSettings.
     */
    public boolean isHasSettings() {
        return hasSettings;
    }

    public boolean isRoamingAuthenticator() {
        return isRoamingAuthenticator;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public boolean isUserEnrolled() {
        return isUserEnrolled;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setAsmVersions(Version[] asmVersions) {
        this.asmVersions = asmVersions;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    /**
     * Setters with primitive parameters, like this one, autobox their argument, so after one call
     * the matching getter no longer throws on unboxing.
     */
    public void setAttachmentHint(int attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setAttestationTypes(Short[] attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    public void setAuthenticatorIndex(short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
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

    public void setRoamingAuthenticator(boolean roamingAuthenticator) {
        isRoamingAuthenticator = roamingAuthenticator;
    }

    public void setSecondFactorOnly(boolean secondFactorOnly) {
        isSecondFactorOnly = secondFactorOnly;
    }

    public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
        this.supportedExtensionIDs = supportedExtensionIDs;
    }

    public void setTcDisplay(short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setTcDisplayContentType(String tcDisplayContentType) {
        this.tcDisplayContentType = tcDisplayContentType;
    }

    public void setTcDisplayPNGCharacteristics(SessionRecord[] tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserEnrolled(boolean userEnrolled) {
        isUserEnrolled = userEnrolled;
    }

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    /**
     * Only non-null fields appear, since Gson skips nulls by default; an instance given just a few
     * setter calls yields a short object.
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
    public String toString() {
        // Fields appear in a different order from their declaration, starting with
        // authenticatorIndex. This method reads the fields directly rather than through the
        // unboxing getters, so unset values print as the text null instead of throwing.
        return Version2.decodeText("")
                + authenticatorIndex + AppRegistration.decryptString("")
                + Arrays.toString(asmVersions) + Version2.decodeText("")
                + isUserEnrolled + AppRegistration.decryptString("")
                + hasSettings + Version2.decodeText("")
                + aaid + AppRegistration.decryptString("")
                + assertionScheme + Version2.decodeText("")
                + authenticationAlgorithm + AppRegistration.decryptString("")
                + Arrays.toString(attestationTypes) + Version2.decodeText("")
                + userVerification + AppRegistration.decryptString("")
                + keyProtection + Version2.decodeText("")
                + matcherProtection + AppRegistration.decryptString("")
                + attachmentHint + Version2.decodeText("")
                + isSecondFactorOnly + AppRegistration.decryptString("")
                + isRoamingAuthenticator + Version2.decodeText("")
                + Arrays.toString(supportedExtensionIDs) + AppRegistration.decryptString("")
                + tcDisplay + Version2.decodeText("")
                + tcDisplayContentType + AppRegistration.decryptString("")
                + Arrays.toString(tcDisplayPNGCharacteristics) + Version2.decodeText("")
                + title + AppRegistration.decryptString("")
                + description + Version2.decodeText("")
                + icon + AppRegistration.decryptString("");
    }
}
