/*
 * Carries the outcome of a p7Sign job back to the server. It holds a result code and message plus
 * signed output in one of three shapes (single, list or multi-sign), and toJSON serializes them
 * together.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** Result of a p7Sign job reported to the server. */
public class ReportP7SignContext implements SdkContext {
    private String trId;
    private String resultCode;
    private String resultMessage;
    /**
     * Single, list and multi-signed results sit side by side, and nothing here checks that only
     * one is set, so the caller decides which to fill.
     */
    private String signedData;
    private String[] signedDataList;
    private com.dalleria.common.context.data.ResponseMultiSignDataContext[] multiSignedData;

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setSignedDataList(String[] signedDataList) {
        this.signedDataList = signedDataList;
    }

    public void setMultiSignedData(com.dalleria.common.context.data.ResponseMultiSignDataContext[] multiSignedData) {
        this.multiSignedData = multiSignedData;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }
}
