/*
 * Handles a deregistration command and answers with an encoded DeregisterCmdResp. deregister
 * decodes the TLV request and finds the authenticator record by the command's type index. It then
 * loads the key entry matching the first block, checks the second block against the stored
 * attestation, and deletes the entry. For authenticators listed in ASMConst.aaidsInTee it also
 * removes the key from FingerKeyChain. Status 0 comes back whenever the entry was deleted and the
 * reply encodes. deregisterWithTee wraps deregister and also removes the key from a supplied TEE,
 * but only when deregister's bytes equal a freshly encoded status-0 reply.
 */
package com.dalleria.oms.auth.command2;

import android.content.Context;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.auth.command.DeregisterCmd;
import com.dalleria.oms.auth.command.DeregisterCmdResp;
import com.dalleria.oms.auth.command.RegisterCmd;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.KeyRecord;
import com.dalleria.oms.auth.storage2.KeyRecord2;

import java.util.Arrays;

/**
 * Deregister 명령 처리부.
 */
public class AuthDeregisterCommand {
  /**
   * Tag passed as the first argument of every log call in this class.
   */
  private static final String LOG_TAG = "Auth_Deregister";

  public AuthDeregisterCommand() {
  }

  /**
   * Deregister 명령 처리 후 응답 메시지를 생성하여 반환한다.
   * @param context registered app state.
   * @param encodedCommand encoded DeregisterCmd instance.
   * @return encoded DeregisterCmdResp instance.
   */
  public byte[] deregister(Context context, byte[] encodedCommand) {
    OnePassLogger.d(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString(""));
    OnePassLogger.i(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString("") + ByteArrayUtil.toHexString(encodedCommand));
    DeregisterCmd command;
    try {
      // A malformed request gives a status-1 reply instead of an exception, so the caller gets
      // encoded bytes, or null if even that reply fails to encode.
      command = DeregisterCmd.fromBytes(encodedCommand);
    } catch (TlvException e) {
      byte[] encodedResponse = buildStatusResponse((short) 1);
      OnePassLogger.e(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString("") + ByteArrayUtil.toHexString(encodedResponse));
      OnePassLogger.e(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString(""));
      return encodedResponse;
    }
    AuthDbHelper dbHelper = AuthDbHelper.getInstance(context);
    // The command's type is narrowed to a byte and used as the authenticator index; no record
    // there means status 1 and nothing is touched.
    KeyRecord deregAuthenticator = dbHelper.loadAuthenticatorByIndex(command.getType().byteValue());
    if (deregAuthenticator == null) {
      byte[] encodedData = buildStatusResponse((short) 1);
      OnePassLogger.e(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString("") + command.getType() + KeyRecord2.unscramble("") + ByteArrayUtil.toHexString(encodedData));
      OnePassLogger.d(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble(""));
      return encodedData;
    }
    // Key entries are looked up by the authenticator's key together with the first block, so the
    // same first block under another authenticator does not match.
    KeyRecord2 deregKeyInfo = dbHelper.loadKeyInfo(deregAuthenticator.getKey(), command.getFirstBlock());
    if (deregKeyInfo == null) {
      byte[] encodedData = buildStatusResponse((short) 1);
      OnePassLogger.e(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble("") + ByteArrayUtil.toHexString(encodedData));
      OnePassLogger.d(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble(""));
      return encodedData;
    }
    // The second block must equal the stored attestation byte for byte, and Arrays.equals also
    // counts two nulls as equal. A mismatch returns status 2, the only place this method does so,
    // and nothing is deleted.
    if (!Arrays.equals(command.getSecondBlock(), deregKeyInfo.getAttestation())) {
      byte[] encodedData = buildStatusResponse((short) 2);
      OnePassLogger.e(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble("") + ByteArrayUtil.toHexString(encodedData));
      OnePassLogger.d(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble(""));
      return encodedData;
    }
    // The database entry is deleted before any key store cleanup, so a failed delete returns
    // status 1 and leaves FingerKeyChain untouched.
    boolean deleteKeySuccess = dbHelper.deleteKeyInfoById(deregAuthenticator.getKey(), command.getFirstBlock());
    if (!deleteKeySuccess) {
      byte[] encodedData = buildStatusResponse((short) 1);
      OnePassLogger.e(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble("") + ByteArrayUtil.toHexString(encodedData));
      OnePassLogger.d(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble(""));
      return encodedData;
    }

    // TEE 에 보관된 인증기라면 해당 키도 제거한다.
    for (int i = 0; i < ASMConst.aaidsInTee.length; i++) {
      // getBytes() uses the platform default charset, so a match needs the stored key to hold
      // those same bytes of the listed string.
      byte[] temp = ASMConst.aaidsInTee[i].getBytes();
      if (Arrays.equals(deregAuthenticator.getKey(), temp)) {
        FingerKeyChain keyChain = new FingerKeyChain();
        keyChain.removeKey(command.getFirstBlock());
        // Stops at the first match, so the key is removed at most once even if the list repeats an
        // entry.
        break;
      }
    }

    // Once no key entries remain in the database, the authenticator's configuration is refreshed;
    // a false result is logged, and the reply below is still built with status 0.
    if (dbHelper.countKeyInfos() == 0) {
      boolean invalidationSuccess = dbHelper.refreshConfig(deregAuthenticator.getKey());
      if (!invalidationSuccess) {
        byte[] encodedData = buildStatusResponse((short) 1);
        OnePassLogger.e(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble("") + ByteArrayUtil.toHexString(encodedData));
      }
    }
    DeregisterCmdResp response = new DeregisterCmdResp();
    response.setStatus((short) 0);
    byte[] encodedResponse;
    try {
      // If the success reply fails to encode, a status-1 reply is returned instead.
      encodedResponse = response.toBytes();
    } catch (TlvException e) {
      byte[] encodedData = buildStatusResponse((short) 1);
      OnePassLogger.e(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble("") + ByteArrayUtil.toHexString(encodedData));
      OnePassLogger.e(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble(""));
      return encodedData;
    }
    OnePassLogger.i(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble("") + ByteArrayUtil.toHexString(encodedResponse));
    OnePassLogger.d(LOG_TAG, RegisterCmd.decodeString(""), KeyRecord2.unscramble(""));
    return encodedResponse;
  }

  /**
   * Deregister 명령 응답 생성용 자료를 생성한다.
   * @return encoded 'DeregisterCmdResp' instance.
   */
  private static byte[] buildStatusResponse(short status) {
    OnePassLogger.d(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString(""));
    OnePassLogger.i(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString("") + status);
    // The reply carries only the given status. If encoding throws TlvException, the error is
    // logged and the initial null is returned, so callers of this helper may receive null.
    DeregisterCmdResp response = new DeregisterCmdResp();
    response.setStatus(status);
    byte[] encoded = null;
    try {
      encoded = response.toBytes();
    } catch (TlvException e) {
      OnePassLogger.e(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString("") + e.getMessage());
    }
    OnePassLogger.d(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString(""));
    return encoded;
  }

  /**
   * The command is decoded here only to read its first block; a parse failure returns status 1
   * before deregister runs, and deregister decodes the same bytes again to build the real reply.
   */
  public byte[] deregisterWithTee(Context context, byte[] encodedCommand, TEE mTee) {
    OnePassLogger.d(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString(""));
    DeregisterCmd command;
    try {
      command = DeregisterCmd.fromBytes(encodedCommand);
    } catch (TlvException e) {
      byte[] encodedResponse = buildStatusResponse((short) 1);
      OnePassLogger.e(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString("") + ByteArrayUtil.toHexString(encodedResponse));
      OnePassLogger.e(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString(""));
      return encodedResponse;
    }
    // deregister already deletes the database entry and any FingerKeyChain key; this method adds
    // only the removal from the supplied TEE.
    byte[] encodedResponse = deregister(context, encodedCommand);
    // TEE 키는 Deregister 가 성공한 뒤에만 제거한다.
    if (Arrays.equals(encodedResponse, buildStatusResponse((short) 0))) {
      mTee.removeKey(command.getFirstBlock());
    }
    OnePassLogger.d(LOG_TAG, KeyRecord2.unscramble(""), RegisterCmd.decodeString(""));
    return encodedResponse;
  }
}
