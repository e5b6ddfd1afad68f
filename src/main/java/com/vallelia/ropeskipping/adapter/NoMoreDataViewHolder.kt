package com.vallelia.ropeskipping.adapter

import androidx.recyclerview.widget.RecyclerView
import com.vallelia.ropeskipping.databinding.ItemNoMoreDataBgBinding

class NoMoreDataViewHolder(val binding: ItemNoMoreDataBgBinding) :
    RecyclerView.ViewHolder(binding.root) {

}
