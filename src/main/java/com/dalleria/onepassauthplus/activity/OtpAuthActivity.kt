/*
 * Manages the OTP lock methods through a SmartOTPAuthManager for Config.SITE_ID. rows maps each
 * authenticator type to its clickable row and its status view. Tapping a row starts reg for an
 * unregistered type, with this activity as the result callback, or asks for confirmation and then
 * deregisters a registered type. onResult and showStatus re-read isRegistedAuthnr for every type,
 * so the statuses come from the SDK rather than from a local flag.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Switch
import android.widget.TextView
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.setting.Config
import com.dalleria.onepassauthplus.x.ConfPopup
import com.dalleria.onepassauthplus.x.FullPopup
import com.priretec.onepass.motp.api.SmartOTPAuthManager
import com.priretec.onepass.motp.callback.IAuthnrResultCallback
import com.priretec.onepass.motp.error.SmartOTPException

//*****************************************************************************
// OTP 잠금(로컬 인증수단) 화면: 수단을 누르면 등록되지 않았으면 등록, 등록되어 있으면 확인 후 해지한다.
class OtpAuthActivity : Activity(), IAuthnrResultCallback {
    lateinit var auth: SmartOTPAuthManager
    /**
     * The last authenticator type and result code passed to onResult.
     */
    var lastResult: IntArray? = null
    /**
     * Each pair holds the id of the row to tap, then the id of the view that shows its status.
     */
    private val rows = mapOf(
        Config.AUTHNR_PASSCODE to (R.id.layout_passcode to R.id.tv_passcode_status),
        Config.AUTHNR_PINCODE to (R.id.layout_authenticator to R.id.tv_authenticator_status),
        Config.AUTHNR_PATTERN to (R.id.layout_pattern to R.id.tv_pattern_status),
        Config.AUTHNR_FINGER to (R.id.layout_finger to R.id.sw_finger),
        Config.AUTHNR_SILENT to (R.id.layout_auth_login to R.id.sw_autologin))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_otp_auth)
        auth = SmartOTPAuthManager(Config.SITE_ID, this)
        findViewById<com.dalleria.onepassauthplus.view.TopMenuView>(R.id.top_menu).binding.btnTopBack
            .setOnClickListener { finish() }
        for ((type, ids) in rows) findViewById<android.view.View>(ids.first).setOnClickListener {
            // If the SDK refuses to start registration, the error popup shows; a started
            // registration reports its outcome later through onResult.
            if (!auth.isRegistedAuthnr(type)) try { auth.reg(type, this) } catch (e: SmartOTPException) {
                OtpJobs.showError(this, e)
            }
            else ConfPopup.show(this, getString(R.string.otp_auth_otp_deregcancel_title), getString(R.string.otp_auth_otp_dereg_success_content)) {
                // Runs only after the user confirms; the statuses are refreshed right away because
                // dereg reports to no callback here.
                auth.dereg(type)
                showStatus()
            }
        }
        showStatus()
    }

    private fun showStatus() {
        for ((type, ids) in rows) {
            val on = auth.isRegistedAuthnr(type)
            // Switch is tested before TextView because a Switch is also a TextView; in the other
            // order, switches would be given status text instead of a check state.
            when (val view = findViewById<android.view.View>(ids.second)) {
                is Switch -> view.isChecked = on
                is TextView -> view.text = getString(if (on) R.string.otp_auth_status_on else R.string.otp_auth_status_off)
            }
        }
    }

    override fun onResult(authnrType: Int, resultCode: Int, data: Bundle?) {
        lastResult = intArrayOf(authnrType, resultCode)
        // onResult may be called off the UI thread, so the view updates are posted to it.
        runOnUiThread {
            showStatus()
            // Success is judged by whether the type is now registered, not by resultCode.
            FullPopup.show(this, getString(R.string.popup_title), getString(
                if (auth.isRegistedAuthnr(authnrType)) R.string.otp_auth_otp_reg_success_content else R.string.otp_auth_otp_regfail_title))
        }
    }
}
