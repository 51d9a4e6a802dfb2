/*
 * Every read and write of the site info list goes to SiteInfoHolder, which keeps the state;
 * updating just stores the new list through the setter.
 */
package com.dalleria.onepassauthplus.siteinfo

import com.priretec.onepass.motp.data.SiteInfoList

class SiteInfoManager private constructor() {

    fun getSiteInfoList(): SiteInfoList? {

        return SiteInfoHolder.getSiteInfoList()
    }

    fun setSiteInfoList(siteInfoList: SiteInfoList?) {
        SiteInfoHolder.setSiteInfoList(siteInfoList)
    }

    /**
     * Returns the stored list, or null when none is set.
     */
    fun getSiteInfoListOrNull(): SiteInfoList?{
        if (getSiteInfoList() != null){
            return getSiteInfoList()!!
        }
        return null
    }

    //  새로운 데이터로 업데이트
   fun updateSiteInfoList(siteInfoList : SiteInfoList){
        setSiteInfoList(siteInfoList)
    }
}
