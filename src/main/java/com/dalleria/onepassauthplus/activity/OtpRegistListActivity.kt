/*
 * Shows the site's OTP services so that one can be chosen for registration. It first draws
 * whatever SiteInfoHolder already caches, then requests fresh site info through the OTP SDK. On
 * what 0 the JSON in obj is parsed into a SiteInfoList, cached for OtpJobs' names and icons, and
 * the list is redrawn; any other result shows the network error popup. The adapter receives this
 * activity's extras, or an empty Bundle, and handles the selection.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.adapter.OtpAddItem
import com.dalleria.onepassauthplus.adapter.OtpAddListAdapter
import com.dalleria.onepassauthplus.databinding.ActivityOtpRegistListBinding
import com.dalleria.onepassauthplus.siteinfo.SiteInfoHolder
import com.dalleria.onepassauthplus.x.FullPopup
import com.priretec.onepass.motp.data.SiteInfoList
import com.priretec.onepass.motp.error.SmartOTPException

//*****************************************************************************
// OTP 서비스 목록 화면: OTP 서버에서 사이트의 서비스를 받아 보이고, 고른 서비스를 입력 화면으로 넘긴다.
class OtpRegistListActivity : Activity() {
    lateinit var binding: ActivityOtpRegistListBinding
    val items = ArrayList<OtpAddItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpRegistListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.topMenu.binding.btnTopBack.setOnClickListener { finish() }
        binding.rvOtpAddList.layoutManager = LinearLayoutManager(this)
        // The adapter shares the items list, and show refills it in place.
        binding.rvOtpAddList.adapter = OtpAddListAdapter(this, items, intent.extras ?: Bundle())
        // Draws the cached list before the network reply arrives, so earlier data appears at once.
        show()
        val manager = try { OtpJobs.manager(this) } catch (e: SmartOTPException) {
            OtpJobs.showError(this, e)
            // Without a manager no request is made, and the cached list stays on screen.
            return
        }
        manager.requestSiteInfo(Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == 0) {
                SiteInfoHolder.setSiteInfoList(SiteInfoList.fromJSON(msg.obj as String))
                show()
            } else FullPopup.show(this, getString(R.string.popup_title), getString(R.string.onepass_error_network_msg))
            // Returning true marks the message as handled.
            true
        })
    }

    private fun show() {
        items.clear()
        SiteInfoHolder.getSiteInfoList()?.svcInfoList?.forEach {
            items.add(OtpAddItem(it.svcId, OtpJobs.serviceIcon(this, it.svcId), it.svcNm, R.drawable.list_right_add))
        }
        binding.rvOtpAddList.adapter!!.notifyDataSetChanged()
        // An empty list, including the case where nothing is cached yet, shows the no-registration
        // notice.
        binding.layoutNoregInfo.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
