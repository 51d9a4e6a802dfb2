/*
 * Fills one list row from a ServiceInfo, showing its icon and name, and wires the chkDel view to a
 * DelCheckListener for that item.
 */
package com.dalleria.onepassauthplus.v

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.dalleria.onepassauthplus.databinding.ListOtpDelItemBinding

class OtpDelViewHolder(
    private val adapter: OtpDelAdapter,
    private val binding: ListOtpDelItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(svcInfo: ServiceInfo, context: Context, activity: Activity) {
        with(binding){
            imgSiteIcon.setImageBitmap(svcInfo.svcIcon)
            tvSiteTitle.text = svcInfo.svcName
            with(chkDel){
                // Setting a new listener on every bind replaces the one a recycled row held for
                // its previous item.
                setOnClickListener(
                    DelCheckListener(
                        binding = binding,
                        adapter = adapter,
                        svcInfo = svcInfo
                    )
                )
            }
        }
    }
}
