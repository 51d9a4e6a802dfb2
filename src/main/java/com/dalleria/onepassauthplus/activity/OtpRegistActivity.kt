/*
 * Entry menu for adding an OTP service: it shows the device's ANDROID_ID and opens either the QR
 * scanner or the service list. It stays on the stack beneath whichever screen is chosen.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.dalleria.onepassauthplus.databinding.ActivityOtpRegistBinding

//*****************************************************************************
// OTP 등록 화면: QR 로 등록하거나 서비스 목록에서 고른다.
class OtpRegistActivity : Activity() {
    lateinit var binding: ActivityOtpRegistBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpRegistBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // ANDROID_ID can be null, and is then shown as an empty string.
        binding.tvDeviceid.text = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        binding.topMenu.binding.btnTopBack.setOnClickListener { finish() }
        binding.layoutQr.setOnClickListener { startActivity(Intent(this, OtpQrCodeActivity::class.java)) }
        binding.layoutMainButton.setOnClickListener { startActivity(Intent(this, OtpRegistListActivity::class.java)) }
    }
}
