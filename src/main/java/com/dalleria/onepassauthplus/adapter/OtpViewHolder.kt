/*
 * Fills one OTP row from an OtpItem and sends its tap to the adapter's callback. The progress bar
 * is drawn by adapter.updateProgress, with Config.OTP_ABLBLTIME as the full span.
 */
package com.dalleria.onepassauthplus.adapter

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.dalleria.onepassauthplus.databinding.ListOtpItemBinding
import com.dalleria.onepassauthplus.setting.Config
import com.dalleria.onepassauthplus.v.OtpItem

//*****************************************************************************
// OTP 항목 리스트의 ViewHolder 이다.
class OtpViewHolder(
    private val adapter: OtpListAdapter,
    private val binding: ListOtpItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: OtpItem, position: Int, activity: Activity) {
        binding.imgSiteIcon.setImageBitmap(item.siteIcon)
        binding.tvSiteTitle.text = item.siteTitle
        binding.tvOtpNumber.text = item.otpNumber
        // A rightIcon of 0 leaves the view's current image unchanged.
        if (item.rightIcon != 0) binding.imgItemRigtht.setImageResource(item.rightIcon)
        adapter.updateProgress(binding.progressOtpAvlblTime, item.avlblTime, Config.OTP_ABLBLTIME)
        // The listener captures this bind's item and position; the next bind replaces it.
        binding.root.setOnClickListener { adapter.callback.onSelect(item, position) }
    }
}
