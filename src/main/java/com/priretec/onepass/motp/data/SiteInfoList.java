package com.priretec.onepass.motp.data;

import com.priretec.onepass.motp.common.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The site's services as sent by the OTP server: {siteId, svcInfoList: [SvcInfo...]}. */
public class SiteInfoList implements Serializable {
    private String siteId;
    private List<SvcInfo> svcInfoList = new ArrayList<>();

    public String getSiteId() {
        return siteId;
    }

    public List<SvcInfo> getSvcInfoList() {
        return svcInfoList;
    }

    /** The service with this id, or null. */
    public SvcInfo getSvcInfo(String svcId) {
        if (svcInfoList != null)
            for (SvcInfo info : svcInfoList)
                if (info.getSvcId() != null && info.getSvcId().equals(svcId)) return info;
        return null;
    }

    public static SiteInfoList fromJSON(String json) {
        return JsonUtil.gson.fromJson(json, SiteInfoList.class);
    }
}
