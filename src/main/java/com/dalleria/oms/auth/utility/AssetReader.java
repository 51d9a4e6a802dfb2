/*
 * Loads files bundled in the app's Android assets and turns them into a Payload configuration.
 * loadAssetInto reads raw bytes through readAssetBytes and stores their Base64 form in an existing
 * Payload's label. loadAssetConfig reads text through readAssetText and parses it as JSON into a
 * new Payload. Read failures are logged and reported as null or false rather than thrown. A
 * two-key XOR transform and an identity decode sit alongside and share no state with the loaders.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;

import com.priretec.fido.json.Payload;
import com.priretec.fido.util.Base64Helper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.command2.AuthSigner;
import com.dalleria.oms.auth.utility.crypto.MessageEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    private static final String TAG = "AssetReader";

    /**
     * Sizes the buffer from available() and reads it in one call. Returns null when the asset
     * can't be opened, when available() reports zero, or when any exception is thrown, so callers
     * can't tell an empty asset from a missing one.
     */
    public static byte[] readAssetBytes(Context context, String fileName) {
        OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));

        byte[] data = null;
        OnePassLogger.i(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString("") + fileName);
        try {
            InputStream is = context.getAssets().open(fileName);

            if (is.available() > 0) {
                int size = is.available();
                data = new byte[size];
                is.read(data, 0, data.length);
                is.close();
                OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));

                return data;
            }
        } catch(Exception e) {
            OnePassLogger.e(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString("") + e.getMessage());
            OnePassLogger.e(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));
        }
        OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));

        return null;
    }

    /**
     * Rebuilds the text line by line, appending the same separator text after every line, the last
     * one included. Any exception while opening, decoding or reading returns null. The finally
     * block closes the reader whenever it was created, on both paths.
     */
    private static String readAssetText(Context context, String fileName, String encd) {
        OnePassLogger.d(TAG, AuthSigner.decryptString(""), MessageEncoder.decodeText(""));

        StringBuffer sb = new StringBuffer();
        BufferedReader bufferedReader = null;
        String line = null;
        OnePassLogger.i(TAG, AuthSigner.decryptString(""), MessageEncoder.decodeText("") + fileName);
        OnePassLogger.i(TAG, AuthSigner.decryptString(""), MessageEncoder.decodeText("") + encd);

        try {
            InputStream is = context.getAssets().open(fileName);
            // encd is used as a charset name, so a name the platform does not support makes this
            // constructor throw and the method return null.
            bufferedReader = new BufferedReader(new InputStreamReader(is, encd));

            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append(AuthSigner.decryptString(""));
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString("") + e.getMessage());
            OnePassLogger.e(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));
            OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));

            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    OnePassLogger.e(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString("") + e.getMessage());
                }
            }
        }
        OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));

        return sb.toString();
    }

    /**
     * Changes the given config instead of returning a new one. On success its label becomes a
     * decoded prefix followed by the no-wrap Base64 of the asset bytes, and true is returned. If
     * readAssetBytes gives null, config is left untouched and false is returned.
     */
    public static boolean loadAssetInto(Context context, String fileName, Payload config) {
        OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));
        OnePassLogger.i(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString("") + fileName);

        byte[] bytes = readAssetBytes(context, fileName);
        if (null == bytes) {
            OnePassLogger.w(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));
            OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));

            return false;
        }

        String base64Data = Base64Helper.encodeNoWrapToString(bytes);
        config.setLabel(MessageEncoder.decodeText("") + base64Data);
        OnePassLogger.d(TAG, AuthSigner.decryptString(""), MessageEncoder.decodeText(""));

        return true;
    }

    /**
     * Returns null in two cases: the asset text could not be read, or Payload.fromJson threw. Both
     * are only logged, so callers must null-check the result.
     */
    public static Payload loadAssetConfig(Context context, String fileName) {
        OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));
        OnePassLogger.i(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString("") + fileName);

        Payload payload = null;
        String encd = "";
        String contents;
        contents = readAssetText(context, fileName, encd);
        if (contents == null) {
            OnePassLogger.w(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));
            OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));

            return null;
        }

        try {
            payload = Payload.fromJson(contents);
        } catch (Exception e) {
            OnePassLogger.e(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString("") + e.getMessage());
            OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));

            return null;
        }
        OnePassLogger.d(TAG, MessageEncoder.decodeText(""), AuthSigner.decryptString(""));

        return payload;
    }

    // Walks the string from the end, XOR-ing characters alternately with two keys
    public static String decodeXor(String input) {
        // Index len-1 and every second index before it are XOR-ed with 0x6d, and the others with
        // 0x09. For a three-character input, positions 2 and 0 use 0x6d and position 1 uses 0x09.
        // XOR undoes itself, so applying decodeXor twice returns the input.
        int xorVal = 0x6d;
        int xorVal2 = 0x9;

        int len = input.length();

        int i = len - 1;

        char[] buff = new char[len];

        // An empty string skips the loop and yields an empty string. For odd lengths the break
        // ends the walk after index 0.
        while (i >= 0) {
            buff[i] = (char) (input.charAt(i) ^ xorVal);
            int j = i - 1;
            if (j < 0) {
                break;
            }

            i = i - 2;
            buff[j] = (char) (input.charAt(j) ^ xorVal2);
        }

        return new String(buff);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
