/*
 * Holds a registration-status reply parsed by Gson and finds the certificate list for one login
 * and device inside it. The reply nests registered entries, each with a login id and a device
 * list, and each device carries its certificates. getCertificateInfo walks that tree in list order
 * and returns the first match.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.priretec.fido.uaf.processor.AuthPubKey;
import com.dalleria.common.context.struct.CertInfo;
import com.dalleria.common.context.struct.DeviceInfo;
import com.dalleria.common.context.struct.RegisteredInfo;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPByteUtils;
import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

public class CheckRegisteredStatus2ResponseContext
        implements SdkContext {
    private final String CLASS_NAME = "OnePassManager";
    private String resultCode;
    private String resultMsg;
    /**
     * Nests the registered list that getCertificateInfo searches; it stays null when the JSON has
     * no resultData member.
     */
    private ResultDataContext resultData;

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }


    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMsg() {
        return this.resultMsg;
    }

    public void setResultData(ResultDataContext resultData) {
        this.resultData = resultData;
    }


    public ResultDataContext getResultData() {
        return this.resultData;
    }


    /**
     * Gson fills the fields by name, so JSON keys must be resultCode, resultMsg and resultData;
     * absent keys leave fields null.
     */
    public static CheckRegisteredStatus2ResponseContext fromJSON(String json) {
        return  JsonMapper.gson.fromJson(json, CheckRegisteredStatus2ResponseContext.class);
    }


    /**
     * Returns null for an empty login or device id, a missing result or list, or no match. Ids are
     * compared with equals. For example, login "a" and device "d2" against [{a,[d1,d2]}] return
     * d2's certificates, taken from the first entry with a matching login id.
     */
    public CertInfo[] getCertificateInfo(String loginId, String deviceId) {
        if ((OPByteUtils.isEmptyString(loginId)) || (OPByteUtils.isEmptyString(deviceId))) {
            OnePassLogger.e(this.CLASS_NAME, AuthPubKey.decodeString(""), AuthPubKey.decodeString(""));
            return null;
        }

        if (getResultData() == null || getResultData().getRegisteredList() == null) {
            return null;
        }

        for (RegisteredInfo registeredInfo : getResultData().getRegisteredList()) {
            // Only null entries are skipped; a null login id, device list or device id inside an
            // entry throws NullPointerException.
            if (registeredInfo != null)
                if (registeredInfo.getLoginId().equals(loginId)) {
                    for (DeviceInfo deviceInfo : registeredInfo.getDeviceList()) {
                        if (deviceInfo.getDeviceId().equals(deviceId)) {
                            return deviceInfo.getCertList();
                        }
                    }
                }
        }
        return null;
    }
}
