package com.dalleria.oms.auth.storage;

import android.content.Context;

import com.priretec.fido.json.Payload;
import com.priretec.fido.json.Record;
import com.priretec.fido.json.SessionRecord;
import com.priretec.fido.json.ShortPair;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.util.Base64Helper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.storage2.KeyRecord2;
import com.dalleria.oms.auth.utility.AssetReader;
import com.dalleria.oms.auth.utility.KeyStoreHelper;
import com.dalleria.oms.auth.utility.crypto.MessageEncoder;

public class AuthSetup {

    private static final String textO = "";
    public static final String textK = "";
    public static final String textF = "";
    public static final String textU = "";
    public static final String textQ = "";

    public static final String textA = "";

    public static final String textS = "";

    public static final String textZ = "";

    public static final String textL = "";
    public static final String textJ = "";

    public static boolean setUpSecureStore(Context context) {
        OnePassLogger.d(textO, KeyRecord2.unscramble(""),
                MessageEncoder.decodeText(""));
        Payload payload = new Payload();

        if (!configureRequest(payload)) {
            OnePassLogger.w(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            OnePassLogger.d(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            return false;
        }
        if (!AssetReader.loadAssetInto(context, textF, payload)) {
            OnePassLogger.w(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            OnePassLogger.d(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            return false;
        }

        byte[] aesKey = AssetReader.readAssetBytes(context, textU);

        if (aesKey == null) {
            OnePassLogger.w(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            OnePassLogger.d(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            return false;
        }

        String aesCode = Base64Helper.encodeNoWrapToString(aesKey);
        payload.setNames(new String[]{aesCode});

        if (!SDReadWriter.writeText(payload.toJson3(), textK)) {
            OnePassLogger.w(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            OnePassLogger.d(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            return false;
        }

        byte[] tmp = null;
        try {
            tmp = CryptoHelper.generateAesKey();
        } catch (TlvException ex) {
            OnePassLogger.e(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText("") + ex.getMessage());
        }
        if (!SDReadWriter.writeBytes(tmp, textQ)) {
            OnePassLogger.w(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            OnePassLogger.d(textO, KeyRecord2.unscramble(""),
                    MessageEncoder.decodeText(""));
            return false;
        }

        OnePassLogger.d(textO, KeyRecord2.unscramble(""),
                MessageEncoder.decodeText(""));
        return true;
    }

    private static boolean configureRequest(Payload payload) {
        OnePassLogger.d(textO,
                MessageEncoder.decodeText(""),
                KeyRecord2.unscramble(""));
        payload.setToken(AuthConstants.keyTextF);
        payload.setHash(MessageEncoder.decodeText(""));
        payload.setKind((short) 1);

        ShortPair pair = new ShortPair();
        pair.setFirst((short) 1);
        pair.setSecond((short) 0);
        payload.setItems(new ShortPair[]{pair});

        payload.setSessionId(textA);
        payload.setSize((short) 2);
        payload.setLevel((short) 257);
        payload.setValues(new short[]{15879, 15880});

        Record record = new Record();
        record.setId(4);

        payload.setGroups(new Record[][]{{record}});
        payload.setRank((short) 1);
        payload.setIndex((short) 1);
        payload.setCount(1);
        payload.setEnabled(false);
        payload.setCode((short) 3);
        payload.setUuid(textZ);

        SessionRecord sar = new SessionRecord();
        sar.setCount(320);
        sar.setTotal(240);
        sar.setStatus((byte) 16);
        sar.setMode((byte) 2);
        sar.setTypeCode((byte) 0);
        sar.setChannel((byte) 0);
        sar.setLevel((byte) 0);

        payload.setEntries(new SessionRecord[]{sar});

        OnePassLogger.d(textO,
                KeyRecord2.unscramble(""),
                MessageEncoder.decodeText(""));
        return true;
    }

    public static boolean loadKeyMaterial(Context context) {
        OnePassLogger.d(textO,
                MessageEncoder.decodeText(""),
                KeyRecord2.unscramble(""));
        Payload payload = AssetReader.loadAssetConfig(context, textS);
        if (payload == null) {
            OnePassLogger.w(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            OnePassLogger.d(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            return false;
        }

        byte[][] keyBytesList = new byte[1][];
        byte[] keyBytes = AssetReader.readAssetBytes(context, textJ);
        if (keyBytes == null) {
            OnePassLogger.w(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            OnePassLogger.d(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            return false;
        }
        keyBytesList[0] = keyBytes;


        byte[] publicKeyBytes = AssetReader.readAssetBytes(context, textL);
        if (publicKeyBytes == null) {
            OnePassLogger.w(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            OnePassLogger.d(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            return false;
        }

        byte[] assetBytes = AssetReader.readAssetBytes(context, textZ);
        if (assetBytes == null) {
            OnePassLogger.w(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            OnePassLogger.d(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            return false;
        }

        if (!KeyStoreHelper.saveKeyHandle(context, payload, publicKeyBytes, keyBytesList,
                assetBytes, (short) 64, (byte) 10, (short) 4)) {
            OnePassLogger.w(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            OnePassLogger.d(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            return false;
        }

        OnePassLogger.d(textO,
                MessageEncoder.decodeText(""),
                KeyRecord2.unscramble(""));
        return true;
    }

    public static boolean checkIntegrity(Context context) {
        OnePassLogger.d(textO,
                MessageEncoder.decodeText(""),
                KeyRecord2.unscramble(""));

        if (!KeyStoreHelper.removeKeyHandle(context, "".getBytes())) {
            OnePassLogger.w(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            OnePassLogger.d(textO,
                    MessageEncoder.decodeText(""),
                    KeyRecord2.unscramble(""));
            return false;
        }

        OnePassLogger.d(textO,
                MessageEncoder.decodeText(""),
                KeyRecord2.unscramble(""));
        return true;
    }

    // Decodes a string scrambled by XOR with two alternating keys, working from the end.
    public static String decodeText(String source) {
        int length = source.length();
        char[] chars = new char[length];

        for (int i = length - 1; i >= 0; i--) {
            chars[i] = (char) (source.charAt(i) ^ '$');
            if (i - 1 < 0) {
                break;
            }
            chars[--i] = (char) (source.charAt(i) ^ '\u0007');
        }
        return new String(chars);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
