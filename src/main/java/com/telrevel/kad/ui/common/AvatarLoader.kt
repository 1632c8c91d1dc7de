package com.telrevel.kad.ui.common

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads a member's avatar as a circle. A relative path gets the app host; a null or blank one
 * shows the default icon.
 */
fun ImageView.loadAvatar(url: String?) {
    val resolved = url?.takeIf { it.isNotBlank() }?.let {
        if (it.startsWith("http://") || it.startsWith("https://")) it else "https://app.example$it"
    }
    Glide.with(context)
        .load(resolved)
        .circleCrop()
        .placeholder(android.R.drawable.ic_menu_myplaces)
        .error(android.R.drawable.ic_menu_myplaces)
        .into(this)
}
