/*
 * Plain int result codes for the OTP module: 0 for success, -2 to 8 for cancel, password and
 * first-auth-code outcomes, and 951 to 999 for errors. Each value from 951 to 999 except 956 is
 * used by exactly one constant, so the error codes never collide with one another or with the
 * small outcome codes. The codes are passed, for example, to SmartOTPException together with a
 * message.
 */
package com.priretec.onepass.motp.error;

public class SmartOTPError {
    public static final int SUCCESS = 0;
    /**
     * CANCEL and PASSWORD_NOT_MATCH are both -1, so a caller must tell them apart from context,
     * and a switch cannot list both as separate cases.
     */
    public static final int CANCEL = -1;

	public static final int PASSWORD_NOT_MATCH = -1;
	/**
	 * No outcome code uses 1; the password values jump from -1 and -2 straight to 2.
	 */
	public static final int ALGORITHM_TYPE_NOT_MATCH = -2;
	public static final int PASSWORD_INCORRET = 2;
	public static final int FIRST_AUTH_CODE_INCORRECT_CRC = 3;
	public static final int PASSWORD_POLICY = 4;
	public static final int PASSWORD_NOT_SAME_NEW_CONFIRM = 5;
	public static final int PASSWORD_NOT_SET = 6;
	public static final int FIRST_AUTH_CODE_INCORRECT_DEVICEID = 7;
	public static final int PASSWORD_ALREADY_REGISTERED = 8;

    /**
     * Keystore failures take 981 to 989 here, declared out of numeric order, with
     * ERROR_KEYSTORE_EXCEPTION at 990 further down completing the run.
     */
    public static final int ERROR_KEYSTORE_NOTFOUND_ALIAS = 982;
    public static final int ERROR_KEYSTORE_LOADEXCEPTION = 989;
    public static final int ERROR_KEYSTORE_GENKEY = 988;
    public static final int ERROR_KEYSTORE_MAC_INITFAIL = 986;
    public static final int ERROR_KEYSTORE_DECRIPT_EXCEPTION = 985;
    public static final int ERROR_KEYSTORE_ENCRYPT_EXCEPTION = 984;
    public static final int ERROR_KEYSTORE_CREATEKEY_EXCEPTION = 983;
    public static final int ERROR_KEYSTORE_KEYPERMANENTLYINVALIDATED = 981;
    public static final int ERROR_KEYSTORE_NOTSUPPORT = 987;
    public static final int ERROR_CRYPTOOBJECT_NULL = 960;
	public static final int ERROR_FAIL_AUTHENTICATION = 992;
    /**
     * Thrown by OTPInitInfo.Builder.build when no Context was set.
     */
    public static final int ERROR_INVALIDPARAM = 993;
    public static final int ERROR_FAIL_DBFILEOPEN = 994;
    public static final int ERROR_DB_EXCEPTION = 973;
    public static final int ERROR_KSEXCEPTION = 971;
    public static final int ERROR_FAIL_CHECKLICENSE_FILE = 998;
    public static final int ERROR_FAIL_CHECKLICENSE = 999;
    public static final int ERROR_INVALIDKEYEXCEPTION = 995;
    public static final int ERROR_NOSUCHALGORITHMEXCEPTION = 996;
    public static final int ERROR_EXCEPTION_PROVIDER = 958;
    public static final int ERROR_EXCEPTION_DECRYPT = 991;
    public static final int ERROR_EXCEPTION = 997;
    public static final int ERROR_NOTFOUND_WRAPKEY = 957;
    public static final int ERROR_KEYSTORE_EXCEPTION = 990;
    public static final int ERROR_NOTSUPPORTED_OSVERSION = 959;
    public static final int ERROR_NOT_SUPPORTED_CHANGE = 953;
    public static final int ERROR_KEYSTORE_INVALIDKEY = 952;
    public static final int ERROR_FAIL_LOADLIBRARY = 951;

    /**
     * Authenticator and biometric availability codes use 961 to 963 and 972, while lockouts below
     * use 975 and 976.
     */
    public static final int ERROR_NO_SUITABLE_AUTHENTICATOR = 972;

    public static final int ERROR_BIOMETRIC_NO_HARDWARE = 963;
    public static final int ERROR_BIOMETRIC_NONE_ENROLLED = 962;
    public static final int ERROR_NOT_SUPPORTED_AUTHENTICATOR = 961;

    public static final int ERROR_BIOMETRIC_LOGIN_LOCKOUT_PERMANENT = 975;
    public static final int ERROR_BIOMETRIC_LOGIN_LOCKOUT = 976;

    public static final int ERROR_DB_FAILOPEN = 974;
    public static final int ERROR_EXCEPTION_NULLPOINTER = 977;
    public static final int ERROR_LOGIN_FAIL_TRYOVER = 978;
    public static final int ERROR_LOGIN_FAIL = 979;
    public static final int ERROR_LOGIN_NECESSARY = 980;

    /**
     * Unique-number, token, salt and passcode errors use the run 964 to 970; JSON and network
     * errors use 955 and 954.
     */
    public static final int ERROR_UNIQUENO_INCORRECT_DEVICEID = 964;
    public static final int ERROR_UNIQUENO_INCORRECT_CRC = 965;
    public static final int ERROR_TOKEN_EMPTY = 966;
    public static final int ERROR_NO_REGISTE_UNIQUEID = 969;
    public static final int ERROR_INVALID_UNIQUEID = 970;
    public static final int ERROR_SALT_EMPTY = 967;
    public static final int ERROR_PASSCODE_MTKDECRYPT = 968;
    public static final int ERROR_JSONEXCEPTION = 955;
    public static final int ERROR_NETWORK_EXCEPTION = 954;

}
