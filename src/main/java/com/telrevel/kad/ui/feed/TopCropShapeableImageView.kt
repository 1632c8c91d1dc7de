package com.telrevel.kad.ui.feed

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView

/**
 * A ShapeableImageView that fills its bounds like centerCrop but keeps the top of the image, so
 * faces at the top of tall photos are not cut off.
 */
class TopCropShapeableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ShapeableImageView(context, attrs, defStyle) {

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        applyTopCrop()
        return changed
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyTopCrop()
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        applyTopCrop()
    }

    private fun applyTopCrop() {
        val d = drawable ?: return
        val vw = width - paddingLeft - paddingRight
        val vh = height - paddingTop - paddingBottom
        if (vw <= 0 || vh <= 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        val scale = maxOf(vw.toFloat() / d.intrinsicWidth, vh.toFloat() / d.intrinsicHeight)
        imageMatrix = Matrix().apply {
            setScale(scale, scale)
            // Centred across, pinned to the top.
            postTranslate((vw - d.intrinsicWidth * scale) / 2f, 0f)
        }
    }
}
