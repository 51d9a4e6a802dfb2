/*
 * Shows ServiceInfo rows for deletion and keeps the checked ones in checked, which
 * DelCheckListener updates through setChecked. Rows are bound from items by position.
 */
package com.dalleria.onepassauthplus.v

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalleria.onepassauthplus.databinding.ListOtpDelItemBinding

// OTP 서비스 삭제 리스트 Adapter: 체크된 서비스를 모은다.
class OtpDelAdapter(
    private val activity: Activity,
    private val items: ArrayList<ServiceInfo>
) : RecyclerView.Adapter<OtpDelViewHolder>() {
    /**
     * LinkedHashSet keeps the order in which services were checked and ignores a second add of the
     * same service; removing one that is not present does nothing.
     */
    val checked = LinkedHashSet<ServiceInfo>()

    fun setChecked(svcInfo: ServiceInfo, isChecked: Boolean) {
        if (isChecked) checked.add(svcInfo) else checked.remove(svcInfo)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): OtpDelViewHolder =
        OtpDelViewHolder(this, ListOtpDelItemBinding.inflate(LayoutInflater.from(group.context), group, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: OtpDelViewHolder, position: Int) {
        holder.bind(items[position], activity, activity)
    }
}
