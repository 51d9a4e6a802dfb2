package com.dalleria.common.logger;

import android.util.Log;

import com.dalleria.common.context.struct.CertInfo;

import org.apache.log4j.Logger;

public class OnePassLogger {

    static final String TAG = "OnePass";

    /**
     * 실제 Logger
     */
    private static Logger mLogger;

    /**
     * Logger를 설정한다.
     */
    public static void SetLogger() {
        mLogger = Logger.getLogger("OnePassLogger");
    }

    /**
     * assert 로그 레벨로 로그(Android 로그)를 4000자 단위로 나누어 출력한다.
     *
     * @param logMsg 출력할 정보
     */
    public static void a(String logMsg) {
        if (OPLoggerManager.GetIsWritableLog()) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.println(Log.ASSERT, OnePassLogger.TAG, log);

                    //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
                    if (OPLoggerManager.GetIsCollectLog()) {
                        mLogger.fatal(logMsg);
                    }
                } else {
                    Log.println(Log.ASSERT, OnePassLogger.TAG, logMsg);

                    //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
                    if (OPLoggerManager.GetIsCollectLog()) {
                        mLogger.fatal(logMsg);
                    }
                    break;
                }
            }
        }
    }

    /**
     * assert 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void a(String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog()) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.println(Log.ASSERT, OnePassLogger.TAG, buildLogMsg(source, method, log));
                } else {
                    Log.println(Log.ASSERT, OnePassLogger.TAG, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.fatal(logMsg);
        }
    }

    /**
     * assert 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param tag  로그 tag
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void a(String tag, String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog(tag)) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.println(Log.ASSERT, tag, buildLogMsg(source, method, log));
                } else {
                    Log.println(Log.ASSERT, tag, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.fatal(logMsg);
        }
    }

    /**
     * error 로그  레벨로 로그(Android 로그)를 출력한다.
     *
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void e(String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog()) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.e(OnePassLogger.TAG, buildLogMsg(source, method, log));
                } else {
                    Log.e(OnePassLogger.TAG, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.error(buildLogMsg(source, method, logMsg));
        }
    }

    /**
     * error 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param tag  로그 태그
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void e(String tag, String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog(tag)) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.e(tag, buildLogMsg(source, method, log));
                } else {
                    Log.e(tag, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.error(buildLogMsg(source, method, logMsg));
        }
    }

    /**
     * warn 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void w(String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog()) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.w(OnePassLogger.TAG, buildLogMsg(source, method, log));
                } else {
                    Log.w(OnePassLogger.TAG, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.warn(buildLogMsg(source, method, logMsg));
        }
    }

    /**
     * warn 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param tag  로그 태그
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void w(String tag, String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog(tag)) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.w(tag, buildLogMsg(source, method, log));
                } else {
                    Log.w(tag, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.warn(buildLogMsg(source, method, logMsg));
        }
    }

    /**
     * info 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void i(String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog()) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.i(OnePassLogger.TAG, buildLogMsg(source, method, log));
                } else {
                    Log.i(OnePassLogger.TAG, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.info(buildLogMsg(source, method, logMsg));
        }
    }

    /**
     * info 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param tag  로그 태그
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void i(String tag, String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog(tag)) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.i(tag, buildLogMsg(source, method, log));
                } else {
                    Log.i(tag, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.info(buildLogMsg(source, method, logMsg));
        }
    }

    /**
     * debug 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void d(String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog()) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.d(OnePassLogger.TAG, buildLogMsg(source, method, log));
                } else {
                    Log.d(OnePassLogger.TAG, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.debug(buildLogMsg(source, method, logMsg));
        }
    }

    /**
     * debug 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param tag  로그 태그
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     */
    public static void d(String tag, String source, String method, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog(tag)) {
            while (logMsg.length() > 0) {
                int newlinePos = 4000;
                if (logMsg.length() > newlinePos) {
                    String log = logMsg.substring(0, newlinePos);
                    logMsg = logMsg.substring(newlinePos);

                    Log.d(tag, buildLogMsg(source, method, log));
                } else {
                    Log.d(tag, buildLogMsg(source, method, logMsg));
                    break;
                }
            }
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.debug(buildLogMsg(source, method, logMsg));
        }
    }

    /**
     * verbose 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param logMsg  로그 메시지
     */
    public static void v(String logMsg) {
        if (OPLoggerManager.GetIsWritableLog()) {
            Log.v(OnePassLogger.TAG, logMsg);
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.trace(logMsg);
        }
    }

    /**
     * verbose 로그 레벨로 로그(Android 로그)를 출력한다.
     *
     * @param tag  로그 태그
     * @param logMsg  로그 메시지
     */
    public static void v(String tag, String logMsg) {
        if (OPLoggerManager.GetIsWritableLog(tag)) {
            Log.v(tag, logMsg);
        }

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.trace(logMsg);
        }
    }

    /**
     * 바이트 배열을 HEX형태로 출력한다.
     *
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     * @param value  출력할 값
     */
    public static void printHex(String source, String method, String logMsg, byte[] value) {
        if (OPLoggerManager.GetIsWritableLog()) {
            String sMsg = buildLogMsg(source, method, CertInfo.decode("") + logMsg + CertInfo.decode("") + value.length + CertInfo.decode(""));

            Log.i(OnePassLogger.TAG, sMsg);

            //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
            if (OPLoggerManager.GetIsCollectLog()) {
                mLogger.info(sMsg);
            }

            //-- hex dump로 출력한다.
            printHex(value);
        }
    }

    /**
     * 바이트 배열을 HEX형태로 출력한다.
     *
     * @param tag  로그 태그 
     * @param source  소스 이름
     * @param method  메소드 이름
     * @param logMsg    로그 메시지
     * @param value  출력할 값
     */
    public static void printHex(String tag, String source, String method, String logMsg, byte[] value) {
        if (OPLoggerManager.GetIsWritableLog(tag)) {
            String sMsg = buildLogMsg(source, method, CertInfo.decode("") + logMsg + CertInfo.decode("") + value.length + CertInfo.decode(""));

            Log.i(tag, sMsg);

            //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
            if (OPLoggerManager.GetIsCollectLog()) {
                mLogger.info(sMsg);
            }

            //-- hex dump로 출력한다.
            printHex(value);
        }
    }

    /**
     * 바이트 배열을 HEX형태로 출력한다. 
     *
     * @param value 출력할 바이트 배열
     */
    public static void printHex(byte[] value) {
        final int BYTE_LINE_COUNT   = 16;
        final int size              = value.length;
        int lastLineNumber          = size / BYTE_LINE_COUNT;

        Log.i(OnePassLogger.TAG, CertInfo.decode(""));
        Log.i(OnePassLogger.TAG, CertInfo.decode(""));

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.info(CertInfo.decode(""));
            mLogger.info(CertInfo.decode(""));
        }

        for (int line = 0; line <= lastLineNumber; line++) {
            StringBuffer rowData = new StringBuffer(83);
            int offset = line * BYTE_LINE_COUNT;
            int padding = BYTE_LINE_COUNT;
            int count = Math.min(BYTE_LINE_COUNT, size - offset);

            // 각 바이트를 대문자 16진수 두 자리와 ':'로 출력한다.
            for (int j = 0; j < count; j++) {
                int k = offset + j;
                char high = forDigit(value[k] >> 4 & 0xf, 16);
                char low = forDigit(value[k] & 0xf, 16);
                rowData.append(Character.toUpperCase(high));
                rowData.append(Character.toUpperCase(low));
                rowData.append(':');
            }

            // 남은 Hexa 영역을 채운다.
            while (padding >= count) {
                padding--;
                rowData.append(CertInfo.decode(""));
            }

            // ASCII 영역: control 문자는 '.'으로 출력한다.
            for (int j = 0; j < count; j++) {
                int k = offset + j;
                if (isISOControl((char) value[k])) {
                    rowData.append('.');
                } else {
                    rowData.append((char) value[k]);
                }
            }

            Log.i(OnePassLogger.TAG, CertInfo.decode("") + rowData);

            //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
            if (OPLoggerManager.GetIsCollectLog()) {
                mLogger.info(CertInfo.decode("") + rowData);
            }
        }
    }
    
    /**
     * 바이트 배열을 HEX형태로 출력한다.
     *
     * @param tag 로그 태그
     * @param value 출력할 바이트 배열
     */
    public static void printHex(String tag, byte[] value) {
        final int BYTE_LINE_COUNT   = 16;
        final int size              = value.length;
        int lastLineNumber          = size / BYTE_LINE_COUNT;

        Log.i(tag, CertInfo.decode(""));
        Log.i(tag, CertInfo.decode(""));

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            mLogger.info(CertInfo.decode(""));
            mLogger.info(CertInfo.decode(""));
        }

        for (int line = 0; line <= lastLineNumber; line++) {
            StringBuffer rowData = new StringBuffer(83);
            int offset = line * BYTE_LINE_COUNT;
            int padding = BYTE_LINE_COUNT;
            int count = Math.min(BYTE_LINE_COUNT, size - offset);

            // 각 바이트를 대문자 16진수 두 자리와 ':'로 출력한다.
            for (int j = 0; j < count; j++) {
                int k = offset + j;
                char high = forDigit(value[k] >> 4 & 0xf, 16);
                char low = forDigit(value[k] & 0xf, 16);
                rowData.append(Character.toUpperCase(high));
                rowData.append(Character.toUpperCase(low));
                rowData.append(':');
            }

            // 남은 Hexa 영역을 채운다.
            while (padding >= count) {
                padding--;
                rowData.append(CertInfo.decode(""));
            }

            // ASCII 영역: control 문자는 '.'으로 출력한다.
            for (int j = 0; j < count; j++) {
                int k = offset + j;
                if (isISOControl((char) value[k])) {
                    rowData.append('.');
                } else {
                    rowData.append((char) value[k]);
                }
            }

            Log.i(tag, CertInfo.decode("") + rowData);

            //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
            if (OPLoggerManager.GetIsCollectLog()) {
                mLogger.info(CertInfo.decode("") + rowData);
            }
        }
    }
    
    /**
     * 실제 로그 메세지를 구성하는 함수
     *
     * @param source 소스 이름
     * @param method 메소드 이름
     * @param logMsg 로그 메시지
     * @return 조합된 메시지
     */
    public static String buildLogMsg(String source, String method, String logMsg) {
        StringBuffer sb = new StringBuffer();

        sb.append(source).append(CertInfo.decode(""));
        sb.append(method).append(CertInfo.decode(""));
        sb.append(CertInfo.decode(""));
        sb.append(logMsg);

        return sb.toString();
    }

    /**
     * 주어진 진수의 문자를 반환한다.
     *
     * @param digit 16진수로 표현할 값
     * @param radix 입력 받은 값의 진수(10진수)
     * @return 입력 받은 값이 하나의 digit로 표현이 안될 경우 0 값의 문자를 반환한다.
     */
    public static char forDigit(int digit, int radix) {
        if (digit < radix && digit >= 0 && radix >= 2 && radix <= 36) {
            char c = (char) ((digit < 10) ? (char) digit + '0' : (char) digit + 'a' - 10);
            return c;
        } else {
            // character whose value is 0
            return (char) 0;
        }
    }

    /**
     * 입력받은 문자가 control 문자인지 확인한다.
     *
     * @param c 입력 받은 값
     * @return 입력받은 문자가 control 문자면 true를 아니면 false를 리턴한다.
     */
    public static boolean isISOControl(char c) {
        return (((((0 <= (char) c) && ((char) c <= 31)) 
                || (((char) c >= 127) && ((char) c <= 159)))));
    }
}
