/*
 * Shows a fixed list of strings as tappable rows and passes the tapped string to onSelect.
 */
package com.telrevel.kad.ui.auth

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrevel.kad.R

/**
 * Rows of an option sheet (item_dropdown_option, a single TextView); a tap hands the option back.
 */
class OptionPickerAdapter(
    private val options: List<String>,
    private val onSelect: (String) -> Unit
) : RecyclerView.Adapter<OptionPickerAdapter.OptionViewHolder>() {

    class OptionViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * The cast assumes item_dropdown_option's root is a TextView; any other root throws
     * ClassCastException here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder =
        OptionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_dropdown_option, parent, false) as TextView
        )

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = options[position]
        holder.textView.text = option
        /**
         * The listener is reset on every bind, so a recycled row reports the option at its new
         * position rather than its old one.
         */
        holder.textView.setOnClickListener { onSelect(option) }
    }

    override fun getItemCount(): Int = options.size
}
