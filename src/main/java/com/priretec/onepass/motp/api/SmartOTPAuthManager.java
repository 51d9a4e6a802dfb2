package com.priretec.onepass.motp.api;

import android.content.Context;

import com.priretec.onepass.motp.authnr.Authnr;
import com.priretec.onepass.motp.authnr.KeyDeriver;
import com.priretec.onepass.motp.authnr.biometric.BiometricAuthnr;
import com.priretec.onepass.motp.authnr.support.SupportAuthnr;
import com.priretec.onepass.motp.authnr.fingerprint.FingerprintAuthnr;
import com.priretec.onepass.motp.authnr.passcode.PasscodeAuthnr;
import com.priretec.onepass.motp.authnr.pattern.PatternAuthnr;
import com.priretec.onepass.motp.authnr.pincode.PincodeAuthnr;
import com.priretec.onepass.motp.callback.IAuthnrResultCallback;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.crypto.Sha1Digest;
import com.priretec.onepass.motp.database.AccountRegistry;
import com.priretec.onepass.motp.database.EncryptKeyStore;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;

/**
 * 사용자 본인인증과 관련된 기능을 제공하는 클래스<br>
 * 생성자를 통하여 생성된 객체는 현재 사용자를 대변하는 객체를 의미한다.<br>
 * 따라서 SmartOTP Library에서 사용자와 관련된 기능(본인인증수단 등록/해지, 본인인증 등.. )은 이 객체를 이용하여야한다.
 * <p>ex. 인증수단을 등록하고 다시 그 인증수단을 이용하여 본인인증 처리를 할때</br>&nbsp;SmartOTPAuthManager 객체 $AM 을 생성한 후, $am.reg(), $am.auth(); 와 같이 처리한다.</p>
 */
public class SmartOTPAuthManager {
    private final String CLASS_NAME = "SmartOTPAuthManager";

    private Context mContext;
    private String mSiteID;

    /**
     * 생성자
     *
     * @param siteid 사용자 ID 정보
     * @param context   Android Context
     */
    public SmartOTPAuthManager(String siteid, Context context) {
        Logger2.debug(CLASS_NAME, "SmartOTPAuthManager", SmartOTPManager.decodeText(""));
        Logger2.info(CLASS_NAME, "SmartOTPAuthManager", Sha1Digest.unscramble("") + siteid);

        mSiteID = siteid;
        mContext = context;
    }

    /**
     * site id를 변경한다.
     * @param siteid
     */
    public void setSiteID(String siteid){
        mSiteID = siteid;
    }

    /**
     * mContext를 변경한다.
     * @param context
     */
    public void setContext(Context context){
        mContext = context;
    }

    /**
     * Method for creating an Authenticator instance that matches the Authenticator type.
     *
     * @param type Local Authenticator type to create.
     * @return Local Authenticator instance, or null for an unknown type
     */
    private Authnr createAuthnr(int type) {
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + type);

        Authnr authnr = null;
        switch (type) {
            case 2: authnr = new FingerprintAuthnr(mSiteID, mContext); break;
            case 128: authnr = new PatternAuthnr(mSiteID, mContext); break;
            case 4: authnr = new PasscodeAuthnr(mSiteID, mContext); break;
            case 512: authnr = new SupportAuthnr(mSiteID, mContext); break;
            case 16384: authnr = new PincodeAuthnr(mSiteID, mContext); break;
        }
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
        return authnr;
    }

    /**
     * Check the registration status of the authenticator.
     *
     * @param type Local Authenticator type to be checked.
     * @return Local Authenticator enrollment status
     */
    public int isEnrollment(int type) {
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + type);

        Authnr authnr = createAuthnr(type);
        int enrollState = authnr.checkEnrollment(null);

        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + enrollState);
        return enrollState;
    }

    /**
     * Register Authenticator requested.
     *
     * @param type Local Authenticator type to be created.
     * @param callback 콜백전용 메소드로 콜백 역할을 통해서 Application 과 Library 간에 dialog interface 에 관한 내용을 주고받는다.
     * @throws SmartOTPException when SiteID is not set or exception occurs at a local authenticator.
     */
    public void reg(int type, IAuthnrResultCallback callback) throws SmartOTPException {
        Logger2.debug(CLASS_NAME, Sha1Digest.unscramble(""), SmartOTPManager.decodeText(""));
        Logger2.info(CLASS_NAME, Sha1Digest.unscramble(""), SmartOTPManager.decodeText("") + type);

        if ((mSiteID == null) || mSiteID.isEmpty())
            throw new SmartOTPException(SmartOTPError.ERROR_INVALIDPARAM, Sha1Digest.unscramble(""));

        Authnr authnr = createAuthnr(type);
        authnr.register(null, callback);
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
    }

    /**
     * Verify user. for auth Authenticator requested.
     *
     * @param type Local Authenticator type
     * @param flag 인증 방식 플래그
     * @param callback 콜백전용 메소드로 콜백 역할을 통해서 Application 과 Library 간에 dialog interface 에 관한 내용을 주고받는다.
     * @throws SmartOTPException when SiteID is not set or exception occurs at a local authenticator.
     * */
    public void auth(int type, int flag, IAuthnrResultCallback callback) throws SmartOTPException {
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + type);
        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + flag);

        if ((mSiteID == null) || mSiteID.isEmpty())
            throw new SmartOTPException(SmartOTPError.ERROR_INVALIDPARAM, SmartOTPManager.decodeText(""));

        Authnr authnr = createAuthnr(type);
        authnr.auth(null, flag, callback);
        Logger2.debug(CLASS_NAME, Sha1Digest.unscramble(""), SmartOTPManager.decodeText(""));
    }

    /**
     * Change user verify type from superAuthType for auth Authenticator requested.
     *
     * @param type Local Authenticator type to change.
     * @param superAuthType Local Authenticator type used to change
     * @param callback 콜백전용 메소드로 콜백 역할을 통해서 Application 과 Library 간에 dialog interface 에 관한 내용을 주고받는다.
     */
    public void change(int type, int superAuthType, IAuthnrResultCallback callback) {
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + type);
        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + superAuthType);

        Authnr authnr = createAuthnr(type);
        authnr.change(null, superAuthType, callback);
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
    }

    /**
     * Unregister Authenticator requested.<br/>
     * - 인증수단 등록 값을 레지스트리에서 삭제시킨다.<br/>
     * - 남은 인증수단이 없으면 키를 삭제한다.<br/>
     *
     * @param type Local Authenticator type to unregister.
     * @throws SmartOTPException
     */
    public void dereg(int type) throws SmartOTPException {
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + type);

        int remainCount = AccountRegistry.getInstance(mContext).removeAuthnr(mSiteID, type);
        new KeyDeriver(mSiteID, type, mContext).remove();
        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + remainCount);

        if (remainCount <= 0)
            EncryptKeyStore.getInstance(mContext).removeKey(mSiteID);
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
    }

    /**
     * Get authenticator registration status.<br/>
     * - siteID별 인증수단이 등록되었는지 로컬DB를 통해서 조회함<br/>
     *
     * @param type Local Authenticator type to be inquired.
     * @return boolean 타입의 이진 값(T[해당 인증수단 등록됨], F[미등록])
     */
    public boolean isRegistedAuthnr(int type) {
        Logger2.debug(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
        boolean registerResult = AccountRegistry.getInstance(mContext).isRegistered(mSiteID, type);
        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble("") + registerResult);

        Logger2.info(CLASS_NAME, SmartOTPManager.decodeText(""), Sha1Digest.unscramble(""));
        return registerResult;
    }

    /**
     * 현재 설정된 siteID에 등록된 인증수단들을 반환함.
     *
     * @return Integer 타입의 각각의 고유구분을 mask로 표현한 값
     */
    public int getRegistedAuthnr() {
        return AccountRegistry.getInstance(mContext).getRegisteredMask(mSiteID);
    }

    /**
     * 사용 가능한 인증수단들을 mask로 표현한 값을 반환한다.
     */
    public int getEnabledAuthnr() {
        int ret = 0;

        Authnr authnr = null;
        authnr = new BiometricAuthnr(mSiteID, mContext);
        if (authnr.isEnabled(null)) {
            ret += 2;
            Logger2.info(CLASS_NAME, Sha1Digest.unscramble(""), SmartOTPManager.decodeText(""));
        }

        authnr = new PasscodeAuthnr(mSiteID, mContext);
        if (authnr.isEnabled(null)) {
            ret += 4;
            Logger2.info(CLASS_NAME, Sha1Digest.unscramble(""), SmartOTPManager.decodeText(""));
        }

        authnr = new PatternAuthnr(mSiteID, mContext);
        if (authnr.isEnabled(null)) {
            ret += 128;
            Logger2.info(CLASS_NAME, Sha1Digest.unscramble(""), SmartOTPManager.decodeText(""));
        }

        authnr = new SupportAuthnr(mSiteID, mContext);
        if (authnr.isEnabled(null)) {
            ret += 512;
            Logger2.info(CLASS_NAME, Sha1Digest.unscramble(""), SmartOTPManager.decodeText(""));
        }

        authnr = new PincodeAuthnr(mSiteID, mContext);
        if (authnr.isEnabled(null)) {
            ret += 16384;
            Logger2.info(CLASS_NAME, Sha1Digest.unscramble(""), SmartOTPManager.decodeText(""));
        }

        return ret;
    }

    /**
     * Get authenticator registration count.<br/>
     * 현재 사용자가 등록한 본인인증 수단의 개수를 리턴한다.
     *
     * @return Integer type of authenticator registration count.
     */
    public int getAuthnrRegCount() {
        return AccountRegistry.getInstance(mContext).getRegisteredCount(mSiteID);
    }

    /**
     * Releases the held context.
     */
    public void release() {
        if (mContext != null)
            mContext = null;
    }

    /**
     * Not supported; always returns false.
     *
     * @param data login data
     * @throws SmartOTPException
     */
    public boolean login(byte[] data) throws SmartOTPException {
        return false;
    }

    /**
     * 인코딩된 문자열을 디코딩하여 반환
     * @param encryptedStr 인코딩된 문자열
     * @return 반환값
     */
    public static String decodeText(String encryptedStr) {
        char[] decrypted = new char[encryptedStr.length()];
        int ii = encryptedStr.length() - 1;
        while(true) {
            if(ii < 0) break;
            char c = encryptedStr.charAt(ii);
            decrypted[ii--] = (char) (0x75 ^ c);
            if(ii < 0) break;
            char c2 = encryptedStr.charAt(ii);
            decrypted[ii--] = (char)(0x24 ^ c2);
        }
        return new String(decrypted);
    }
}
