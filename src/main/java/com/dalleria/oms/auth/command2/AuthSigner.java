/*
 * Handles an authenticator sign command. The raw command is parsed, and the authenticator record
 * and its config are loaded from the database by the command's code. The supplied key handles are
 * then decrypted and filtered against the requested key handle, and the result goes back as a
 * serialized response. With exactly one match, the message body is signed either by a private key
 * parsed from the handle (processAuthSign to signWithKey) or by a TEE (processAuthSignWithTee to
 * signWithTee), and the stored counter is raised; with several matches only the candidate user
 * list is returned. Depending on the job type in the AdditionalInfoContext given to
 * setAdditionalInfo, signing also runs signMultiData or appendSignature, whose results stay in
 * fields for the getters to read after the process call. Most failures come back as status-only
 * responses, but errors from those job-type steps propagate as TlvException.
 */
package com.dalleria.oms.auth.command2;

import android.content.Context;
import android.util.Base64;

import com.priretec.fido.util.FileUtil;
import com.priretec.fido.core.common.TagRules;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.tlv.TlvMessage;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.util.LineBase64;
import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.context.data.MultiSignDataContext;
import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.dalleria.common.crypto.OPSha256;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPBase64URLHelper;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.command.SignCmd;
import com.dalleria.oms.auth.command.SignCmdResp;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.storage2.ImageInfo;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.KeyRecord;
import com.dalleria.oms.auth.storage2.DataBlock;
import com.dalleria.oms.auth.storage2.KeyRecord2;
import com.dalleria.oms.auth.utility.crypto.HexCodec;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.dalleria.wellavik.onepass.biocertmanager.OPPrivateCertManager;
import com.dalleria.wellavik.onepass.biocertmanager.util.OPCertManagerUtil;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps per-call state: one instance carries the context and additional info into signing and
 * holds the extra results afterward, so values from an earlier command stay in the fields until a
 * later one replaces them.
 */
public class AuthSigner {
    private static final String TAG = "Auth_Sign";

    /**
     * Optional request extras read during signing; when null, jobType is taken as null and no cert
     * info can be looked up.
     */
    private AdditionalInfoContext additionalInfo;
    /**
     * Second signature from appendSignature, computed over the prefix bytes followed by the first
     * signature; null until that path runs.
     */
    private byte[] multiSignature;
    /**
     * First signature from appendSignature, computed over its firstData argument.
     */
    private byte[] signature;
    /**
     * Public key decoded from the matching cert info by getPublicKeyByAaid; starts null and is
     * what getPublicKey returns.
     */
    private byte[] publicKey = null;
    /**
     * One result per MultiSignDataContext request, filled in request order by signMultiData and
     * replaced by a new array each time that method gets past its checks.
     */
    private ResponseMultiSignDataContext[] responseMultiSignData;
    /**
     * Set at the start of each process call, once the command has parsed; signMultiData hands it
     * to the cert manager.
     */
    private Context context;

    public AuthSigner() {
    }

    /**
     * Signs with a software key. It builds the TLV message for the single matched handle, signs
     * the encoded body with the key parsed from the handle, runs any job-type extra, then raises
     * the stored counter. Returns status 0 with the message as payload, or status 1 on a missing
     * key record, a crypto failure or a failed counter update. Errors from the job-type extras are
     * thrown instead, before the counter changes.
     */
    private SignCmdResp signWithKey(SignCmd signCmd, AuthDbHelper dbHelper, KeyRecord keyRecord, RawKeyHandle keyHandle) throws TlvException {
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));

        SignCmdResp response = new SignCmdResp();
        // The per-key record is found by authenticator key plus the handle's signature bytes; it
        // supplies the counter and is written back at the end.
        KeyRecord2 keyInfo = dbHelper.loadKeyInfo(keyRecord.getKey(), keyHandle.getSignature());
        if (keyInfo == null) {
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            response.setStatus((short)1);

            OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
        } else {
            // Every field is set before encodeBody, so the signed body covers all of them; the
            // trailer is the only field added after signing.
            TlvMessage message = new TlvMessage();
            message.setSessionId(keyRecord.getKey());
            message.setAlgorithm(keyRecord.getTimeout());
            // Without a nonce the flag marks it absent and the extension stays null; otherwise the
            // extension holds CryptoHelper.sha256 of the nonce, not the nonce itself.
            if (signCmd.getNonce() == null) {
                message.setFlag(TagRules.NO_NONCE);
                message.setExtension(null);
            } else {
                message.setFlag(TagRules.HAS_NONCE);
                byte[] nonceHash = null;

                try {
                    nonceHash = CryptoHelper.sha256(signCmd.getNonce());
                } catch (TlvException e) {
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
                    response.setStatus((short)1);
                    OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                    // Returning here leaves the counter unchanged, as every early return in this
                    // method does.
                    return response;
                }

                message.setExtension(nonceHash);
            }

            message.setVersion(keyRecord.getRank());
            // Twenty fresh random bytes fill the message's public-key slot, so two signatures over
            // otherwise equal inputs cover different bodies.
            byte[] random = new byte[20];

            try {
                // A failure of the random source aborts with status 1 before anything is signed.
                CryptoHelper.fillRandom(random);
            } catch (TlvException e) {
                OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
                OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                response.setStatus((short)1);
                OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                return response;
            }

            message.setPublicKey(random);
            message.setSignature(signCmd.getCredential());
            message.setAttestation(keyHandle.getSignature());
            // The message carries the stored counter before the increment: a stored 5 is sent as 5
            // and saved back as 6.
            message.setCounter(keyInfo.getCounter());
            byte[] trailer = null;

            PrivateKey privateKey;
            short rank;
            try {
                // encodeBody can throw, so it sits in the same try as the key steps; a
                // TlvException from any of them yields status 1.
                byte[] encodedBody = message.encodeBody();
                rank = keyRecord.getRank();
                OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));

                // The private key is parsed from the handle's getPublicKey bytes using the
                // record's rank, and decryptWithPrivateKey then turns the encoded body into the
                // trailer.
                privateKey = CryptoHelper.parsePrivateKey(keyHandle.getPublicKey(), rank);
                trailer = CryptoHelper.decryptWithPrivateKey(privateKey, encodedBody, rank);

                OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            } catch (TlvException e) {
                OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
                response.setStatus((short)1);
                OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                return response;
            }

            // privateKey and rank stay in scope for the job-type branches below, which reuse the
            // same key.
            message.setTrailer(trailer);
            // jobType picks which extra step runs; with no additional info it is null.
            String jobType = this.additionalInfo == null ? null : this.additionalInfo.getJobType();
            OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + jobType);
            // One job type signs each multi-sign request with this key, but only for keys
            // ASMUtility reports as private-cert authenticators; the record key bytes become a
            // String in the platform charset for that check.
            if (ImageInfo.decodeText("").equals(jobType)) {
                if (ASMUtility.isPrivateCertAuthnr(new String(keyRecord.getKey()))) {
                    this.signMultiData(privateKey, rank, keyRecord.getKey(), null);
                }
            } else if (CustomCmdsContext.xorDecode("").equals(jobType)) {
                if (ASMUtility.isPrivateCertAuthnr(new String(keyRecord.getKey()))) {
                    // The other job type decodes the public key from cert info, signs it with this
                    // key, then signs that signature again with the public key as prefix; the
                    // results land in signature and multiSignature.
                    this.publicKey = this.getPublicKeyByAaid(keyRecord.getKey());
                    this.appendSignature(privateKey, this.publicKey, privateKey, this.publicKey);
                }
            }

            // Status 0 and the payload are set before the counter update, so a failed update
            // changes only the status to 1 and leaves the payload in place.
            response.setStatus((short)0);
            response.setPayload(message);
            // The counter is written only after a successful signature, so each successful sign
            // advances it by one.
            keyInfo.setCounter(keyInfo.getCounter() + 1);
            if (dbHelper.updateKeyInfo(keyInfo)) {
                OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            } else {
                OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + keyInfo.toString());
                response.setStatus((short)1);
                OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            }
        }

        return response;
    }
    /**
     * TEE variant of signWithKey. It builds the same message, but tee.Sign signs the body, and
     * only the multi-sign job type is handled, so appendSignature cannot be reached from here.
     * Status codes and counter handling match signWithKey. The tee calls are not wrapped in try
     * blocks, so anything they throw propagates.
     */
    private SignCmdResp signWithTee(SignCmd signCmd, AuthDbHelper dbHelper, KeyRecord keyRecord, RawKeyHandle keyHandle, TEE tee) throws TlvException {
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));

        SignCmdResp response = new SignCmdResp();
        KeyRecord2 keyInfo = dbHelper.loadKeyInfo(keyRecord.getKey(), keyHandle.getSignature());
        if (keyInfo == null) {
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            response.setStatus((short)1);
            OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
        } else {
            TlvMessage message = new TlvMessage();
            message.setSessionId(keyRecord.getKey());
            message.setAlgorithm(keyRecord.getTimeout());
            if (signCmd.getNonce() == null) {
                message.setFlag(TagRules.NO_NONCE);
                message.setExtension(null);
            } else {
                message.setFlag(TagRules.HAS_NONCE);
                byte[] nonceHash = null;

                try {
                    nonceHash = CryptoHelper.sha256(signCmd.getNonce());
                } catch (TlvException e) {
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                    response.setStatus((short)1);
                    OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                    return response;
                }

                message.setExtension(nonceHash);
            }

            message.setVersion(keyRecord.getRank());
            byte[] random = new byte[20];

            try {
                CryptoHelper.fillRandom(random);
            } catch (TlvException e) {
                OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
                OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                response.setStatus((short)1);
                OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                return response;
            }

            message.setPublicKey(random);
            message.setSignature(signCmd.getCredential());
            message.setAttestation(keyHandle.getSignature());
            message.setCounter(keyInfo.getCounter());
            // Unlike in signWithKey, a TlvException from encodeBody is not caught here and leaves
            // the method.
            byte[] encodedBody = message.encodeBody();
            short rank = keyRecord.getRank();
            byte[] teeSignature = null;

            if (Arrays.equals(keyRecord.getKey(), "".getBytes())) {
                tee.readyToSign(keyHandle.getSignature());
            }

            // The TEE returns the trailer directly from the encoded body; no private key exists on
            // this path.
            teeSignature = tee.Sign(encodedBody);
            // Logs, as upper-case hex, the TEE public key for the handle's signature bytes and the
            // signature just produced.
            OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + HexCodec.toUpperHex(tee.getPublicKey(keyHandle.getSignature()).getEncoded()));
            OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + HexCodec.toUpperHex(teeSignature));
            message.setTrailer(teeSignature);
            String jobType = this.additionalInfo == null ? null : this.additionalInfo.getJobType();
            OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + jobType);
            // signMultiData receives a null private key and the TEE, so every request is signed
            // through tee.Sign.
            if (ImageInfo.decodeText("").equals(jobType)
                    && ASMUtility.isPrivateCertAuthnr(new String(keyRecord.getKey()))) {
                this.signMultiData(null, rank, keyRecord.getKey(), tee);
            }

            response.setStatus((short)0);
            response.setPayload(message);
            // Same counter rule as signWithKey: the message carries the old value and the stored
            // value rises by one.
            keyInfo.setCounter(keyInfo.getCounter() + 1);
            if (dbHelper.updateKeyInfo(keyInfo)) {
                OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
            } else {
                OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + keyInfo.toString());
                response.setStatus((short)1);
                OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
            }
        }

        return response;
    }

    /**
     * Writes a serialized message to two files named from pathPrefix: the raw bytes, and a compact
     * Base64 text copy in UTF-8. If serialization fails, it logs and writes nothing.
     */
    private static void dumpRequest(TlvMessage message, String pathPrefix) {
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));

        byte[] data = null;
        try {
            data = message.toBytes();
        } catch (TlvException e) {
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
            OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            return;
        }

        FileUtil.writeFile(data, pathPrefix + ImageInfo.decodeText(""));
        // encodeCompactToString produces the text form of the same bytes written just above.
        String encoded = LineBase64.encodeCompactToString(data);
        FileUtil.writeFile(encoded, pathPrefix + CustomCmdsContext.xorDecode(""), "UTF-8");
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
    }

    /**
     * Builds a status-only SignCmdResp and serializes it. Callers in this class use 1 for general
     * failures, 2 for rejected input and 8 when no key handle matched. If serialization throws,
     * null is returned, and callers pass that on unchanged.
     */
    private static byte[] buildErrorResponse(short status) {
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
        OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + status);
        SignCmdResp resp = new SignCmdResp();
        resp.setStatus(status);

        byte[] payload = null;
        try {
            payload = resp.toBytes();
        } catch (TlvException e) {
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
        return payload;
    }

    /**
     * Decrypts each key handle entry with decryptKey and keeps the ones whose inner key handle
     * equals expectedKeyHandle. Entries that throw or decrypt to null are logged and skipped
     * rather than failing the call. Returns null when nothing matches, so a returned holder always
     * has at least one certificate. Example: three entries, one undecryptable and two matching,
     * give a holder with two handles and two user entries in entry order.
     */
    private AuthInfoHolder selectMatchingCerts(byte[] decryptKey, byte[][] keyHandles, byte[] expectedKeyHandle) {
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));

        int matchCount = 0;
        int handleCount = keyHandles.length;
        ArrayList matchedHandles = new ArrayList();
        ArrayList matchedUsers = new ArrayList();

        for (int index = 0; index < handleCount; ++index) {
            try {
                RawKeyHandle handle = RawKeyHandle.decryptAndParse(decryptKey, keyHandles[index]);
                if (handle == null) {
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                } else if (Arrays.equals(handle.getKeyHandle(), expectedKeyHandle)) {
                    matchedHandles.add(handle);
                    // The user entry pairs the handle's attestation cert with the original
                    // encrypted entry bytes, not the decrypted handle.
                    matchedUsers.add(new UserNameKeyHandle(handle.getAttestationCert(), keyHandles[index]));
                    ++matchCount;
                }
            } catch (TlvException e) {
                OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
            }
        }

        // matchCount always equals the size of both lists; zero leads to a null result.
        if (matchCount <= 0) {
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            return null;
        } else {
            RawKeyHandle[] handles = new RawKeyHandle[matchCount];
            matchedHandles.toArray(handles);
            UserNameKeyHandle[] users = new UserNameKeyHandle[matchCount];
            matchedUsers.toArray(users);
            // The holder gets the handle and user arrays at matching indexes, one pair per match.
            AuthInfoHolder holder = new AuthInfoHolder(this);
            holder.setCertificates(handles);
            holder.setAuthenticators(users);
            OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            return holder;
        }
    }

    /**
     * Process authentication signing command.
     *
     * @param context      Application context
     * @param rawCommand   Raw SignCmd bytes
     * @param identifier   Key for reading the key handles; the authenticator's stored IV is used when null
     * @return Serialized SignCmdResp bytes
     * @throws TlvException if signing fails
     */
    public byte[] processAuthSign(Context context, byte[] rawCommand, byte[] identifier) throws TlvException {
        // Software-key path in a fixed order: parse the command, load the record by command code,
        // load its config by record key, check aux data against the config, match the key handles,
        // then sign or list. Each failed step returns a status-only error response: 1 for parse,
        // record, config or serialization failures, 2 for rejected aux data and 8 when no handle
        // matches.
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
        OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + ByteArrayUtil.toHexString(rawCommand));

        // parse SignCmd
        SignCmd signCmd = null;
        try {
            signCmd = SignCmd.parse(rawCommand);
        } catch (TlvException e) {
            byte[] respData = buildErrorResponse((short)1);
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            return respData;
        }

        // build response
        SignCmdResp response = new SignCmdResp();

        // assign context
        this.context = context;
        // create dbHelper
        AuthDbHelper dbHelper = AuthDbHelper.getInstance(context);
        // get authenticator record by index
        KeyRecord keyRecord = dbHelper.loadAuthenticatorByIndex(signCmd.getCmdCode());
        // cmdCode selects the authenticator record; later steps use its key, its IV and, through
        // signWithKey, its rank.
        if (keyRecord == null) {
            byte[] respData = buildErrorResponse((short) 1);
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + signCmd.getCmdCode() + ImageInfo.decodeText("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
            return respData;
        }
        // load config
        DataBlock dataBlock = dbHelper.loadConfig(keyRecord.getKey());
        // The config is looked up by the record key and is needed for the aux-data check below.
        if (dataBlock == null) {
            byte[] respData = buildErrorResponse((short)1);
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
            return respData;
        }

        // validate aux data against config
        if (!AuthVerifier.isEntryValid(dataBlock, signCmd.getAuxData())) {
            // Aux data that fails isEntryValid against the config gets status 2 before any key
            // handle is decrypted.
            byte[] respData = buildErrorResponse((short)2);
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
            return respData;
        }

        // The entries are the encrypted key handles from the command; signData is the key handle
        // that must match after decryption.
        byte[][] entries = signCmd.getEntries();
        AuthInfoHolder authInfo;
        // A caller-supplied identifier replaces the record's IV as the decryption key for the
        // handles.
        if (identifier != null) {
            authInfo = this.selectMatchingCerts(identifier, entries, signCmd.getSignData());
        } else {
            authInfo = this.selectMatchingCerts(keyRecord.getIv(), entries, signCmd.getSignData());
        }
        if (authInfo == null) {
            // Status 8 means no entry decrypted to the requested key handle.
            byte[] respData = buildErrorResponse((short) 8);
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
            return respData;
        }

        // check certs cnt
        RawKeyHandle[] certs = authInfo.getCertificates();
        int certCount = certs.length;
        // selectMatchingCerts never returns an empty holder, so in practice one match signs and
        // two or more return the user list.
        if (certCount == 0) {
            byte[] respData = buildErrorResponse((short)2);
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
            return respData;
        } else if (certCount == 1) {
            // The signing response replaces the empty one built above, including its status.
            response = signWithKey(signCmd, dbHelper, keyRecord, certs[0]);
        } else if (certCount >= 2) {
            // With several matches nothing is signed and the counter stays unchanged; the response
            // carries status 0 and one UserNameKeyHandle per match.
            UserNameKeyHandle[] handles = authInfo.getAuthenticators();
            response.setStatus((short) 0);
            response.setItems(handles);
        }

        byte[] responseData = null;
        try {
            // Serialization covers every branch's response; a failure here turns even a successful
            // signature into a status-1 error, although signWithKey has already raised the
            // counter.
            responseData = response.toBytes();
        } catch (TlvException e) {
            byte[] respData = buildErrorResponse((short) 1);
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + e.getMessage());
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
            return respData;
        }

        // Both branches log the serialized response in hex, split only by status.
        if (response.getStatus() == 0) {
            OnePassLogger.i(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(responseData));
        } else {
            OnePassLogger.i(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(responseData));
        }
        OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
        return responseData;
    }

    /**
     * TEE path with a two-call exchange through entries. If exactly one handle matches and
     * entries[0] is null, the matched handle's signature bytes are copied into entries[0] and null
     * is returned without signing. A later call with entries[0] set signs through signWithTee. In
     * the single-match case entries needs at least one slot, and its content is only tested for
     * null. Unlike processAuthSign, no aux-data check runs, and an unmatched handle gives status
     * 1, not 8.
     */
    public byte[] processAuthSignWithTee(Context context, byte[] rawCommand, TEE tee, byte[][] entries) throws TlvException {
        OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
        OnePassLogger.i(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(rawCommand));
        // parse SignCmd
        SignCmd signCmd = null;
        try {
            signCmd = SignCmd.parse(rawCommand);
        } catch (TlvException e) {
            byte[] respData = buildErrorResponse((short)1);
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + e.getMessage());
            OnePassLogger.d(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
            return respData;
        }

        // build response
        SignCmdResp response = new SignCmdResp();
        // assign context
        this.context = context;
        // create dbHelper
        AuthDbHelper dbHelper = AuthDbHelper.getInstance(context);
        // get authenticator record by index
        KeyRecord keyRecord = dbHelper.loadAuthenticatorByIndex(signCmd.getCmdCode());
        // Same record and config lookups as processAuthSign, with status 1 if either is missing.
        if (keyRecord == null) {
            byte[] respData = buildErrorResponse((short) 1);
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText("") + signCmd.getCmdCode() + CustomCmdsContext.xorDecode("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            return respData;
        }
        // load config
        DataBlock dataBlock = dbHelper.loadConfig(keyRecord.getKey());
        if (dataBlock == null) {
            byte[] respData = buildErrorResponse((short)1);
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            return respData;
        }
        // select certs
        byte[][] keyHandles = signCmd.getEntries();
        // The key handles are decrypted with a newly allocated 16-byte array instead of the
        // record's IV or a caller value.
        AuthInfoHolder authInfo = this.selectMatchingCerts(new byte[16], keyHandles, signCmd.getSignData());
        if (authInfo == null) {
            // No match gives status 1 here, where processAuthSign uses 8.
            byte[] respData = buildErrorResponse((short)1);
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + ByteArrayUtil.toHexString(respData));
            OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            return respData;
        } else {
            // check certs cnt
            RawKeyHandle[] certs = authInfo.getCertificates();
            int certCount = certs.length;
            if (certCount == 0) {
                byte[] respData = buildErrorResponse((short)2);
                OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + ByteArrayUtil.toHexString(respData));
                OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                return respData;
            } else {
                RawKeyHandle certificates;
                if (certCount == 1) {
                    certificates = certs[0];
                    // no key id given yet: hand the matched one back to the caller and stop
                    if (entries[0] == null) {
                        // The bytes go into a new array of the same length placed in entries[0],
                        // which is the only output of this call.
                        entries[0] = new byte[certificates.getSignature().length];
                        System.arraycopy(certificates.getSignature(), 0, entries[0], 0, certificates.getSignature().length);
                        OnePassLogger.w(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                        // A null return here means nothing was signed and no counter changed.
                        return null;
                    }
                    // With entries[0] already set, the TEE signs for the single matched handle;
                    // entries[0] itself is not compared with that handle.
                    response = this.signWithTee(signCmd, dbHelper, keyRecord, certificates, tee);
                    // For grade 3 or 4 records the TEE public key of the handle is read; its only
                    // effect is a logged error when it is absent, and the response does not
                    // change.
                    if (keyRecord.getGrade() == 4 || keyRecord.getGrade() == 3) {
                        if (tee.getPublicKey(certs[0].getSignature()) != null) {
                            tee.getPublicKey(certs[0].getSignature()).getEncoded();
                        } else {
                            OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                        }
                    }
                } else if (certCount >= 2) {
                    // Several matches return the user list with status 0 and leave entries
                    // untouched.
                    UserNameKeyHandle[] handles = authInfo.getAuthenticators();
                    response.setStatus((short) 0);
                    response.setItems(handles);
                }

                byte[] responseData = null;
                try {
                    // As in processAuthSign, a serialization failure after signing returns status
                    // 1 even though signWithTee has already raised the counter.
                    responseData = response.toBytes();
                } catch (TlvException e) {
                    byte[] respData = buildErrorResponse((short)1);
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + ByteArrayUtil.toHexString(respData));
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + e.getMessage());
                    OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                    return respData;
                }

                if (response.getStatus() == 0) {
                    OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + ByteArrayUtil.toHexString(responseData));
                } else {
                    OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + ByteArrayUtil.toHexString(responseData));
                }
                OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                return responseData;
            }
        }
    }

    /**
     * Must be called before a process method for the job-type extras to run; passing null turns
     * them off.
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Finds the first cert info whose aaid bytes equal aaid. When its status code passes and issue
     * info is present, it decodes the Base64URL public key into the publicKey field and returns
     * it. Codes thrown: 6099 without additional or cert info, 6067 with no matching entry, 6090
     * without issue info, and otherwise the status code itself.
     */
    private byte[] getPublicKeyByAaid(byte[] aaid) throws TlvException {
        if (this.additionalInfo != null && this.additionalInfo.getCertInfoContext() != null) {
            AdditionalCertInfoContext[] certInfos = this.additionalInfo.getCertInfoContext();
            int certInfoCount = certInfos.length;
            AdditionalCertInfoContext certInfo = null;

            int index;
            AdditionalCertInfoContext candidate;
            for (index = 0; index < certInfoCount; ++index) {
                candidate = certInfos[index];
                // Each aaid String becomes bytes in the platform charset before the byte
                // comparison.
                if (Arrays.equals(candidate.getAaid().getBytes(), aaid)) {
                    certInfo = candidate;
                    break;
                }
            }

            if (certInfo == null) {
                OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
                throw new TlvException(6067, CustomCmdsContext.xorDecode(""));
            } else {
                String statusCode = certInfo.getStatusCode();
                if (!statusCode.isEmpty() && statusCode.equals("")) {
                    if (this.additionalInfo.getIssueInfoContext() != null) {
                        this.publicKey = OPBase64URLHelper.decode(certInfo.getPublicKey());
                        return this.publicKey;
                    } else {
                        OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
                        throw new TlvException(6090, CustomCmdsContext.xorDecode(""));
                    }
                } else {
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + statusCode);
                    // The status code string becomes the exception code, so it has to be numeric;
                    // Integer.valueOf throws NumberFormatException otherwise.
                    throw new TlvException(Integer.valueOf(statusCode), ImageInfo.decodeText(""));
                }
            }
        } else {
            OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
            throw new TlvException(6099, ImageInfo.decodeText(""));
        }
    }

    /**
     * Makes two chained signatures with one Signature object: the first over firstData with
     * firstKey, stored in signature; the second over prefix followed by that first signature with
     * secondKey, stored in multiSignature. Any failure, including from the provider lookup, is
     * rethrown as TlvException 6039 with the original message.
     */
    private void appendSignature(PrivateKey firstKey, byte[] firstData, PrivateKey secondKey, byte[] prefix) throws TlvException {
        OnePassLogger.i(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));

        try {
            Signature signature;
            signature = Signature.getInstance("", "");
            signature.initSign(firstKey);
            signature.update(firstData);
            this.signature = signature.sign();
            // second signature covers prefix followed by the first signature
            byte[] combined = new byte[prefix.length + this.signature.length];
            System.arraycopy(prefix, 0, combined, 0, prefix.length);
            System.arraycopy(this.signature, 0, combined, prefix.length, this.signature.length);
            // initSign resets the object, so nothing from the first signing carries into the
            // second.
            signature.initSign(secondKey);
            signature.update(combined);
            this.multiSignature = signature.sign();
        } catch (Exception e) {
            OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), e.toString());
            throw new TlvException(6039, e.getMessage());
        }
    }

    /**
     * Signs every MultiSignDataContext request with the certificate from the matching cert info,
     * using the software key when tee is null and tee.Sign otherwise. It acts only when aaid
     * appears in ASMConst.aaidsPrivAuthnr; for any other aaid it logs and returns without building
     * a result array. A failure inside the loop throws and leaves responseMultiSignData partly
     * filled.
     */
    private void signMultiData(PrivateKey privateKey, short rank, byte[] aaid, TEE tee) throws TlvException {
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
        String[] privAaids = ASMConst.aaidsPrivAuthnr;
        int privAaidCount = privAaids.length;

        for (int aaidIndex = 0; aaidIndex < privAaidCount; ++aaidIndex) {
            String privAaid = privAaids[aaidIndex];
            if (Arrays.equals(privAaid.getBytes(), aaid)) {
                // The checks run in a fixed order, each with its own code: 6099 for missing info,
                // 6067 for no matching cert info or a null decoded certificate, the status code
                // itself for a failed status check, and 6098 when there are no sign requests.
                if (this.additionalInfo == null || this.additionalInfo.getCertInfoContext() == null) {
                    OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                    throw new TlvException(6099, ImageInfo.decodeText(""));
                }
                // A null tee only adds a log line here; below, it selects the software-key branch
                // for each request.
                if (tee == null) {
                    OnePassLogger.i(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
                }

                AdditionalCertInfoContext[] certInfos = this.additionalInfo.getCertInfoContext();
                int certInfoCount = certInfos.length;
                AdditionalCertInfoContext certInfo = null;

                int index;
                AdditionalCertInfoContext candidate;
                // Same first-match lookup by aaid bytes as in getPublicKeyByAaid.
                for (index = 0; index < certInfoCount; ++index) {
                    candidate = certInfos[index];
                    if (Arrays.equals(candidate.getAaid().getBytes(), aaid)) {
                        certInfo = candidate;
                        break;
                    }
                }

                if (certInfo == null) {
                    OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
                    throw new TlvException(6067, CustomCmdsContext.xorDecode(""));
                }

                String statusCode = certInfo.getStatusCode();
                if (statusCode.isEmpty() || !statusCode.equals("")) {
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + statusCode);
                    throw new TlvException(Integer.valueOf(statusCode), ImageInfo.decodeText(""));
                }

                // The certificate is standard Base64 without line wraps, unlike the Base64URL
                // public key read in getPublicKeyByAaid.
                byte[] certificate = Base64.decode(certInfo.getCertificate(), Base64.NO_WRAP);
                if (certificate == null) {
                    OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
                    throw new TlvException(6067, CustomCmdsContext.xorDecode(""));
                }

                OnePassLogger.printHex(TAG, ImageInfo.decodeText(""), "certificate", certificate);
                if (this.additionalInfo.getMultiSignData() == null || this.additionalInfo.getMultiSignData().length <= 0) {
                    OnePassLogger.e(TAG, CustomCmdsContext.xorDecode(""), ImageInfo.decodeText(""));
                    throw new TlvException(6098, CustomCmdsContext.xorDecode(""));
                }

                OnePassLogger.d(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                // One cert manager, built from the context the process method stored, serves every
                // request in the loop.
                OPPrivateCertManager certManager = new OPPrivateCertManager(this.context);
                // The result array is sized to the request count and filled through resultIndex in
                // request order.
                this.responseMultiSignData = new ResponseMultiSignDataContext[this.additionalInfo.getMultiSignData().length];
                MultiSignDataContext[] multiSignData = this.additionalInfo.getMultiSignData();
                int resultIndex = 0;
                byte[] signedData = null;

                // signType chooses the branch. One branch signs the authenticated attributes built
                // from tranData, the certificate and signReqDt, and returns that signature. The
                // other passes a signature of such attributes to pdfSignFromP1Sign or
                // p7SignFromP1Sign, depending on tranType.
                for (MultiSignDataContext signRequest : multiSignData) {
                    OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + signRequest.toString());
                    String signType = signRequest.getSignType();
                    String tranType = signRequest.getTranType();
                    byte[] signReqDt = signRequest.getSignReqDtToByte();
                    byte[] tranData = signRequest.getTranDataToByte();

                    try {
                        if ("".equals(signType)) {
                            OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                            byte[] authAttributes = OPCertManagerUtil.getAthenticatedAttributes(tranData, null, certificate, signReqDt);
                            OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + HexCodec.toUpperHex(authAttributes));
                            OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + HexCodec.toUpperHex(OPSha256.digest(authAttributes)));
                            // In this branch the signature over the attributes is itself the
                            // result; no further structure is built around it.
                            if (tee == null) {
                                signedData = CryptoHelper.decryptWithPrivateKey(privateKey, authAttributes, rank);
                            } else {
                                signedData = tee.Sign(authAttributes);
                            }
                        } else if ("".equals(signType)) {
                            OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + tranType);
                            if ("".equalsIgnoreCase(tranType)) {
                                OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                                // For this tranType, tranData is read as hex and passed as
                                // document bytes, and the attributes get no raw tranData.
                                byte[] documentData = HexCodec.parseHexBytes(tranData);
                                byte[] authAttributes = OPCertManagerUtil.getAthenticatedAttributes(null, documentData, certificate, signReqDt);
                                // The last argument is true only for rank 3 or 4; on the TEE path
                                // the record's rank still sets this flag even though no software
                                // key is used.
                                signedData = certManager.pdfSignFromP1Sign(tee == null ? CryptoHelper.decryptWithPrivateKey(privateKey, authAttributes, rank)
                                        : tee.Sign(authAttributes), documentData, certificate, signReqDt, rank == 3 || rank == 4);
                                OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + HexCodec.toUpperHex(signedData));
                            } else {
                                OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
                                byte[] authAttributes = OPCertManagerUtil.getAthenticatedAttributes(tranData, null, certificate, signReqDt);
                                signedData = certManager.p7SignFromP1Sign(tee == null ? CryptoHelper.decryptWithPrivateKey(privateKey, authAttributes, rank)
                                        : tee.Sign(authAttributes), tranData, certificate, signReqDt, rank == 3 || rank == 4);
                            }
                        }
                    } catch (OPException e) {
                        // OPException codes and messages pass through unchanged as TlvException.
                        throw new TlvException(e.getCode(), e.getMessage());
                    }

                    OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + signType);
                    OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + tranType);
                    OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + HexCodec.toUpperHex(tranData));
                    OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + HexCodec.toUpperHex(certificate));
                    OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode("") + HexCodec.toUpperHex(signedData));
                    // Each result echoes the request id, signType and tranType, and holds the
                    // signed bytes as Base64 without wraps.
                    ResponseMultiSignDataContext result = new ResponseMultiSignDataContext();
                    result.setSignReqId(signRequest.getSignReqId());
                    result.setSignType(signType);
                    result.setTranType(tranType);
                    result.setSignedData(Base64.encodeToString(signedData, Base64.NO_WRAP));
                    this.responseMultiSignData[resultIndex] = result;
                    ++resultIndex;
                }

                // The first list entry equal to aaid ends the method, so any later equal entries
                // are never reached.
                return;
            }
        }

        // Reached only when aaid equals no entry in the list; responseMultiSignData keeps whatever
        // it held before.
        OnePassLogger.i(TAG, ImageInfo.decodeText(""), CustomCmdsContext.xorDecode(""));
    }

    /**
     * Results of the last signMultiData run, or null if none has run; a failure during a run can
     * leave trailing null slots.
     */
    public ResponseMultiSignDataContext[] getResponseMultiSignData() {
        return this.responseMultiSignData;
    }

    /**
     * Public key from the last getPublicKeyByAaid call on this instance; null before one.
     */
    public byte[] getPublicKey() {
        return this.publicKey;
    }

    /**
     * First signature from the last appendSignature run; null before one.
     */
    public byte[] getSignature() {
        return this.signature;
    }

    /**
     * Second, chained signature from the last appendSignature run; null before one.
     */
    public byte[] getMultiSignature() {
        return this.multiSignature;
    }

    // Reverses the XOR obfuscation: chars from the end alternate between keys 94 and 52.
    public static String decryptString(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];
        int index = length - 1;

        // The walk starts at the last character, so the key pattern is anchored at the end: for
        // length 3, index 2 uses 94, index 1 uses 52 and index 0 uses 94 again.
        while (index >= 0) {
            char current = encoded.charAt(index);
            --index;
            chars[index + 1] = (char)(current ^ 94);
            // With an odd length the loop ends right after a 94 step, and this break stops it
            // before reading below index 0.
            if (index < 0) {
                break;
            }

            current = encoded.charAt(index);
            --index;
            chars[index + 1] = (char)(current ^ 52);
        }

        return new String(chars);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decodeString(String s) {
        return s;
    }
}
