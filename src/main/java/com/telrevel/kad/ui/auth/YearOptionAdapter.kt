/*
 * Lists year strings as rows built from ItemYearOptionBinding and passes the tapped year to
 * onSelect.
 */
package com.telrevel.kad.ui.auth

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telrevel.kad.databinding.ItemYearOptionBinding

/**
 * Rows of the year-of-birth sheet; a tap hands the year back.
 */
class YearOptionAdapter(
    private val years: List<String>,
    private val onSelect: (String) -> Unit
) : RecyclerView.Adapter<YearOptionAdapter.YearViewHolder>() {

    /**
     * The holder keeps the binding, so bind reaches tvYear without a lookup.
     */
    class YearViewHolder(val binding: ItemYearOptionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YearViewHolder =
        YearViewHolder(ItemYearOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: YearViewHolder, position: Int) {
        val year = years[position]
        holder.binding.tvYear.text = year
        /**
         * The click listener sits on the whole row root, not just tvYear. It is replaced on each
         * bind, so recycled rows report their current year.
         */
        holder.binding.root.setOnClickListener { onSelect(year) }
    }

    override fun getItemCount(): Int = years.size
}
