package com.dalleria.common.logger;

import android.util.Log;

import com.dalleria.common.constant.OPAuthnrConst;
import com.dalleria.common.context.struct.CertInfo;
import com.dalleria.common.DebugFlags;

import org.apache.log4j.Logger;

/**
 * Logger 유틸.
 */
@Deprecated
public class RaonLogger {

    /**
     * 실제 Logger
     */
    private static org.apache.log4j.Logger logger;

    /**
     * 디버그 여부
     */
    private static boolean isDebug = DebugFlags.debug;

    private static boolean isWriteLog;
    /**
     * 로그 태그
     */
    static final String TAG = "OnePass";

    /**
     * Logger를 설정한다.
     */
    public static void SetLogger() {
        logger = Logger.getLogger("OnePassLogger");
    }

    public static boolean IsLogging() {
        return true;
    }

    public static boolean GetIsDebug() {
        return isDebug;
    }

    public static void SetIsDebug(boolean isDebug) {
        RaonLogger.isDebug = isDebug;
    }

    public static void a(String logMsg) {
        OnePassLogger.a(logMsg);
    }

    public static void a(String sSource, String sMethod, String sLogMsg) {
        OnePassLogger.a(sSource, sMethod, sLogMsg);
    }

    public static void e(String sSource, String sMethod, String sLogMsg) {
        OnePassLogger.e(sSource, sMethod, sLogMsg);
    }

    public static void w(String sSource, String sMethod, String sLogMsg) {
        OnePassLogger.w(sSource, sMethod, sLogMsg);
    }

    public static void i(String sSource, String sMethod, String sLogMsg) {
        OnePassLogger.i(sSource, sMethod, sLogMsg);
    }

    public static void d(String sSource, String sMethod, String sLogMsg) {
        OnePassLogger.d(sSource, sMethod, sLogMsg);
    }

    public static void v(String log) {
        OnePassLogger.v(log);
    }

    /**
     * Print the buffer contents as Hexa
     *
     * @param sSource  소스 파일 이름
     * @param sMethod  메소드 이름
     * @param sLogMsg  로그 메시지
     * @param aValue 출력할 값
     */
    public static void printHex(String sSource, String sMethod, String sLogMsg, byte[] aValue) {
        OnePassLogger.printHex(sSource, sMethod, sLogMsg, aValue);
    }

    /**
     * 바이트 배열을 HEX Format으로 출력한다.
     *
     * @param value 출력할 바이트 배열
     */
    public static void printHex(byte value[]) {
        final int BYTE_LINE_COUNT   = 16;
        final int size              = value.length;
        int lastLineNumber          = size / BYTE_LINE_COUNT;

        Log.i(TAG, OPAuthnrConst.decode(""));
        Log.i(TAG, CertInfo.decode(""));

        //-- 로그 수집이 설정된 경우 Logger로도 기록한다.
        if (OPLoggerManager.GetIsCollectLog()) {
            logger.info(OPAuthnrConst.decode(""));
            logger.info(CertInfo.decode(""));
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
                rowData.append(OPAuthnrConst.decode(""));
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

            Log.i(TAG, CertInfo.decode("") + rowData);
            if (OPLoggerManager.GetIsCollectLog()) {
                logger.info(OPAuthnrConst.decode("") + rowData);
            }
        }
    }

    /**
     * Radix 값이 주어진 진수 에 대한 문자를 반환 한다. 예를 들어 10진수의 '13' 값은 16진수에서 'd' 로 표현한다.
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
     * control 문자 인지 아닌지 확인 한다.
     *
     * @param ch 입력 받은 값
     * @return 입력받은 문자가 control 문자면 true를 아니면 false를 리턴한다.
     */
    public static boolean isISOControl(char ch) {
        return (((((0 <= (char) ch) && ((char) ch <= 31)) 
                || (((char) ch >= 127) && ((char) ch <= 159)))));
    }
}
