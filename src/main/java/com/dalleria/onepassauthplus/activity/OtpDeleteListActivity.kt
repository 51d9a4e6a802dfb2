/*
 * Lists the services registered with the OTP SDK, each with its icon and name from OtpJobs, in an
 * OtpDelAdapter whose checked entries can be deleted. Deletion starts only after confirmation and
 * calls deleteService for every checked service. A failure shows the last error; with no failure,
 * the screen finishes.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.databinding.ActivityOtpDeleteListBinding
import com.dalleria.onepassauthplus.v.OtpDelAdapter
import com.dalleria.onepassauthplus.v.ServiceInfo
import com.dalleria.onepassauthplus.x.ConfPopup
import com.priretec.onepass.motp.error.SmartOTPException

//*****************************************************************************
// OTP 삭제 화면: 등록된 서비스 중 체크한 것을 확인 후 지운다.
class OtpDeleteListActivity : Activity() {
    lateinit var binding: ActivityOtpDeleteListBinding
    lateinit var adapter: OtpDelAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpDeleteListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.topMenu.binding.btnTopBack.setOnClickListener { finish() }
        val services = ArrayList<ServiceInfo>()
        // If the SDK refuses, its error is shown and the list starts empty, which shows the
        // no-registration notice.
        val registered = try { OtpJobs.manager(this).registeredServices } catch (e: SmartOTPException) {
            OtpJobs.showError(this, e)
            arrayOf<String>()
        }
        registered.forEach {
            services.add(ServiceInfo(it, OtpJobs.serviceIcon(this, it), OtpJobs.serviceName(it)))
        }
        adapter = OtpDelAdapter(this, services)
        binding.rvOtpDeleteList.layoutManager = LinearLayoutManager(this)
        binding.rvOtpDeleteList.adapter = adapter
        binding.layoutNoregInfo.visibility = if (services.isEmpty()) View.VISIBLE else View.GONE
        binding.btnOtpDelete.setOnClickListener {
            // With nothing checked, the button does nothing.
            if (adapter.checked.isNotEmpty())
                ConfPopup.show(this, getString(R.string.otp_delete_popup_title1), getString(R.string.otp_delete_popup_msg1)) {
                    // return@show leaves only the confirmation lambda, not onCreate.
                    val manager = try { OtpJobs.manager(this) } catch (e: SmartOTPException) {
                        OtpJobs.showError(this, e)
                        return@show
                    }
                    // Every checked service is tried even after a failure, and only the last
                    // exception is kept. Example: deleting A, B and C where B fails removes A and
                    // C and reports B's error.
                    var failed: SmartOTPException? = null
                    adapter.checked.forEach {
                        try { manager.deleteService(it.svcId) } catch (e: SmartOTPException) { failed = e }
                    }
                    failed?.let { OtpJobs.showError(this, it) } ?: finish()
                }
        }
    }
}
