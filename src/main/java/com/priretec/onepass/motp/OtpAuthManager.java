/*
 * Stores, checks, reads back and deletes one OTP secret for each user and service pair, addressed
 * by the userId and serviceId fields that the constructor and setters hold. register makes a
 * random 32-character client key and encrypts the server secret with it. It then has a
 * KeyProtector wrap that client key and saves the encrypted secret, the protector's salt and the
 * wrapped key as three parts. loadSecret reverses this by unwrapping the key with the stored salt
 * and decrypting the secret. Every method except setters and releaseContext reaches its store
 * through the held Context, so releaseContext belongs after the last such call.
 */
package com.priretec.onepass.motp;

import android.content.Context;

import com.priretec.onepass.motp.authnr.passcode.ui.api.PasscodeDesign;
import com.priretec.onepass.motp.common.RaonRandomKeyGenerator;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.common.ByteUtil;
import com.priretec.onepass.motp.common.ByteWiper;
import com.priretec.onepass.motp.crypto.KeyProtector;
import com.priretec.onepass.motp.crypto.OtpCrypto;
import com.priretec.onepass.motp.database.AccountRegistry;
import com.priretec.onepass.motp.database.EncryptKeyStore;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;

/**
 * 사용자/서비스 단위의 OTP 키 등록, 조회, 삭제.
 */
public class OtpAuthManager {

    private final String tag = "SmartOTPAuthManager";

    /**
     * Together with serviceId this selects the stored key parts; setters can change either between
     * calls, and each call uses whatever pair is current then.
     */
    private String userId;
    private String serviceId;
    /**
     * Passed to each getInstance call and each KeyProtector; it is null after releaseContext until
     * setContext supplies a new one.
     */
    private Context context;

    public OtpAuthManager(String userId, String serviceId, Context context) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.context = context;
    }

    public void setUserId(String v) { this.userId = v; }

    public void setServiceId(String v) { this.serviceId = v; }

    public void setContext(Context v) { this.context = v; }

    /**
     * 사용자가 등록됐는지 확인.
     */
    public boolean isRegistered() {
        Logger2.debug(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));
        byte[][] keyParts = EncryptKeyStore.getInstance(context).loadKeyParts(userId, serviceId);
        // Counts as registered only when part 0 (encrypted secret) and part 2 (wrapped key) are
        // present; the salt in part 1 is not checked here.
        boolean result = (keyParts != null) && (keyParts[0] != null) && (keyParts[2] != null);
        Logger2.debug(tag, ByteUtil.decodeText(""),
                new StringBuilder().insert(0, PasscodeDesign.decodeLabel(""))
                        .append(result).toString());
        return result;
    }

    /**
     * 고객 OTP 키 등록.
     * 1. 서버 시크릿을 랜덤 32자 키로 암호화
     * 2. 랜덤 키를 KeyProtector로 감쌈
     * 3. 암호화된 키 + salt + 감싼 키를 EncryptKeyStore에 저장
     */
    public void register(byte[] serverSecret) throws SmartOTPException {
        Logger2.debug(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));

        // Both ids must be non-null and non-empty, otherwise ERROR_INVALIDPARAM is thrown before
        // any key is generated or stored.
        if (userId == null || userId.isEmpty())
            throw new SmartOTPException(SmartOTPError.ERROR_INVALIDPARAM, ByteUtil.decodeText(""));
        if (serviceId == null || serviceId.isEmpty())
            throw new SmartOTPException(SmartOTPError.ERROR_INVALIDPARAM, PasscodeDesign.decodeLabel(""));

        // getBytes uses the platform default charset, turning the 32 generated characters into the
        // client key bytes that encrypt the server secret.
        byte[] clientKey = new RaonRandomKeyGenerator().generate(32).getBytes();
        byte[] encryptedKey = OtpCrypto.aesEncrypt(clientKey, serverSecret);

        KeyProtector protector = new KeyProtector(context);
        byte[] wrappedKey = protector.wrapKey(clientKey);
        // The salt is read from the same protector after wrapping and is stored beside the wrapped
        // key, because loadSecret must hand both back to unwrapKey.
        byte[] salt = protector.getSalt();

        // This argument order fixes the indices loadSecret reads back: 0 is the encrypted secret,
        // 1 the salt, 2 the wrapped key.
        EncryptKeyStore.getInstance(context).storeKeyParts(
                userId, serviceId, encryptedKey, salt, wrappedKey);

        Logger2.debug(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));
    }

    /**
     * 저장된 키를 복호화하여 반환. 등록된 키가 없으면 null.
     */
    public byte[] loadSecret() throws SmartOTPException {
        Logger2.debug(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));

        byte[][] keyParts = EncryptKeyStore.getInstance(context).loadKeyParts(userId, serviceId);
        // When nothing is stored for this user and service, the caller gets null instead of an
        // exception.
        if (keyParts == null) {
            Logger2.error(tag, ByteUtil.decodeText(""),
                    PasscodeDesign.decodeLabel(""));
            return null;
        }

        byte[] encryptedKey = keyParts[0];
        byte[] salt = keyParts[1];
        byte[] wrappedKey = keyParts[2];

        KeyProtector protector = new KeyProtector(context);
        byte[] clientKey = protector.unwrapKey(wrappedKey, salt);
        // The unwrapped client key decrypts part 0 back into the server secret that register was
        // given.
        byte[] serverSecret = OtpCrypto.aesDecrypt(clientKey, encryptedKey);

        // 중간 키를 메모리에서 지움
        ByteWiper.wipe(encryptedKey);
        ByteWiper.wipe(salt);
        ByteWiper.wipe(clientKey);

        Logger2.debug(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));
        return serverSecret;
    }

    /**
     * 현재 사용자로 저장된 서비스 목록 반환
     */
    public String[] listUserIds() {
        // Lists the service ids stored under the current userId; the serviceId field plays no
        // part.
        return EncryptKeyStore.getInstance(context).listServices(userId);
    }

    /**
     * 이 디바이스에 등록된 계정 목록 반환
     */
    public String[] listAccounts() {
        return AccountRegistry.getInstance(context).listAccounts();
    }

    /**
     * 현재 사용자/서비스의 저장된 키 삭제
     */
    public void deleteKey() {
        Logger2.info(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));

        AccountRegistry.getInstance(context);
        EncryptKeyStore keyStore = EncryptKeyStore.getInstance(context);
        // Removes only the entry for the current user and service pair.
        keyStore.deleteKey(userId, serviceId);

        Logger2.info(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));
    }

    /**
     * 현재 사용자의 저장된 키 모두 삭제
     */
    public void deleteAllKeys() {
        Logger2.info(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));

        AccountRegistry.getInstance(context);
        // Removes every service entry stored under the current userId.
        EncryptKeyStore.getInstance(context).deleteAllKeys(userId);

        Logger2.info(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));
    }

    /**
     * 보관 중인 컨텍스트 참조를 해제.
     */
    public void releaseContext() {
        // After this, the methods that reach a store or KeyProtector pass a null Context, so call
        // it last or set a new one with setContext.
        if (this.context != null) {
            this.context = null;  // 강한 참조 해제
        }
    }

}
