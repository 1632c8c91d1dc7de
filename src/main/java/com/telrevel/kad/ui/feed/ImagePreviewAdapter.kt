/*
 * Shows the picked image Uris as removable thumbnails. The caller owns the list and replaces it
 * whole through submitList. Each remove button reports its Uri back rather than editing the list
 * itself.
 */
package com.telrevel.kad.ui.feed

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telrevel.kad.R
import com.telrevel.kad.databinding.ItemImagePreviewBinding

/**
 * The images picked for a new post, each with a button that removes it from the selection.
 */
class ImagePreviewAdapter(
    private val onRemove: (Uri) -> Unit
) : RecyclerView.Adapter<ImagePreviewAdapter.ViewHolder>() {

    private val items = mutableListOf<Uri>()

    fun submitList(list: List<Uri>) {
        // The list is copied into items, so later changes to the caller's list show only at the
        // next submitList, which redraws every row.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemImagePreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])
    override fun getItemCount() = items.size

    inner class ViewHolder(private val binding: ItemImagePreviewBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(uri: Uri) {
            // The surface colour shows while Glide loads each Uri.
            Glide.with(binding.ivPreview.context)
                .load(uri)
                .centerCrop()
                .placeholder(R.color.color_surface)
                .into(binding.ivPreview)
            // Removal passes the Uri, not the position, so the callback names this row's image
            // even after the list shifts.
            binding.btnRemove.setOnClickListener { onRemove(uri) }
        }
    }
}
