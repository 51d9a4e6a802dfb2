/*
 * Wraps an IssueInfoContext under the fixed updateCert command. Gson serializes the nested
 * object's fields inside issueInfo, as text via toJSON or as a tree via getObject.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** The "updateCert" command of the custom challenge's command list. */
public class UpdateCertContext implements SdkContext {
    private String command = "updateCert";
    private IssueInfoContext issueInfo;

    public void setIssueInfoContext(IssueInfoContext issueInfo) {
        this.issueInfo = issueInfo;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }

    public Object getObject() {
        return JsonMapper.gson.toJsonTree(this);
    }
}
