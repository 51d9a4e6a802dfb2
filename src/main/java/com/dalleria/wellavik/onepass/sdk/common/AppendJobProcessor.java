/*
 * Turns the append jobs carried by an InfoJob into one serialized command set. buildCommands walks
 * the job list in order, hands each job to buildCommand, adds every non-null result to a
 * CustomCmdsContext and returns its toJSONB64 form. buildCommand switches on the job name, fills
 * the matching context from the job, the bundle, DataManager and the key managers, then returns
 * that context's getObject() value. Several branches also change key-manager state as a side
 * effect (auth-pending flag, imported keys, current key name), so building commands is not free of
 * effects. Unknown job names, and cert jobs whose issue type is not accepted, yield null and are
 * left out.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.content.Context;
import android.os.Bundle;

import com.priretec.fido.uaf.application.Token;
import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.biocertmanager.OPCertManagerHelper;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.context.BioTokenSaveContext;
import com.dalleria.wellavik.onepass.sdk.context.BioTokenSelectContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomCmdsContext;
import com.dalleria.wellavik.onepass.sdk.context.DeviceInfoUpdateContext;
import com.dalleria.wellavik.onepass.sdk.context.IdentityConfirmationContext;
import com.dalleria.wellavik.onepass.sdk.context.InfoSecureChannelContext;
import com.dalleria.wellavik.onepass.sdk.context.IssueCertContext;
import com.dalleria.wellavik.onepass.sdk.context.IssueInfoContext;
import com.dalleria.wellavik.onepass.sdk.context.RevokeCertContext;
import com.dalleria.wellavik.onepass.sdk.context.SimpleAuthContext;
import com.dalleria.wellavik.onepass.sdk.context.TokenSaveContext;
import com.dalleria.wellavik.onepass.sdk.context.TokenSelectContext;
import com.dalleria.wellavik.onepass.sdk.context.UpdateCertContext;
import com.dalleria.wellavik.onepass.sdk.structs.AppendJob;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.OPAuthKeyManager;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.SecureKeyStore;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager;

import java.util.Arrays;

/**
 * OnePassSDK JavaDoc
 * AppendJobProcessor
 * Append 관련 job을 처리하기 위한 클래스.
 */
public class AppendJobProcessor {

    /**
     * Tag shared by every log call in this class.
     */
    private static final String logTag = "SdkCommonFunction";

    /**
     * json 형태의 commands 생성 함수.
     * @param infoJob
     * @param context
     * @return
     */
    public static String buildCommands (InfoJob infoJob, Context context, Bundle bundle) throws OPException {
        OnePassLogger.d(logTag, MetadataStatement.decode(""), Token.decode(""));
        // Jobs are handled in array order, so commands appear in the same order as the append
        // jobs; a null array skips the loop, and the still-empty command set is serialized and
        // returned.
        AppendJob[] jobs = infoJob.getAppendJobList();

        CustomCmdsContext commands = new CustomCmdsContext();
        Object object;
        if(jobs != null) {
            for (AppendJob job : jobs) {
                // An OPException thrown for any single job propagates out of this method, so no
                // command string is returned for the whole set.
                object = buildCommand(job,context, bundle);
                // buildCommand returns null for job names it does not handle and for cert jobs
                // with an unaccepted issue type, so those jobs add nothing.
                if(object!=null)
                {
                    commands.addCommand(object);
                }

            }
        }else{
            OnePassLogger.i(logTag, MetadataStatement.decode(""), Token.decode(""));
        }

        OnePassLogger.d(logTag, MetadataStatement.decode(""), Token.decode(""));
        return commands.toJSONB64();
    }

    /**
     * 하나의 command 생성함수.
     * @param job
     * @param context
     * @return
     */
    private static Object buildCommand (AppendJob job, Context context, Bundle bundle) throws OPException {
        OnePassLogger.d(logTag, MetadataStatement.decode(""), Token.decode(""));

        // object keeps null when no case matches, since the switch has no default branch; name
        // matching is exact and case-sensitive.
        Object object = null;
        OnePassLogger.i(logTag, MetadataStatement.decode(""), Token.decode("") + job.getJob());
        switch(job.getJob()) {
            case "simpleCert":
                // Each case builds a typed context, fills it through setters, then replaces object
                // with that context's getObject() result, which is what the caller adds to the
                // command list.
                object = new SimpleAuthContext(context);
                ((SimpleAuthContext)object).setTrId(DataManager.getUserName());
                object = ((SimpleAuthContext)object).getObject();
                break;
            case "tokenSave":
                OnePassLogger.i(logTag, MetadataStatement.decode(""), Token.decode(""));
                object = new TokenSaveContext();
                OPAuthKeyManager keyManager = new OPAuthKeyManager(context);
                InfoSecureChannelContext infoSecureChannelContext = job.getSecureChannel();
                // The secure channel info is required here; without it an OPException with code
                // 6055 is thrown before any key store is created.
                if(infoSecureChannelContext== null)
                {
                    OnePassLogger.i(logTag, MetadataStatement.decode(""), Token.decode(""));
                    throw new OPException(Token.decode(""), 6055);
                }
                // The device public key comes from SecureKeyStore; its encoded bytes are
                // base64url-encoded into the command.
                SecureKeyStore secureKeyStore = new SecureKeyStore(context);
                ((TokenSaveContext)object).setSecureChannelVersion("");
                ((TokenSaveContext)object).setTokenSN(OPAuthKeyManager.getAccountId());
                ((TokenSaveContext)object).setDevicePuk(Base64URLHelper.encodeToString(secureKeyStore.getPublicKey().getEncoded()));
                // The auth-pending flag is set before signing, so it stays set if signRegistration
                // throws; signing gets the server public key bytes, the account id and the channel
                // nonce.
                OPAuthKeyManager.setAuthPending(true);
                ((TokenSaveContext)object).setSecureToken(
                        keyManager.signRegistration(
                                infoSecureChannelContext.getServerPukToByte(),
                                OPAuthKeyManager.getAccountId(),
                                infoSecureChannelContext.getNonce()
                        )
                );
                ((TokenSaveContext)object).setPackageNm(DataManager.getServiceKey());
                object = ((TokenSaveContext)object).getObject();
                break;
            case "bioTokenSave":
                OnePassLogger.i(logTag, MetadataStatement.decode(""), Token.decode(""));
                // Mirrors tokenSave, but uses the OPBioAuthKeyManager instance, a SecureKeyStore
                // created with the extra true argument, and the bio key name as token serial, and
                // sets no auth-pending flag.
                object = new BioTokenSaveContext();
                OPBioAuthKeyManager bioKeyManager = OPBioAuthKeyManager.getInstance(context);
                InfoSecureChannelContext secureChannelInfo = job.getSecureChannel();
                if(secureChannelInfo == null)
                {
                    OnePassLogger.i(logTag, MetadataStatement.decode(""), Token.decode(""));
                    throw new OPException(Token.decode(""), 6055);
                }
                SecureKeyStore sSecureKeyStore = new SecureKeyStore(context, true);
                ((BioTokenSaveContext)object).setSecureChannelVersion("");
                ((BioTokenSaveContext)object).setTokenSN(bioKeyManager.getKeyName());

                // Any exception while reading or encoding the device public key is only logged;
                // the command is still built, just without a device key set.
                try {
                    ((BioTokenSaveContext) object).setDevicePuk(Base64URLHelper.encodeToString(sSecureKeyStore.getPublicKey().getEncoded()));
                } catch (Exception e) {
                    OnePassLogger.e(logTag, MetadataStatement.decode(""), Token.decode("") + e.getMessage());
                }

                ((BioTokenSaveContext)object).setSecureToken(
                        bioKeyManager.signData(
                                secureChannelInfo.getServerPukToByte(),
                                bioKeyManager.getKeyName(),
                                secureChannelInfo.getNonce()
                        )
                );
                ((BioTokenSaveContext)object).setPackageNm(DataManager.getServiceKey());

                object = ((BioTokenSaveContext)object).getObject();
                break;
            case "tokenSelect":
                object = new TokenSelectContext();
                ((TokenSelectContext)object).setSecureChannelVersion("");
                ((TokenSelectContext)object).setTokenSN(OPAuthKeyManager.getAccountId());
                ((TokenSelectContext)object).setPackageNm(DataManager.getServiceKey());
                // The nonce is the bundle string, turned into bytes with the platform default
                // charset and then base64url-encoded; with no bundle an empty string is used.
                String srcNonce = bundle != null ? bundle.getString(MetadataStatement.decode("")) : "";
                String nonce = Base64URLHelper.encodeToString(srcNonce.getBytes());
                ((TokenSelectContext)object).setNonce(nonce);
                object = ((TokenSelectContext)object).getObject();
                break;
            case "bioTokenSelect":
                OnePassLogger.i(logTag,Token.decode(""),MetadataStatement.decode(""));

                object = new BioTokenSelectContext();
                ((BioTokenSelectContext)object).setSecureChannelVersion("");
                ((BioTokenSelectContext)object).setTokenSN(OPAuthKeyManager.getAccountId());
                ((BioTokenSelectContext)object).setPackageNm(DataManager.getServiceKey());
                String srcBioNonce = "";
                // Same nonce handling as tokenSelect, but the bundle key comes from Token.decode
                // instead of MetadataStatement.decode; the token serial is still the account id,
                // not the bio key name.
                srcBioNonce = (bundle != null) ? bundle.getString(Token.decode("")) : "";
                String bioNonce = Base64URLHelper.encodeToString(srcBioNonce.getBytes());
                ((BioTokenSelectContext)object).setNonce(bioNonce);

                object = ((BioTokenSelectContext)object).getObject();
                break;
            case "issueCert":
                OnePassLogger.i(logTag, MetadataStatement.decode(""), Token.decode(""));
                AdditionalIssueInfoContext issueInfoT = job.getIssueInfo();
                // Only an empty issue type or one equal to the decoded constant is accepted; any
                // other type leaves object null, so the job is dropped without error.
                if("".equals(issueInfoT.getIssueType()) || MetadataStatement.decode("").equals(issueInfoT.getIssueType()))
                {
                    OPCertManagerHelper opCertManagerHelper;

                    // The helper is picked by issue type and must generate its key pair before the
                    // context is built, because getPublicKeyHASH supplies the public key hash sent
                    // in the issue info.
                    opCertManagerHelper = OPCertManagerHelper.getInstance(issueInfoT.getIssueType(), context);

                    opCertManagerHelper.setIssueInfo(issueInfoT);
                    RaonUtil.checkTimeStart(Token.decode(""));
                    opCertManagerHelper.generateKeyPair();
                    RaonUtil.checkTimeEnd(MetadataStatement.decode(""));

                    object = new IssueCertContext();
                    IssueInfoContext issueInfoContext = new IssueInfoContext();
                    issueInfoContext.setRefNumber(issueInfoT.getRefNumber());
                    issueInfoContext.setCaCode(issueInfoT.getCaCode());
                    issueInfoContext.setRlCode(issueInfoT.getRlCode());
                    issueInfoContext.setRlAddress(issueInfoT.getRlAddress());
                    issueInfoContext.setIssueType(issueInfoT.getIssueType());
                    issueInfoContext.setAuthCode(issueInfoT.getAuthCode());
                    issueInfoContext.setPukHash(opCertManagerHelper.getPublicKeyHASH());
                    // evid is set to null explicitly, so it is never taken from the job's issue
                    // info.
                    issueInfoContext.setEvid(null);
                    ((IssueCertContext)object).setIssueInfoContext(issueInfoContext);

                    // After this the command is complete; the remaining steps only change bio key
                    // manager state.
                    object = ((IssueCertContext)object).getObject();

                    OPBioAuthKeyManager bioManager;

                    bioManager = OPBioAuthKeyManager.getInstance(context);

                    // The public key hash doubles as the alias for a fresh 32-byte key imported
                    // into the bio key manager; the manager's record is then reset and its key
                    // name set to that alias.
                    String aliasName = opCertManagerHelper.getPublicKeyHASH();
                    byte[] tempUserKey = new SeedByteGenerator().generateBytes(32);
                    bioManager.importKey(aliasName, tempUserKey);

                    // Bytearray 내용 일부라도 사용한 뒤에는 0으로 초기화해서 보안을 강화한다.
                    Arrays.fill(tempUserKey, (byte) 0);

                    bioManager.resetRecord(aliasName);
                    bioManager.setKeyName(aliasName);
                }

            break;
            case "revokeCert":
                OnePassLogger.i(logTag, Token.decode(""), MetadataStatement.decode(""));
                AdditionalCertInfoContext[] certInfoContextList = job.getCertInfo();
                // Scans the cert info list and builds one RevokeCertContext for the first entry
                // with an accepted issue type; the inner break leaves only the loop, and if no
                // entry matches object stays null.
                for(AdditionalCertInfoContext certInfoContext : certInfoContextList) {
                    if("".equals(certInfoContext.getIssueType()) || Token.decode("").equals(certInfoContext.getIssueType())) {
                        // No field of the matching cert info is copied into the revoke context.
                        object = new RevokeCertContext();
                        object = ((RevokeCertContext)object).getObject();
                        break;
                    }
                }
                break;
            case "updateCert":
                OnePassLogger.i(logTag, MetadataStatement.decode(""), Token.decode(""));
                AdditionalIssueInfoContext issueInfoU = job.getIssueInfo();
                // Same acceptance rule and key generation as issueCert, but the command carries
                // only the issue type, CA code and public key hash.
                if("".equals(issueInfoU.getIssueType()) || MetadataStatement.decode("").equals(issueInfoU.getIssueType()))
                {
                    OPCertManagerHelper opCertManagerHelper;
                    opCertManagerHelper = OPCertManagerHelper.getInstance(issueInfoU.getIssueType(),context);
                    opCertManagerHelper.setIssueInfo(issueInfoU);
                    RaonUtil.checkTimeStart("updateCert");
                    opCertManagerHelper.generateKeyPair();
                    RaonUtil.checkTimeEnd("updateCert");

                    object = new UpdateCertContext();
                    IssueInfoContext issueInfoContext = new IssueInfoContext();
                    issueInfoContext.setIssueType(issueInfoU.getIssueType());
                    issueInfoContext.setCaCode(issueInfoU.getCaCode());
                    issueInfoContext.setPukHash(opCertManagerHelper.getPublicKeyHASH());
                    ((UpdateCertContext)object).setIssueInfoContext(issueInfoContext);

                    object = ((UpdateCertContext)object).getObject();

                    OPBioAuthKeyManager bioManager;
                    bioManager = OPBioAuthKeyManager.getInstance(context);
                    String aliasName = opCertManagerHelper.getPublicKeyHASH();
                    // When the issue info carries both a secure token and cert info, the bio
                    // manager is pointed at the old certificate: user key from the user name, salt
                    // from the base64url-decoded token, the cert info, and key name from its token
                    // serial.
                    AdditionalIssueInfoContext preIssueInfo = job.getIssueInfo();
                    if(preIssueInfo != null) {
                        String secureToken = preIssueInfo.getSecureToken();
                        AdditionalCertInfoContext tempCertInfo = preIssueInfo.getCertInfo();
                        if(secureToken != null && tempCertInfo != null) {
                            OnePassLogger.i(logTag, Token.decode(""), MetadataStatement.decode("") + tempCertInfo.toString());
                            bioManager.setUserKey(DataManager.getUserName());
                            bioManager.setSalt(Base64URLHelper.decode(secureToken));
                            bioManager.setCertInfo(tempCertInfo);
                            bioManager.setKeyName(tempCertInfo.getTokenSN());
                        }
                    }else {
                        OnePassLogger.e(logTag, Token.decode(""), MetadataStatement.decode(""));
                    }

                    // The old token data, certificate and encrypted private key are read while the
                    // manager still refers to the old key, and getKeyName below still returns the
                    // old name because setKeyName(aliasName) runs only at the end; moving these
                    // reads after importKey or setKeyName would hand the helper the new key's
                    // data.
                    byte[] oldTokenData = bioManager.unwrapSecret();
                    opCertManagerHelper.setOldTokenData(oldTokenData);
                    byte[] oldCertificate = bioManager.loadCertificate();
                    opCertManagerHelper.setOldCertificate(oldCertificate);
                    byte[] oldEncPrivateKey = bioManager.loadEncPrivateKey();
                    opCertManagerHelper.setOldEncPrivateKey(oldEncPrivateKey);

                    opCertManagerHelper.setOldTokenKey(bioManager.getKeyName());

                    byte[] tempUserKey = new SeedByteGenerator().generateBytes(32);
                    bioManager.importKey(aliasName, tempUserKey);

                    // Bytearray 내용 일부라도 사용한 뒤에는 0으로 초기화해서 보안을 강화한다.
                    Arrays.fill(tempUserKey, (byte) 0);
                    bioManager.resetRecord(aliasName);
                    bioManager.setKeyName(aliasName);
                }
                break;
            case "deviceInfoReg":
                // init(context) runs before the push id is set, and the push id comes from
                // DataManager rather than the job.
                DeviceInfoUpdateContext deviceInfoUpdateContext = new DeviceInfoUpdateContext();
                deviceInfoUpdateContext.init(context);
                deviceInfoUpdateContext.setPushId(DataManager.getPushId());
                object = deviceInfoUpdateContext.getObject();
                break;
            case "identityConfirmation":
                OnePassLogger.i(logTag, Token.decode(""), MetadataStatement.decode(""));
                // Uses the job's identity confirmation info when present, otherwise an empty one;
                // device id, login id and the bundle uid (empty with no bundle) then overwrite
                // whatever the job supplied.
                IdentityConfirmationContext identityConfirmationContext = job.getIcInfo();
                if(identityConfirmationContext == null)
                {
                    identityConfirmationContext = new IdentityConfirmationContext();
                }
                identityConfirmationContext.setDeviceMac(RaonUtil.getDeviceID(context));
                identityConfirmationContext.setLoginId(DataManager.getLoginId());
                identityConfirmationContext.setUid(bundle != null ? bundle.getString(Token.decode("")) : "");
                object = identityConfirmationContext.getObject();
                break;
        }
        OnePassLogger.d(logTag, MetadataStatement.decode(""), Token.decode(""));
        return object;
    }

}
