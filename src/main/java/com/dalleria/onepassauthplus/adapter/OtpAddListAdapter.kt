/*
 * Binds OtpAddItem rows into a RecyclerView, one OtpAddViewHolder per row inflated from
 * list_otp_add_item. Each holder keeps this adapter so it can read the shared extraData through
 * getExtraData, and bind receives the same activity as both of its last two arguments.
 */
package com.dalleria.onepassauthplus.adapter

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalleria.onepassauthplus.databinding.ListOtpAddItemBinding

//*****************************************************************************
// OTP 서비스 추가 리스트 Adapter: 선택한 서비스를 입력 화면으로 넘길 때 extraData 를 함께 전달한다.
class OtpAddListAdapter(
    private val activity: Activity,
    private val items: ArrayList<OtpAddItem>,
    private val extraData: Bundle
) : RecyclerView.Adapter<OtpAddViewHolder>() {

    /**
     * Every row shares this one Bundle; the stored reference is returned, not a copy.
     */
    fun getExtraData(): Bundle = extraData

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): OtpAddViewHolder =
        OtpAddViewHolder(this, ListOtpAddItemBinding.inflate(LayoutInflater.from(group.context), group, false))

    /**
     * items is read at bind time, so changes to the list show only after a notify call.
     */
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: OtpAddViewHolder, position: Int) {
        holder.bind(items[position], activity, activity)
    }
}
