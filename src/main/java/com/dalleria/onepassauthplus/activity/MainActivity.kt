/*
 * Hosts both tabs in one activity by swapping pre-inflated view bindings into main_fragment and
 * nav_view rather than using fragments. OTP data flows from OtpJobs.items into otpItems, which
 * OtpListAdapter shows; the list is rebuilt on every resume and on every renewal tap. OnePass
 * requests start from the QR or number-entry screen, each launched for a result, and
 * onActivityResult passes the returned text to OnePassJobs. Pushes arrive through onNewIntent as a
 * Bundle under EXTRA_PUSH. otpAdapter and onePass are created in onCreate before anything that
 * reads them runs.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.adapter.OtpListAdapter
import com.dalleria.onepassauthplus.databinding.FragmentOnepassBinding
import com.dalleria.onepassauthplus.databinding.FragmentOtpBinding
import com.dalleria.onepassauthplus.databinding.NavHeaderOnepassBinding
import com.dalleria.onepassauthplus.databinding.NavHeaderOtpBinding
import com.dalleria.onepassauthplus.setting.Config
import com.dalleria.onepassauthplus.setting.RespCode
import com.dalleria.onepassauthplus.v.OtpItem
import com.dalleria.onepassauthplus.view.TopMenuView
import com.dalleria.onepassauthplus.x.AdminPopup
import com.dalleria.onepassauthplus.x.ConfPopup
import com.dalleria.onepassauthplus.x.ConfigQaPopup
import com.dalleria.onepassauthplus.x.FullPopup
import com.dalleria.onepassauthplus.x.OtpPopup
import com.dalleria.wellavik.onepass.sdk.OnePassManager

//*****************************************************************************
// 메인 화면: OTP 와 원패스 탭, 탭마다의 메뉴(drawer) 헤더.
class MainActivity : Activity() {
    lateinit var otpTab: FragmentOtpBinding
    lateinit var onePassTab: FragmentOnepassBinding
    private lateinit var otpNav: NavHeaderOtpBinding
    private lateinit var onePassNav: NavHeaderOnepassBinding
    private lateinit var mainFragment: ViewGroup
    private lateinit var navView: ViewGroup
    /**
     * The adapter holds this same list by reference; refreshOtp clears and refills it in place, so
     * the adapter never needs a new list.
     */
    val otpItems = ArrayList<OtpItem>()
    lateinit var otpAdapter: OtpListAdapter
    lateinit var onePass: OnePassJobs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainFragment = findViewById(R.id.main_fragment)
        navView = findViewById(R.id.nav_view)
        // Inflated with attachToRoot false, so that showTab can add exactly one tab root at a
        // time.
        otpTab = FragmentOtpBinding.inflate(layoutInflater, mainFragment, false)
        onePassTab = FragmentOnepassBinding.inflate(layoutInflater, mainFragment, false)
        otpNav = NavHeaderOtpBinding.inflate(layoutInflater, navView, false)
        onePassNav = NavHeaderOnepassBinding.inflate(layoutInflater, navView, false)

        findViewById<View>(R.id.menu_motp).setOnClickListener { showTab(true) }
        findViewById<View>(R.id.menu_onepass).setOnClickListener { showTab(false) }
        val top = findViewById<TopMenuView>(R.id.layout_main_top).binding
        // Toggles the drawer: when it is visible it closes, in any other state it opens.
        top.btnTopCabab.setOnClickListener { setNavOpen(navView.visibility != View.VISIBLE) }
        top.btnTopConf.setOnClickListener {
            if (Config.AdminMode) AdminPopup().show(fragmentManager, "admin") else ConfigQaPopup().show(fragmentManager, "qa")
        }
        // Both nav headers get the same visibility, so switching tabs keeps the same menu rows.
        for (center in listOf(otpNav.layoutOtpCenter, onePassNav.layoutOnepassCenter))
            center.visibility = if (Config.MENU_CENTER) View.VISIBLE else View.GONE
        for (tos in listOf(otpNav.layoutOtpTos, onePassNav.layoutOnepassTos)) {
            tos.visibility = if (Config.MENU_TOS) View.VISIBLE else View.GONE
            tos.setOnClickListener {
                FullPopup.show(this, getString(R.string.dialog_tos_title), getString(R.string.dialog_tos_content))
            }
        }
        for (lic in listOf(otpNav.layoutOtpOpenLicense, onePassNav.layoutOnepassOpenLicense)) lic.setOnClickListener {
            FullPopup.show(this, getString(R.string.dialog_license_title), getString(R.string.dialog_license_content))
        }

        // A tap on an OTP row opens that item's popup; the lambda's second argument is ignored.
        otpAdapter = OtpListAdapter(this, this, otpItems) { item, _ -> OtpPopup.show(this, item) }
        otpTab.rvOtpAuthList.layoutManager = LinearLayoutManager(this)
        otpTab.rvOtpAuthList.adapter = otpAdapter
        otpTab.imgbtnRenewal.setOnClickListener { refreshOtp() }
        otpTab.imgOtpAdd.setOnClickListener { startActivity(Intent(this, OtpRegistActivity::class.java)) }
        otpNav.layoutOptDelete.setOnClickListener { startActivity(Intent(this, OtpDeleteListActivity::class.java)) }
        otpNav.layoutOtpLock.setOnClickListener { startActivity(Intent(this, OtpAuthActivity::class.java)) }

        // Created before showTab and before onNewIntent, which may call onePass.requestByPush.
        onePass = OnePassJobs(this)
        onePassTab.layoutQr.setOnClickListener { openOnePass(OnePassQrCodeActivity::class.java, RespCode.QR) }
        onePassTab.layoutMainButton.setOnClickListener { openOnePass(OnePassDataInputActivity::class.java, RespCode.INPUT) }
        // Starts on the OTP tab; a push in the launch intent then switches to OnePass.
        showTab(true)
        // Only on a fresh start; after the activity is recreated, the launch intent's push is not
        // sent a second time.
        if (savedInstanceState == null) onNewIntent(intent)
    }

    /**
     * The request code tells onActivityResult which screen answered.
     */
    private fun openOnePass(screen: Class<out Activity>, requestCode: Int) =
        startActivityForResult(Intent(this, screen), requestCode)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both screens return their text under OnePassDataInputActivity.EXTRA_DATA.
        val text = data?.getStringExtra(OnePassDataInputActivity.EXTRA_DATA)
        // The QR screen's request for number entry (resultCode RespCode.INPUT) carries no text, so
        // it is checked before the RESULT_OK and text test. Example: request QR with result INPUT
        // opens number entry; request INPUT with RESULT_OK and "123" calls request("123").
        when {
            requestCode == RespCode.QR && resultCode == RespCode.INPUT ->
                openOnePass(OnePassDataInputActivity::class.java, RespCode.INPUT)
            // A cancelled or empty return does nothing.
            resultCode != RESULT_OK || text == null -> {}
            requestCode == RespCode.QR -> showCode(onePass.requestByQR(text))
            requestCode == RespCode.INPUT -> showCode(onePass.request(text))
        }
    }

    // A code the SDK returns at once (other than 1200, accepted) goes to the popup of the Handler's results.
    private fun showCode(code: Int) {
        // RESULT_OK is converted with toInt() so it can be compared with the Int code; any other
        // code is shown as a plain number.
        if (code != OnePassManager.RESULT_OK.toInt()) FullPopup.show(this, getString(R.string.popup_title), code.toString())
    }

    // A push that the push screen accepted comes back here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without a push bundle, such as a normal launch, leaves the screen as it is.
        intent.getBundleExtra(EXTRA_PUSH)?.let {
            showTab(false)
            onePass.requestByPush(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so services registered or deleted on other screens
        // appear.
        refreshOtp()
    }

    // The registered services with their current OTP; none while the site (Config.SITE_ID) is not set.
    fun refreshOtp() {
        otpItems.clear()
        // Example: with an empty SITE_ID the list stays empty, so the count shows 0 and the
        // no-registration notice appears.
        if (Config.SITE_ID.isNotEmpty()) otpItems.addAll(OtpJobs.items(this))
        otpAdapter.notifyDataSetChanged()
        showOtpCount()
    }

    fun showOtpCount() {
        otpTab.tvListAuthCount.text = otpItems.size.toString()
        // The empty notice and the list are never visible at the same time.
        otpTab.layoutNoregInfo.visibility = if (otpItems.isEmpty()) View.VISIBLE else View.GONE
        otpTab.rvOtpAuthList.visibility = if (otpItems.isEmpty()) View.GONE else View.VISIBLE
    }

    fun showTab(otp: Boolean) {
        // The old root is removed before the new one is added, so each container holds one root
        // and no view is added while it still has a parent, which addView rejects.
        mainFragment.removeAllViews()
        mainFragment.addView(if (otp) otpTab.root else onePassTab.root)
        navView.removeAllViews()
        navView.addView(if (otp) otpNav.root else onePassNav.root)
        findViewById<View>(R.id.menu_motp).isSelected = otp
        findViewById<View>(R.id.menu_onepass).isSelected = !otp
        // Any tab switch closes the drawer.
        setNavOpen(false)
    }

    private fun setNavOpen(open: Boolean) {
        navView.visibility = if (open) View.VISIBLE else View.GONE
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first closes an open drawer; otherwise it asks for confirmation before finishing.
        if (navView.visibility == View.VISIBLE) setNavOpen(false)
        else ConfPopup.show(this, getString(R.string.popup_title), getString(R.string.back_maeeage)) { finish() }
    }

    companion object {
        /**
         * Key of the push Bundle extra that onNewIntent reads.
         */
        const val EXTRA_PUSH = "push"
    }
}
