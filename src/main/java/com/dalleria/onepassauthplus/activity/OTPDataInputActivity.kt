/*
 * Collects a service code and an authorization code, then registers the service with the OTP SDK.
 * In MODE_ADD_LIST the service id comes in the intent and is kept in listSvcId, and the field
 * shows the service's name and is disabled. In other modes the field holds the QR's code, or stays
 * empty for typing. confirm checks the input; register asks the OTP server for a seed through
 * requestIssue, and the main-thread Handler decodes the Base64 seed and stores it with
 * registerService.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.x.FullPopup
import com.google.gson.JsonParser
import com.priretec.onepass.motp.error.SmartOTPError
import com.priretec.onepass.motp.error.SmartOTPException
import com.dalleria.onepassauthplus.databinding.ActivityOtpDataInputBinding

//*****************************************************************************
// OTP 등록 입력 화면: 서비스 코드와 인증 코드를 받는다. 빈 칸이 있으면 tv_errormsg 를 보인다.
class OTPDataInputActivity : Activity() {
    lateinit var binding: ActivityOtpDataInputBinding
    /**
     * Non-null only in list mode; confirm then uses this id instead of the name shown in the
     * field.
     */
    private var listSvcId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpDataInputBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // a service chosen from the list shows its name and is kept; a QR's or a typed service code stays editable
        if (intent.getIntExtra(OTP_INPUT_MODE, 0) == MODE_ADD_LIST) listSvcId = intent.getStringExtra(OTP_INPUT_SVCID)
        // Example: list mode with id "A1" and name "Bank" shows "Bank" but registers "A1"; with no
        // name given, "A1" itself is shown.
        binding.edtSvccode.setText(if (listSvcId == null) intent.getStringExtra(OTP_INPUT_SVCID)
            else intent.getStringExtra(OTP_INPUT_NAME) ?: listSvcId)
        binding.edtSvccode.isEnabled = listSvcId == null
        binding.btnSvccodeClear.isEnabled = listSvcId == null
        binding.tvErrormsg.visibility = View.INVISIBLE
        binding.btnSvccodeClear.setOnClickListener { binding.edtSvccode.setText("") }
        binding.btnAuthcodeClear.setOnClickListener { binding.edtAuthcode.setText("") }
        binding.topMenu.binding.btnTopBack.setOnClickListener { finish() }
        binding.btnConfirm.btnOK.setOnClickListener { confirm() }
    }

    private fun confirm() {
        val svcCode = listSvcId ?: binding.edtSvccode.text.toString().trim()
        val authCode = binding.edtAuthcode.text.toString().trim()
        // When both fields are empty, the missing service code is the one reported.
        if (svcCode.isEmpty() || authCode.isEmpty()) {
            binding.tvErrormsg.text = getString(
                if (svcCode.isEmpty()) R.string.otp_svccode_no_input
                else R.string.otp_authcode_no_input)
            binding.tvErrormsg.visibility = View.VISIBLE
            return
        }
        binding.tvErrormsg.visibility = View.INVISIBLE
        // This catch covers only the synchronous part of register; failures inside the Handler
        // callback are caught there.
        try {
            register(svcCode, authCode)
        } catch (e: SmartOTPException) {
            showError()
        }
    }

    // Asks the OTP server for the service's seed with the auth code, and stores it with the OTP SDK.
    private fun register(svcCode: String, authCode: String) {
        val manager = OtpJobs.manager(this)
        manager.requestIssue(svcCode, authCode, Handler(Looper.getMainLooper()) { msg ->
            val seed = if (msg.what == 0) JsonParser.parseString(msg.obj as String).asJsonObject.get("seed") else null
            try {
                // A missing or JSON-null seed is thrown as an SDK exception, so it takes the same
                // error path as a refused registration.
                if (seed == null || seed.isJsonNull) throw SmartOTPException(SmartOTPError.ERROR_INVALIDPARAM, "")
                manager.registerService(svcCode, Base64.decode(seed.asString, Base64.DEFAULT))
                // The result is set before the popup; the screen finishes from the popup's
                // callback.
                setResult(RESULT_OK)
                FullPopup.show(this, getString(R.string.popup_title), getString(R.string.otp_reg_success)) { finish() }
            } catch (e: SmartOTPException) {
                showError()
            }
            // Returning true marks the message as handled.
            true
        })
    }

    private fun showError() {
        binding.tvErrormsg.text = getString(R.string.otp_error_msg)
        binding.tvErrormsg.visibility = View.VISIBLE
    }

    companion object {
        const val OTP_INPUT_SVCID = "otp_input_svcid"
        const val OTP_INPUT_NAME = "otp_input_name"
        const val OTP_INPUT_MODE = "otp_input_mode"
        /**
         * MODE_QR, like the default 0, leaves the service code field editable.
         */
        const val MODE_ADD_LIST = 1
        const val MODE_QR = 2
    }
}
