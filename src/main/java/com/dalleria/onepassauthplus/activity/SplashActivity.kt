/*
 * Holds the launch screen for SPLASH_DELAY (500 ms), then either starts the scan activity for a
 * result or goes straight to next. onActivityResult maps the scan's result code and state to a
 * message and decides whether to go on. next picks PermissionActivity when any entry of
 * PermissionActivity.PERMISSIONS is not granted, else MainActivity, and finishes this screen.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.databinding.ActivitySplashBinding
import com.dalleria.onepassauthplus.setting.Config
import com.dalleria.onepassauthplus.x.FullPopup

//*****************************************************************************
// 시작 화면: Config.isUsemVaccine 이면 먼저 백신 검사를 하고, 권한이 모두 있으면 메인 화면, 없으면 권한 안내 화면을 연다.
class SplashActivity : Activity() {
    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Posting to the main looper runs the choice on the UI thread once the delay has passed.
        Handler(Looper.getMainLooper()).postDelayed({
            if (Config.isUsemVaccine) startActivityForResult(Intent(this, UiScanActivity::class.java), UiScanActivity.REQUEST_CODE)
            else next()
        }, SPLASH_DELAY)
    }

    // The scan's verdict: a rooted device or malware left on it stops the app; a cure is told, then the app goes on.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != UiScanActivity.REQUEST_CODE) return
        // With no data Intent both values read as 0, which matches no scan constant, so the when
        // ends in the db-fail message and the app finishes after the popup.
        val code = data?.getIntExtra(UiScanActivity.RESULT_CODE, 0) ?: 0
        val state = data?.getIntExtra(UiScanActivity.RESULT_STATE, 0) ?: 0
        // Branch order matters: clean results are split by state first. For example RESULT_OK,
        // code 9003, state 2 gives the partial-treatment text, while state 0 gives 0. SCAN_ROOTED
        // matches whatever resultCode is.
        val message = when {
            resultCode == RESULT_OK && code == SCAN_CLEAN && state == 1 -> R.string.vaccine_virus_treatment
            resultCode == RESULT_OK && code == SCAN_CLEAN && state == 2 -> R.string.vaccine_virus_partial_treatment
            resultCode == RESULT_OK && code == SCAN_CLEAN -> 0
            resultCode == RESULT_OK && code == SCAN_FOUND -> R.string.vaccine_virus_partial_treatment
            code == SCAN_ROOTED -> R.string.vaccine_rooting_app
            else -> R.string.vaccine_db_fail
        }
        // Only RESULT_OK with SCAN_CLEAN goes on; SCAN_FOUND shows the same text as clean state 2
        // but then finishes.
        val goOn = resultCode == RESULT_OK && code == SCAN_CLEAN
        // A message of 0 means there is nothing to tell, so no popup is shown.
        if (message == 0) next()
        else FullPopup.show(this, getString(R.string.popup_title), getString(message)) { if (goOn) next() else finish() }
    }

    private fun next() {
        // any stops at the first permission not granted; for example, camera granted but phone
        // state denied sends the user to PermissionActivity.
        val missing = PermissionActivity.PERMISSIONS.any { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        startActivity(Intent(this, if (missing) PermissionActivity::class.java else MainActivity::class.java))
        finish()
    }

    companion object {
        const val SPLASH_DELAY = 500L
        /**
         * Compared against the scan activity's RESULT_CODE extra.
         */
        const val SCAN_CLEAN = 9003
        const val SCAN_FOUND = 9002
        const val SCAN_ROOTED = 939498
    }
}
