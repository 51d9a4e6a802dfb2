/*
 * Converts a drawn pattern, given as a list of cells, into one byte per cell, Base64 text of those
 * bytes, or a message digest of them, and turns bytes or Base64 back into cells. Every overload
 * without a grid size uses 3. All forms share the numbering row * gridSize + column, because each
 * conversion is built on encodeCells or bytesToCells.
 */
package com.priretec.lockmodule.patternlock;

import android.util.Base64;

import com.priretec.lockmodule.StringDecoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternEncoder {

    private PatternEncoder() {}

    private static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Base64.DEFAULT also accepts input that contains line breaks, and malformed input throws
     * IllegalArgumentException.
     */
    private static byte[] decodeBase64(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    /**
     * Each cell becomes row * gridSize + column, so with grid size 3, row 1 and column 2 give 5.
     * The byte cast keeps only the low eight bits, so values above 127 come out negative.
     */
    public static byte[] encodeCells(List<PatternCell> cells, int gridSize) {
        int size = cells.size();
        int i = 0;
        byte[] output = new byte[size];
        for (PatternCell cell : cells) {
            output[i++] = (byte) (cell.getRow() * gridSize + cell.getColumn());
        }
        return output;
    }

    public static byte[] cellsToBytes(List<PatternCell> cells) {
        return encodeCells(cells, 3);
    }

    /**
     * Undoes encodeCells: the byte 5 with grid size 3 gives row 1, column 2. Bytes are signed, so
     * a negative byte produces negative values through Java's division and remainder.
     */
    public static List<PatternCell> bytesToCells(byte[] bytes, int gridSize) {
        List<PatternCell> cells = new ArrayList<>();
        int len = bytes.length;
        int index = 0;
        while (index < len) {
            byte b = bytes[index];
            int  c = b / gridSize;
            cells.add(PatternCell.of(c, b % gridSize));
            index++;
        }
        return cells;
    }

    public static List<PatternCell> decodeCells(byte[] bytes) {
        return bytesToCells(bytes, 3);
    }

    public static String cellsToBase64(List<PatternCell> cells, int gridSize) {
        return encodeBase64(encodeCells(cells, gridSize));
    }
    public static String cellsToBase64(List<PatternCell> cells) {
        return cellsToBase64(cells, 3);
    }

    public static List<PatternCell> base64ToCells(String encoded, int gridSize) {
        return bytesToCells(decodeBase64(encoded), gridSize);
    }

    public static List<PatternCell> base64ToCells(String encoded) {
        return base64ToCells(encoded, 3);
    }

    /**
     * A missing algorithm is rethrown as an unchecked exception here, whereas
     * PatternUtility.digest returns null in that case.
     */
    private static byte[] digest(byte[] data) {
        byte[] result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode(""));
            result = messageDigest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
    public static byte[] digestCells(List<PatternCell> cells, int gridSize) {
        return digest(encodeCells(cells, gridSize));
    }
    public static byte[] digestCells(List<PatternCell> cells) {
        return digestCells(cells, 3);
    }
    public static String digestCellsToBase64(List<PatternCell> cells, int gridSize) {
        return encodeBase64(digestCells(cells, gridSize));
    }
    public static String digestCellsToBase64(List<PatternCell> cells) {
        return digestCellsToBase64(cells, 3);
    }
    public static String decode(String input_string) {
        int length = input_string.length();
        char[] return_chars = new char[length];
        int temp2 ;
        // Uses the same backward walk as PatternRecord.decodeString, but XORs the last position
        // with 9 and the one before it with 94, alternating toward the start.
        for (temp2 = length - 1; temp2 >= 0; ) {
            char temp = input_string.charAt(temp2);
            int temp3 = temp2 - 1;
            return_chars[temp2] = (char) (temp ^ 9);
            if (temp3 < 0)
                break;
            temp2 -= 2;
            return_chars[temp3] = (char) (input_string.charAt(temp3) ^ 94);
        }
        return new String(return_chars);
    }
}
