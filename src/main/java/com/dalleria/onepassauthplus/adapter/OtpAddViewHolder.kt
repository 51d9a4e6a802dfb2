/*
 * Binds an OtpAddItem into one row of the add list and wires its add button to open
 * OTPDataInputActivity in add-list mode. The row shows the item's bitmap and name, and the
 * button's background comes from the item's drawable ID. Each tap builds a fresh Intent from the
 * item bound at that moment, carrying the service ID, the name, the mode and the adapter's extra
 * data.
 */
package com.dalleria.onepassauthplus.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable

import androidx.recyclerview.widget.RecyclerView

import com.dalleria.onepassauthplus.activity.OTPDataInputActivity
import com.dalleria.onepassauthplus.databinding.ListOtpAddItemBinding

//*****************************************************************************
// OTP 항목 추가 버튼 리스트의 ViewHolder 이다.
class OtpAddViewHolder(
    private val adapter: OtpAddListAdapter,
    private val binding: ListOtpAddItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: OtpAddItem, context: Context, activity: Activity) {

        binding.imgSiteIcon.setImageBitmap(item.svcIcon)
        binding.tvSiteTitle.text = item.svcName
        binding.imgAdd.setBackgroundResource(item.addBtnImg)
        // A new listener is set on each bind and replaces the previous item's listener, so a
        // recycled row never opens the old service.
        binding.imgAdd.setOnClickListener {
            val intent = Intent(activity, OTPDataInputActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(
                OTPDataInputActivity.Companion.OTP_INPUT_SVCID,
                item.svcId
            ) // 서비스ID 전달
            intent.putExtra(
                OTPDataInputActivity.Companion.OTP_INPUT_NAME,
                item.svcName
            ) // 서비스명 전달
            intent.putExtra(
                OTPDataInputActivity.Companion.OTP_INPUT_MODE,
                OTPDataInputActivity.Companion.MODE_ADD_LIST
            ) //현재 호출 Mode 전달
            // getExtraData() must return a non-null Parcelable here. Any other value makes the
            // cast throw when the button is tapped.
            adapter.getExtraData().let { extraData ->
                intent.putExtra(
                    "",
                    extraData as Parcelable
                )
            }
            activity.startActivity(intent)
        }
    }

}
