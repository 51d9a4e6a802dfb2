package com.dalleria.oms.asm;

public class StringCodec {

    // 정수 digit를 radix진수 문자로 변환하여 반환한다. 변환할 수 없는 경우 0을 반환한다.
    // radix는 반드시 지정된 범위 내에 있어야 한다. 즉, radix >= Character.MIN_RADIX이고 radix <= Character.MAX_RADIX이다.
    private static char toDigitChar(int digit, int radix) {
        if (digit < radix && digit >= 0 && radix >= 2 /*Character.MIN_RADIX*/ && radix <= 36 /*Character.MAX_RADIX*/) {
            return (char) (digit < 10 ? digit + '0' : digit + 'a' - 10);
        } else {
            return 0;
        }
    }

    private static boolean isControlChar(char c) {
        return (c <= 0x9f && (c <= 0x1f || c >= 0x7f));
    }

    // 마지막 문자부터 두 글자씩, 뒤 글자는 'u', 앞 글자는 '`'로 XOR 하여 복원한다.
    public static String decodeString(String str) {
        char[] decode = new char[str.length()];

        for (int i = str.length() - 1; i >= 0; --i) {
            if (i - 1 >= 0) {
                decode[i - 1] = (char) (str.charAt(i - 1) ^ '`');
            }
            decode[i] = (char) (str.charAt(i) ^ 'u');
            i--;
        }

        return new String(decode);
    }
}
