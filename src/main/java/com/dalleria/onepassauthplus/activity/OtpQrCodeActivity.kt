/*
 * Scans a QR code and hands its text, as the service code, to OTPDataInputActivity in MODE_QR,
 * where the code stays editable. The manual-entry button opens the same screen with no code, and
 * the list button opens OtpRegistListActivity. Every path finishes this screen, so back from the
 * next screen does not return to the scanner.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalleria.onepassauthplus.databinding.ActivityOtpQrCodeBinding

//*****************************************************************************
// OTP QR 화면: QR 의 서비스 코드를 입력 화면으로 넘긴다. 목록이나 직접 입력으로 바꿀 수 있다.
class OtpQrCodeActivity : Activity() {
    lateinit var binding: ActivityOtpQrCodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpQrCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.topMenu.binding.btnTopBack.setOnClickListener { finish() }
        binding.barcodeScanner.decodeSingle { result -> openInput(result.text) }
        binding.layoutInputList.setOnClickListener {
            startActivity(Intent(this, OtpRegistListActivity::class.java))
            finish()
        }
        // A null code leaves the service code field empty.
        binding.layoutInputQr.setOnClickListener { openInput(null) }
    }

    private fun openInput(svcId: String?) {
        startActivity(Intent(this, OTPDataInputActivity::class.java)
            .putExtra(OTPDataInputActivity.OTP_INPUT_SVCID, svcId)
            .putExtra(OTPDataInputActivity.OTP_INPUT_MODE, OTPDataInputActivity.MODE_QR))
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The scanner runs only between onResume and onPause.
        binding.barcodeScanner.resume()
    }

    override fun onPause() {
        super.onPause()
        binding.barcodeScanner.pause()
    }
}
