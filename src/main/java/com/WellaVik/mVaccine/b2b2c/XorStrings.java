package com.WellaVik.mVaccine.b2b2c;

public final class XorStrings
{
    public static final String BUILD_TYPE = "release";

    public static final String VERSION = "3.9.10";
    
    public static final boolean DEBUG = false;

    public static final String FLAVOR = "";
    
    public static final String BUILD_TAG = "";

    // Decodes from the end: the last character is XOR-ed with 0x10, the one before with 0x4d, alternating.
    public static String decode(Object obj)
    {
        String input = (String) obj;
        char[] out = new char[input.length()];

        int i;

        i = input.length() - 1;
        while (i >= 0)
        {
            out[i] = (char) (input.charAt(i) ^ (char) 16);

            int j = i - 1;
            if (j < 0) break;

            out[j] = (char) (input.charAt(j) ^ (char) 77);
            i = j - 1;
        }

        return new String(out);
    }
}
