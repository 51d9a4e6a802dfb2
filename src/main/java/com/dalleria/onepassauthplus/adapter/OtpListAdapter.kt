/*
 * Backs a RecyclerView of OTP rows with a list supplied by the caller. It inflates a
 * ListOtpItemBinding per row and passes each OtpItem, its position and the activity to
 * OtpViewHolder.bind. When rows are dragged, it reorders that same list in place. It also holds an
 * optional countdown timer, a selected position and flag, and swipe, click and drag listeners,
 * each set through its own method.
 */
package com.dalleria.onepassauthplus.adapter

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.dalleria.onepassauthplus.context.OTPQRInfo
import com.dalleria.onepassauthplus.databinding.ListOtpItemBinding
import com.dalleria.onepassauthplus.util.AuthLogger
import com.dalleria.onepassauthplus.v.OtpItem

import java.util.Collections

//*****************************************************************************
// OTP 항목 리스트 Adapter
//*****************************************************************************
class OtpListAdapter(
    val activity: Activity,
    val context: Context,
    private val items: ArrayList<OtpItem>,
    internal val callback: OtpListCallback
) : RecyclerView.Adapter<OtpViewHolder>(), ItemMoveListener {

    private var selected:Boolean = false
    private var selectedPosition = -1

    private var swipeListener: OnItemSwipeListener? = null
    private var clickListener: OnItemClickListener? = null
    private var dragListener: OnItemDragListener? = null

    private var otpTimer: CountDownTimer? = null

    /**
     * Returns the constructor's list, not a copy. Editing it without a matching notify call leaves
     * the shown rows out of step.
     */
    val itemList: ArrayList<OtpItem>
        get() = items

    //-----------------------------------------------------------------------------
    // Create ViewHolder
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): OtpViewHolder {
        AuthLogger.log("", OTPQRInfo.decryptString(""), OtpAddItem.decryptString(""))
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val binding = ListOtpItemBinding.inflate(LayoutInflater.from(group.context), group, false)

        AuthLogger.log("", OtpAddItem.decryptString(""), OTPQRInfo.decryptString(""))
        return OtpViewHolder(
            this,
            binding
        )
    }

    //-----------------------------------------------------------------------------
    // Return Size of Arraylist
    override fun getItemCount(): Int {
        return items.size
    }

    //-----------------------------------------------------------------------------
    // Binding ViewHolder
    override fun onBindViewHolder(holder: OtpViewHolder, position: Int) {
        AuthLogger.log("", OtpAddItem.decryptString(""), OTPQRInfo.decryptString(""))
        // position comes from RecyclerView and is below getItemCount(), which is items.size.
        val item = items[position]

        holder.bind(item, position, activity)

        AuthLogger.log("", OTPQRInfo.decryptString(""), OtpAddItem.decryptString(""))
    }

    //-----------------------------------------------------------------------------
    // Update Progress Bar
    fun updateProgress(bar: ProgressBar, progress: Int, max: Int) {
        // max is set before progress because ProgressBar clamps progress to the current max. With
        // an old max of 30, setting 60 first would store 30 and keep it after max became 90.
        bar.max = max
        // The secondary bar is always filled to the full max.
        bar.secondaryProgress = max
        bar.progress = progress
    }

    //-----------------------------------------------------------------------------
    // This callback is invoked while dragging an item
    override fun onItemMove(fromPosition: Int, toPosition: Int) {

        // Adjacent swaps shift every row in between by one instead of exchanging the two ends.
        // Moving 1 to 3 in [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
        if(fromPosition < toPosition){
            for (i in fromPosition..toPosition-1){
                Collections.swap(items,i,i+1)
            }
        }
        else {
            // Moving up walks back from fromPosition. Moving 3 to 1 in [A,B,C,D] swaps (3,2) and
            // then (2,1), giving [A,D,B,C].
            for (i in fromPosition downTo (toPosition + 1)){
                Collections.swap(items,i,i-1)
            }
        }

        // The notify call runs after the list is reordered so that the animation matches the data.
        // Equal positions skip both loops.
        items?.let { notifyItemMoved(fromPosition, toPosition) }
    }

    //-----------------------------------------------------------------------------
    // This callback is invoked when the item starts being swiped
    override fun onItemSelected(holder: OtpViewHolder) {}

    //-----------------------------------------------------------------------------
    // This callback is invoked when the dragged item is dropped
    override fun onItemClear(holder: OtpViewHolder) {}

    //-----------------------------------------------------------------------------
    // Timer 취소
    fun cancelTimer(){
        AuthLogger.log("", OtpAddItem.decryptString(""), OTPQRInfo.decryptString(""))
        // With no timer set, the call is skipped.
        otpTimer?.cancel()
        AuthLogger.log("", OtpAddItem.decryptString(""), OTPQRInfo.decryptString(""))
    }

    //-----------------------------------------------------------------------------
    // Timer 시작
    fun startTimer() {
        AuthLogger.log("", OTPQRInfo.decryptString(""), OtpAddItem.decryptString(""))
        // start() is called on the existing timer. If none is set, nothing happens.
        otpTimer?.start()
        AuthLogger.log("", OTPQRInfo.decryptString(""), OtpAddItem.decryptString(""))
    }

    fun setSelected(selectedPosition:Int, selected:Boolean) {
        AuthLogger.log("", OtpAddItem.decryptString(""), OTPQRInfo.decryptString(""))
        AuthLogger.log("", OtpAddItem.decryptString(""), OTPQRInfo.decryptString("")+selectedPosition+ OtpAddItem.decryptString("") +selected)
        // Only stores the values; no rows are refreshed here.
        this.selectedPosition = selectedPosition
        this.selected = selected
        AuthLogger.log("", OTPQRInfo.decryptString(""), OtpAddItem.decryptString(""))
    }

    fun setSwipeListener(swipeListener: OnItemSwipeListener) { this.swipeListener = swipeListener }
    fun setClickListener(clickListener: OnItemClickListener) { this.clickListener = clickListener }
    fun setDragListener(dragListener: OnItemDragListener) { this.dragListener = dragListener }

    companion object {
        private const val EMPTY_TAG = ""
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_ADD = 1
        const val VIEW_TYPE_FOOTER = 2
        const val EMPTY_PREFIX = ""
        const val EMPTY_SUFFIX = ""


    }

}
