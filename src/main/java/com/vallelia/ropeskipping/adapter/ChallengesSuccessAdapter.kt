package com.vallelia.ropeskipping.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.vallelia.ropeskipping.R

/** One success or failure mark per challenge group. */
class ChallengesSuccessAdapter : RecyclerView.Adapter<ChallengesSuccessAdapter.MarkHolder>() {
    private val items = ArrayList<Boolean>()

    class MarkHolder(val mark: ImageView) : RecyclerView.ViewHolder(mark)

    fun setItems(items: List<Boolean>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarkHolder {
        val size = (parent.resources.displayMetrics.density * 40).toInt()
        return MarkHolder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) })
    }

    override fun onBindViewHolder(holder: MarkHolder, position: Int) {
        holder.mark.setImageResource(
            if (items[position]) R.mipmap.challenge_completed_success_mark else R.mipmap.challenge_completed_fail_mark
        )
    }

    override fun getItemCount(): Int = items.size
}
