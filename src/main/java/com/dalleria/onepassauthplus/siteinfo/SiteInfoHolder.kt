/*
 * Keeps one process-wide SiteInfoList in a Kotlin object; it starts as null, and passing null to
 * the setter clears it again.
 */
package com.dalleria.onepassauthplus.siteinfo

import com.priretec.onepass.motp.data.SiteInfoList

// Holds the site information list that SiteInfoManager reads and updates.
object SiteInfoHolder {
    private var siteInfoList: SiteInfoList? = null

    fun getSiteInfoList(): SiteInfoList? = siteInfoList

    fun setSiteInfoList(list: SiteInfoList?) {
        siteInfoList = list
    }
}
