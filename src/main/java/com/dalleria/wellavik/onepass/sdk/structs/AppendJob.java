/*
 * Gson fills an array of these from a job's appendJobList JSON (see InfoJob.setAppendJobList).
 * Each entry names its job and carries optional certificate, issuance, transaction, multi-sign,
 * secure-channel or identity-confirmation data, read back through getters.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.common.context.data.MultiSignDataContext;
import com.dalleria.wellavik.onepass.sdk.context.IdentityConfirmationContext;
import com.dalleria.wellavik.onepass.sdk.context.InfoSecureChannelContext;

/** One entry of a job's {@code appendJobLists} (gson-mapped). */
public class AppendJob {
    /**
     * There are no setters: values arrive only through Gson's reflection, so field names must
     * match the JSON keys.
     */
    private String job;
    private int order;
    private AdditionalCertInfoContext[] certInfo;
    private AdditionalIssueInfoContext issueInfo;
    private String transaction;
    private String[] transactionList;
    private MultiSignDataContext[] multiSignData;
    private InfoSecureChannelContext secureChannel;
    private IdentityConfirmationContext icInfo;

    /**
     * The getters hand out the held objects and arrays themselves, and any key missing from the
     * JSON leaves its field null.
     */
    public String getJob() {
        return job;
    }

    public AdditionalCertInfoContext[] getCertInfo() {
        return certInfo;
    }

    public AdditionalIssueInfoContext getIssueInfo() {
        return issueInfo;
    }

    public String getTransaction() {
        return transaction;
    }

    public String[] getTransactionList() {
        return transactionList;
    }

    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }

    public InfoSecureChannelContext getSecureChannel() {
        return secureChannel;
    }

    public IdentityConfirmationContext getIcInfo() {
        return icInfo;
    }
}
