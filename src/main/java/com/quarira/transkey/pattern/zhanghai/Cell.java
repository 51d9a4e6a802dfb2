package com.quarira.transkey.pattern.zhanghai;

import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.sha.StringDecoder;

public class Cell {

    public final int id;

    final int row;
    final int column;
    public final int size = 10;

    @Override
    public String toString() {
        return RecycleUtils.decode("") + this.row + StringDecoder.decode("") + this.column + RecycleUtils.decode("") + this.id + StringDecoder.decode("");
    }

    private Cell(int row, int column) {
        this.id = (row * 3) + column;
        this.row = row;
        this.column = column;
    }

    public static Cell of(int row, int column) {
        return new Cell(row, column);
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    // Decoder of hidden strings whose routine is not in the tree: it returns its argument unchanged.
    public static String decodeText(String s) {
        return s;
    }

    // Reverses the XOR mask on alternating characters, working from the end of the string.
    public static String unmaskText(Object obj) {
        String s = (String) obj;
        int length = s.length();
        final char[] achar = new char[length];
        int l = length - 1;

        while (l >= 0) {
            final char c = s.charAt(l);
            int k = l - 1;

            achar[l] = (char) ('#' ^ c);
            if (k < 0) {
                break;
            }
            l -= 2;
            achar[k] = (char) ('\003' ^ s.charAt(k));
        }
        return new String(achar);
    }

}
