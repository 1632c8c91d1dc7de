/*
 * Parses the imageUrls argument into a list and shows it in a ViewPager2, one Glide-loaded page
 * per URL. The counter text is kept in step with the selected page. The bottom navigation is
 * hidden on entry, and back pops the fragment.
 */
package com.telrevel.kad.ui.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.telrevel.kad.R
import com.telrevel.kad.databinding.FragmentImageViewerBinding
import com.telrevel.kad.ui.MainActivity
import org.json.JSONArray

/**
 * Full-screen viewer for a post's images: swipe between them, with a "n / total" counter and back.
 * The `imageUrls` argument is a JSON array of absolute URLs; `startIndex` is the page it opens at.
 */
class ImageViewerFragment : Fragment() {

    private var _binding: FragmentImageViewerBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentImageViewerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The feed shows the bottom bar again when it resumes (returningFromImageViewer).
        (activity as? MainActivity)?.hideBottomNav()

        // A missing argument reads as an empty array, while malformed JSON throws JSONException
        // here.
        val json = JSONArray(arguments?.getString("imageUrls") ?: "[]")
        val urls = List(json.length()) { json.getString(it) }
        // Clamped into the list. With 5 URLs, startIndex 9 opens page 4 and -1 opens page 0. With
        // no URLs the range collapses to 0..0.
        val startIndex = (arguments?.getInt("startIndex") ?: 0).coerceIn(0, (urls.size - 1).coerceAtLeast(0))

        binding.btnBack.setOnClickListener { findNavController().popBackStack() }
        binding.viewPager.adapter = PageAdapter(urls)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Guarded by _binding, so a callback after onDestroyView does nothing.
                _binding?.tvCounter?.text = "${position + 1} / ${urls.size}"
            }
        })
        binding.viewPager.setCurrentItem(startIndex, false)
        // Also set by hand, so the counter is right before any page callback arrives.
        binding.tvCounter.text = "${startIndex + 1} / ${urls.size}"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private class PageAdapter(private val urls: List<String>) : RecyclerView.Adapter<PageAdapter.PageHolder>() {

        class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
            val photoView: ImageView = view.findViewById(R.id.photoView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_image_viewer_page, parent, false)
        )

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            // Glide is tied to the page's view, so rebinding a recycled page replaces its earlier
            // load.
            Glide.with(holder.photoView).load(urls[position]).into(holder.photoView)
        }

        override fun getItemCount() = urls.size
    }
}
