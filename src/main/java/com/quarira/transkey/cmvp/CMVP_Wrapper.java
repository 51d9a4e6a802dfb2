/*
 * Wraps one TransKeyCMVP object behind a process-wide singleton that callers reach through
 * getInstance. initilze_Module passes a Context-derived parameter to the module and records the
 * outcome in initialized. The other operations delegate straight to TransKeyCMVP without checking
 * that flag. Encryption and decryption always pass the fixed cipherMode and blockSize fields, and
 * the operations log trace lines through DebugLogger. printHex and dumpBytes are static helpers
 * that log byte arrays as hex plus printable characters while Global.debug is true.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.StringDecoder;
import com.quarira.transkey.sha.TextDecoder;
import com.quarira.transkey.util.DebugLogger;

public class CMVP_Wrapper {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static CMVP_Wrapper   instance = new CMVP_Wrapper();
    /**
     * Passed unchanged to every encryptData and decryptData call; nothing in this class reassigns
     * it or blockSize.
     */
    private static int            cipherMode = 2;
    private static int            blockSize = 16;
    private TransKeyCMVP          transKey = null;
    /**
     * Boxed flag written only by initilze_Module; it stays false until a setup call returns 1.
     */
    private Boolean         initialized = false;

    // Hex dump of the bytes, 16 per line, followed by their printable characters.
    private static void dumpBytes(byte[] data) {
        if( Global.debug == true ) {
            int length = data.length;
            int blocks = length / 16;
            Log.i(TextDecoder.decode(""), StringDecoder.decode(""));
            Log.i(TextDecoder.decode(""), StringDecoder.decode(""));

            for (int line = 0; line <= blocks; line++) {
                StringBuffer toprint = new StringBuffer(83);
                int lineoffset = line * 16;
                int count = Math.min(16, length - lineoffset);
                for (int col = 0; col < count; col++) {
                    final int off = lineoffset + col;
                    // Splits each byte into its high and low nibble. For 0xA7 this gives 'a' and
                    // '7', which are uppercased to "A7:".
                    final char high = toDigitChar((data[off] >> 4) & 0x0F,
                            16 ), low = toDigitChar((data[off] & 0x0F),
                            16 );

                    toprint.append(Character.toUpperCase(high));
                    toprint.append(Character.toUpperCase(low));
                    toprint.append(':');
                }
                // Appends padding 17 − count times because row counts down to count inclusive. A
                // full line gets one pad and a 4-byte line gets 13.
                for( int row = 16; row >= count; row-- )
                    toprint.append(TextDecoder.decode(""));
                for (int char_pos = 0; char_pos < count; char_pos++) {
                    final int pos = lineoffset + char_pos;
                    // The byte is cast straight to a char, and any byte that isUnprintable flags
                    // is shown as '.'.
                    final char toPrint = (char) data[pos];
                    if (isUnprintable(toPrint)) {
                        toprint.append('.');
                    } else
                        toprint.append(toPrint);
                }
                Log.i(StringDecoder.decode(""),
                        new StringBuilder().
                                insert(0, TextDecoder.decode("")).
                                append(toprint).toString());
            }
        }
    }


    /**
     * Builds a big-endian int. {0x00, 0x00, 0x01, 0x02} gives 258. A 2-byte array gives an
     * unsigned value from 0 to 65535, and any other length returns 0.
     */
    public int byteArrayToInt(byte[] x)
    {
         int y = 0 ;
        if( x.length == 4 )
            y = (x[0] << 24) | ((x[1] & 0xff) << 16) | ((x[2] & 0xff) << 8) | (x[3] & 0xff);
        else
            if( x.length == 2 )
                y = ((x[0] & 0xff) << 8) | (x[1] & 0xff);
        return y ;
    }

    public byte[] encryptData(byte[] inputData, int nLen, byte[] Key) throws NullPointerException {
        DebugLogger.debug(StringDecoder.decode(""), TextDecoder.decode(""));
        DebugLogger.debug(StringDecoder.decode(""), TextDecoder.decode(""));
        DebugLogger.debug(StringDecoder.decode(""), new StringBuilder().insert(
                0,
                TextDecoder.decode("")).
                append(inputData).toString());
        DebugLogger.debug(StringDecoder.decode(""), new
                StringBuilder().insert(0, TextDecoder.decode("")).
                append(nLen).toString());
        DebugLogger.debug(StringDecoder.decode(""), new
                StringBuilder().insert(0, TextDecoder.decode("")).
                append(Key).toString());
        DebugLogger.debug(StringDecoder.decode(""), new
                StringBuilder().insert(0, TextDecoder.decode("")).
                append(blockSize).toString());
        // Delegates with the class-wide cipherMode and blockSize, so callers choose only the data,
        // length and key.
        byte[] result = transKey.encryptData(inputData, nLen, cipherMode, Key, blockSize);
        DebugLogger.debug(StringDecoder.decode(""), TextDecoder.decode(""));
        return result;
    }

    public int getRandomIntData(int Mod)
    {

        DebugLogger.debug(StringDecoder.decode(""), TextDecoder.decode(""));

        byte[] rd_bytes = transKey.getRandom(4);
        // Reads four random bytes as a big-endian int, takes Math.abs of it and reduces the result
        // modulo Mod. A Mod of 0 throws ArithmeticException.
        return Math.abs(byteArrayToInt(rd_bytes)) % Mod ;
    }

    public Boolean initilze_Module(Context ctx) {
        String val = transKey.getInitParameter( ctx );
        String sTemp = TextDecoder.decode("");
        DebugLogger.debug(StringDecoder.decode(""), new StringBuilder().
                insert(0,sTemp).append(val).toString());
        // Only a return value of 1 counts as success. Any other value sets initialized back to
        // false, even after an earlier successful call.
        if( transKey.InitModule(val) == 1 )
            initialized = true ;
        else
            initialized = false ;
        return initialized ;
    }

    /**
     * Private, so only the static instance field creates an object. On that first construction
     * transKey is still null, so a new TransKeyCMVP is made.
     */
    private CMVP_Wrapper()
    {
        if( transKey == null ) {
            DebugLogger.debug(StringDecoder.decode(""), TextDecoder.decode(""));
            transKey = new TransKeyCMVP();
        }
    }

    public static void printHex(String Message, byte[] inputData)
    {
        // A null array is logged with its message even when debug logging is off. The check below
        // then returns before any hex output.
        if( inputData == null ) {
            Log.i(StringDecoder.decode(""), new StringBuilder().insert(0,
                    TextDecoder.decode(""))
                    .append(Message)
                    .append(StringDecoder.decode("")).toString());
        }
        if( Global.debug == false || Message == null || inputData == null )
            return;

        Log.i(TextDecoder.decode(""), new StringBuilder().insert(0,
                StringDecoder.decode("")).append(Message).
                append(TextDecoder.decode("")).
                append(inputData.length).append(StringDecoder.decode("")).toString());
        dumpBytes(inputData);
    }

    public static CMVP_Wrapper getInstance() {
        return instance;
    }

    public Boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Returns whatever TransKeyCMVP.GenerateSeedKey produces, with only a trace log added.
     */
    public byte[] GenerateSecureKey( )
    {
        DebugLogger.debug(StringDecoder.decode(""), TextDecoder.decode(""));
        return transKey.GenerateSeedKey( );
    }

    public byte[] decryptData(byte[] inputData, int nLen, byte [] Key)
    {
        DebugLogger.debug(StringDecoder.decode(""), TextDecoder.decode(""));
        // Uses the same cipherMode and blockSize as encryptData, so data this class encrypts is
        // decrypted with matching settings.
        return transKey.decryptData(inputData, nLen, cipherMode, Key, blockSize);
    }
    public byte[] getRandomData(int nLen)
    {
       // Passes the length straight through, with no logging and no initialization check.
       return transKey.getRandom(nLen);
    }

    /**
     * Returns char 0 for a digit outside 0 to radix−1 or a radix outside 2–36. Otherwise digit 11
     * in radix 16 maps to 'a' + 1, which is 'b'.
     */
    private static char toDigitChar(int digit, int radix) {
        if (digit >= radix || digit < 0) {
            return 0;
        }
        if (radix < 2 || radix > 36) {
            return 0;
        }
        if (digit < 10) {
            return (char) ('0' + digit);
        }
        return (char) ('a' - 10 + digit);
    }

    private static boolean isUnprintable(char ch) {
        // Returns true for the control ranges 0x00–0x1F and 0x7F–0x9F. For example, tab (0x09) and
        // DEL (0x7F) are shown as '.'.
        return ch <= 0x9F && ((ch <= 0x1F) || (ch >= 0x7f));
    }
}
