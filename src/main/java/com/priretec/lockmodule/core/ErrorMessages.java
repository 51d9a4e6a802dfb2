package com.priretec.lockmodule.core;

/**
 * 보안 잠금 모듈에서 사용하는 오류 메시지 상수와 문자열 복호화 메서드를 담은 클래스입니다.
 */
public class ErrorMessages {

    /** "no Key Value" */
    public static final String ERROR_NO_KEY_VALUE = "no Key Value";

    /** "등록된 데이터가 없습니다" */
    public static final String ERROR_EMPTY_DATA = "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4";

    /** "failed to create craete Key Store Instance" */
    public static final String ERROR_KEY_STORE = "failed to create craete Key Store Instance";

    /** "failed to create KEY" */
    public static final String ERROR_CREATE_KEY = "failed to create KEY";

    /** "failed to create HASH" */
    public static final String ERROR_CREATE_HASH = "failed to create HASH";

    /** "failed to create SR" */
    public static final String ERROR_CREATE_SR = "failed to create SR";

    /** "failed to Encrypt" */
    public static final String ERROR_ENCRYPT = "failed to Encrypt";

    /** "failed to Decrypt" */
    public static final String ERROR_DECRYPT = "failed to Decrypt";

    /** "failed to Base64 Decoding" */
    public static final String ERROR_BASE64_DECODE = "failed to Base64 Decoding";

    /** "failed to Base64 Encoding" */
    public static final String ERROR_BASE64_ENCODE = "failed to Base64 Encoding";

    /** "failed to Encrypt Pattern" */
    public static final String ERROR_ENCRYPT_PATTERN = "failed to Encrypt Pattern";

    /** "failed to Decrypt Pattern" */
    public static final String ERROR_DECRYPT_PATTERN = "failed to Decrypt Pattern";

    /** "내부 오류입니다" */
    public static final String ERROR_INTERNAL = "\ub0b4\ubd80 \uc624\ub958\uc785\ub2c8\ub2e4";

    /** "failed to Open SQL" */
    public static final String ERROR_OPEN_SQL = "failed to Open SQL";

    /** "failed to Insert Data" */
    public static final String ERROR_INSERT_DATA = "failed to Insert Data";

    /** "failed to Delete Data" */
    public static final String ERROR_DELETE_DATA = "failed to Delete Data";

    /** "failed to Close SQL" */
    public static final String ERROR_CLOSE_SQL = "failed to Close SQL";

    /** "failed to delete KEY" */
    public static final String ERROR_DELETE_KEY = "failed to delete KEY";

    /** "no Registered Data" */
    public static final String ERROR_NO_REGISTERED_DATA = "no Registered Data";

    /** "filaed to generate DB Table" */
    public static final String ERROR_CREATE_TABLE = "filaed to generate DB Table";

    /** "데이터 파일이 존재하지 않습니다" */
    public static final String ERROR_DATA_FILE_MISSING = "\ub370\uc774\ud130 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4";

    /** "파일 로딩에 실패했습니다" */
    public static final String ERROR_FILE_LOAD = "\ud30c\uc77c \ub85c\ub529\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4";

    /** "파일 저장에 실패했습니다" */
    public static final String ERROR_FILE_SAVE = "\ud30c\uc77c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4";


    /**
     * 문자열 끝에서부터 0x32, 0x5F를 번갈아 XOR 하여 복호화합니다.
     */
    public static String decode(String encoded) {
        int length = encoded.length();
        char[] resChars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char encChar = encoded.charAt(i);
            resChars[i] = (char) (encChar ^ 0x32);
            if (--i < 0) {
                break;
            }
            encChar = encoded.charAt(i);
            resChars[i] = (char) (encChar ^ 0x5F);
            i--;
        }
        return new String(resChars);
    }
}
