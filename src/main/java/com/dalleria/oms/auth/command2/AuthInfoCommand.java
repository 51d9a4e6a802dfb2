/*
 * Answers a get-info request with an encoded GetInfoCmdResp. handleGetInfo validates the request
 * with GetInfoCommand.validate and fills the reply from every authenticator record that
 * AuthDbHelper returns. buildInfoList walks those records: fillInfoFields copies each record's
 * fields into an AuthRecord and derives its short values from the valid and locked flags.
 * fillRecordDetails then attaches AuthStatus entries loaded by the record's key, each carrying
 * Version2 slots from the database. Failed validation or encoding yields the status-1 reply from
 * buildErrorResponse.
 */
package com.dalleria.oms.auth.command2;

import android.content.Context;

import com.priretec.fido.core.tlv.ConstantBytes;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.auth.command.AuthRecord;
import com.dalleria.oms.auth.command.AuthStatus;
import com.dalleria.oms.auth.command.GetInfoCmdResp;
import com.dalleria.oms.auth.command.GetInfoCommand;
import com.dalleria.oms.auth.command.Version2;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.AuthenticatorInfo2;
import com.dalleria.oms.auth.storage2.ImageInfo;
import com.dalleria.oms.auth.storage2.KeyRecord;
import com.dalleria.oms.auth.utility.crypto.BigIntMath;

// 인증기 정보 (Get Info) 명령 처리부
public class AuthInfoCommand {
  private static final String LOG_TAG = "Auth_GetInfo";

  /**
   * 인증기 정보 명령 요청을 처리하고 응답을 생성한다.
   * @param context registered application state.
   * @param encodedRequest encoded GetInfoReq command.
   * @return encoded GetInfoResp command.
   */
  public byte[] handleGetInfo(Context context, byte[] encodedRequest) {
    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
    OnePassLogger.i(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode("") + ByteArrayUtil.toHexString(encodedRequest));
    GetInfoCmdResp infoResp = new GetInfoCmdResp();
    try {
      // The request is only validated and its fields are never read, so the reply depends solely
      // on the database contents.
      GetInfoCommand.validate(encodedRequest);
    } catch (TlvException e) {
      byte[] encodedData = buildErrorResponse();
      OnePassLogger.i(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode("") + ByteArrayUtil.toHexString(encodedData));
      OnePassLogger.e(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
      return encodedData;
    }
    // Type 1 and status 0 are fixed for every successful reply; items are null when
    // loadAuthenticators returns null.
    infoResp.setType((byte) 1);
    infoResp.setItems(buildInfoList(context));
    infoResp.setStatus((short) 0);
    byte[] encodedData;
    try {
      encodedData = infoResp.toBytes();
    } catch (TlvException e) {
      // If the filled reply fails to encode, the error reply is sent instead, and that may itself
      // be null if its encoding also fails.
      encodedData = buildErrorResponse();
      OnePassLogger.e(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode("") + ByteArrayUtil.toHexString(encodedData));
      OnePassLogger.e(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
      return encodedData;
    }
    OnePassLogger.i(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode("") + ByteArrayUtil.toHexString(encodedData));
    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
    return encodedData;
  }

  /**
   * 인증기 정보 명령에 대한 응답 메시지 생성용 자료 (오류 응답)를 생성한다.
   * @return encoded GetInfoResp instance.
   */
  private static byte[] buildErrorResponse() {
    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
    // Only status 1 is set, with no type or items. A TlvException during encoding yields null
    // rather than propagating.
    GetInfoCmdResp infoResp = new GetInfoCmdResp();
    infoResp.setStatus((short) 1);
    byte[] encodedData;
    try {
      encodedData = infoResp.toBytes();
    } catch (TlvException e) {
      OnePassLogger.e(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
      OnePassLogger.e(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode("") + e.getMessage());
      encodedData = null;
    }
    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
    return encodedData;
  }

  /**
   * 인증기 정보 리스트를 구축한다.
   * @param context application state.
   * @return AuthRecord array, or null.
   */
  private static AuthRecord[] buildInfoList(Context context) {
    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
    AuthDbHelper dbHelper = AuthDbHelper.getInstance(context);
    // A null result from the database makes the whole list null, while an empty array gives an
    // empty AuthRecord array.
    KeyRecord[] authInfoArray = dbHelper.loadAuthenticators();
    if (authInfoArray == null) {
      OnePassLogger.w(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
      OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
      return null;
    }
    AuthRecord[] resultArray = new AuthRecord[authInfoArray.length];
    for (int i = 0; i < authInfoArray.length; i++) {
      resultArray[i] = new AuthRecord();
      // fillInfoFields must run first, because fillRecordDetails reads the label it sets to look
      // up attestation entries.
      fillInfoFields(authInfoArray[i], resultArray[i]);
      fillRecordDetails(dbHelper, resultArray[i]);
    }
    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
    return resultArray;
  }

  /**
   * 인증기 정보 DB 레코드의 내부 정보를 명령 파라미터 형식으로 채운다.
   * @param sourceInfo source info.
   * @param targetInfo target info.
   */
  private static void fillInfoFields(KeyRecord sourceInfo, AuthRecord targetInfo) {
    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
    // Each KeyRecord getter feeds one AuthRecord setter under a different name; for example getKey
    // becomes the label later used as the lookup key.
    targetInfo.setType(sourceInfo.getMode());
    targetInfo.setLabel(sourceInfo.getKey());
    targetInfo.setKind(sourceInfo.getTag());
    targetInfo.setChannel(sourceInfo.getVersion());
    targetInfo.setTimestamp(sourceInfo.getIdentifier());
    targetInfo.setSize(sourceInfo.getWeight());
    targetInfo.setPeriod(sourceInfo.getPriority());
    targetInfo.setFlags(sourceInfo.getSpan());
    targetInfo.setCode(sourceInfo.getRank());
    targetInfo.setExtra(sourceInfo.getNonce());
    // The payload is always the library's constant default, not anything stored in the record.
    targetInfo.setPayload(ConstantBytes.DEFAULT_PAYLOAD);

    //Shorts 값 채움
    if (sourceInfo.isValid() && sourceInfo.isLocked()) {
      targetInfo.setShortValues(new Short[]{
          (short) 15879,
          (short) 15880
      });
    } else if (sourceInfo.isValid()) {
      targetInfo.setShortValues(new Short[]{
          (short) 15879
      });
    } else if (sourceInfo.isLocked()) {
      targetInfo.setShortValues(new Short[]{
          (short) 15880
      });
    }

    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
  }

  /**
   * Loads attestation entries for the record's label and turns each into an AuthStatus with
   * Version2 slots; if loading throws or returns null, the record gets no entries at all.
   */
  private static void fillRecordDetails(AuthDbHelper dbHelper, AuthRecord targetInfo) {
    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
    byte[] aaid = targetInfo.getLabel();
    ImageInfo[] attestArray = null;
    try {
      attestArray = dbHelper.loadAttestations(aaid);
    } catch (TlvException e) {
      OnePassLogger.e(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
      OnePassLogger.e(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode("") + e.getMessage());
    }
    if (attestArray == null) {
      OnePassLogger.w(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
      OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
      return;
    }
    // One AuthStatus per attestation, in load order, each copied field by field from the matching
    // ImageInfo.
    AuthStatus[] statArray = new AuthStatus[attestArray.length];
    for (int i = 0; i < attestArray.length; i++) {
      statArray[i] = new AuthStatus();
      statArray[i].setFailCount(attestArray[i].getOffset());
      statArray[i].setLockoutTime(attestArray[i].getCount());
      statArray[i].setState(attestArray[i].getCode());
      statArray[i].setMode(attestArray[i].getMode());
      statArray[i].setLevel(attestArray[i].getLevel());
      statArray[i].setFlag(attestArray[i].getFlags());
      statArray[i].setResult(attestArray[i].getKind());
      AuthenticatorInfo2[] infoArray = null;
      try {
        // Slots are loaded from the attestation's data and size; a failure or null leaves that
        // status without slots, and the loop continues with the next attestation.
        infoArray = dbHelper.loadPalettes(attestArray[i].getData(), attestArray[i].getSize());
      } catch (TlvException e) {
        OnePassLogger.e(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
        OnePassLogger.e(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode("") + e.getMessage());
      }
      if (infoArray != null) {
        Version2[] versionArray = new Version2[infoArray.length];
        for (int j = 0; j < infoArray.length; j++) {
          versionArray[j] = new Version2();
          versionArray[j].setMajor(infoArray[j].getAlgorithm());
          versionArray[j].setMinor(infoArray[j].getVersion());
          versionArray[j].setPatch(infoArray[j].getProtection());
        }
        statArray[i].setSlots(versionArray);
      }
    }
    targetInfo.setEntries(statArray);
    OnePassLogger.d(LOG_TAG, BigIntMath.decode(""), AppRegistration.decode(""));
  }
}
