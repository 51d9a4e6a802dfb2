/*
 * Turns a fido Payload that describes an authenticator into an AuthenticatorRecord, and stores or
 * removes such records through the AuthenticatorDbHelper singleton. buildRequest copies payload
 * fields and serializes the list-valued ones to JSON with Gson. saveRequest stamps each new record
 * with a short counter read from the database, then writes the counter back incremented, so
 * records saved one after another get consecutive attachment hints.
 */
package com.dalleria.oms.asm.utility;

import android.content.Context;

import com.priretec.fido.json.Payload;
import com.priretec.fido.json.ShortPair;
import com.google.gson.Gson;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;

public class AuthRequestHelper {

    /**
     * The authenticator type is stored as JSON of a one-element ShortPair array built from (1, 0).
     * Extension ids and the assertion scheme are also stored as Gson JSON. The enrolment,
     * second-factor, settings and roaming flags are fixed here rather than taken from req.
     */
    static AuthenticatorRecord buildRequest(Payload req, int settingsFlags, String title, String attestationType) {
        AuthenticatorRecord record = new AuthenticatorRecord();

        record.setDescription(req.getToken());

        ShortPair[] pairOfAuthType = new ShortPair[1];
        ShortPair authTypePair = new ShortPair((short)1, (short)0);
        pairOfAuthType[0] = authTypePair;
        Gson authTypePairGson = new Gson();
        String json = authTypePairGson.toJson(pairOfAuthType);
        record.setAuthenticatorType(json);
        record.setUserEnrolled(true);
        record.setSecondFactorOnly(false);

        record.setIcon("");
        record.setAuthenticationAlg(req.getSize());
        Gson eids = new Gson();
        json = eids.toJson(req.getValues());
        record.setSupportedExtensionIds(json);
        record.setSettingsFlags(settingsFlags);
        record.setAuthenticatorIndex(req.getRank());
        record.setTcDisplay(req.getIndex());
        record.setUserVerification(req.getCount());

        record.setHasSettings(false);
        record.setRoamingAuthenticator(false);

        record.setTcContentType(RandomKeyGenerator.unscramble(""));
        record.setKeyProtection(req.getCode());
        record.setAaid(req.getUuid());
        Gson assertionScheme = new Gson();
        json = assertionScheme.toJson(req.getEntries());
        record.setAssertionScheme(json);

        record.setTitle(title);
        record.setAttestationTypes(attestationType);
        record.setAsmVersions(req.getLabel());
        return record;
    }


    public static boolean saveRequest(Context context, Payload req, int settingsFlags, String deviceTitle, String attestationTypes) {
        AuthenticatorRecord record = buildRequest(req, settingsFlags, deviceTitle, attestationTypes);
        if (record == null) {
            return false;
        }

        AuthenticatorDbHelper dbHelper = AuthenticatorDbHelper.getInstance(context);
        short index = dbHelper.readShortValue();

        // The counter value read from the database becomes this record's attachment hint before
        // insertion.
        record.setAttachmentHint(index);

        if(!dbHelper.insertRecord(record)) return false;

        // The counter advances only after a successful insert. If the update then fails, the
        // method returns false with the record already stored. Because the counter is a short,
        // 32767 wraps to -32768.
        index++;
        if(!dbHelper.updateAllShort(index)) return false;

        return true;
    }

    /**
     * Returns whatever deleteRecord reports for the given aaid.
     */
    public static boolean deleteRequest(Context context, String aaid) {
        AuthenticatorDbHelper dbHelper = AuthenticatorDbHelper.getInstance(context);
        if(!dbHelper.deleteRecord(aaid)) return false;
        return true;
    }
}
