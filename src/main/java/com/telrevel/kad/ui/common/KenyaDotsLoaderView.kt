package com.telrevel.kad.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.telrevel.kad.R

/**
 * The app's loading indicator: three dots in the Kenyan colours that pulse in turn while shown.
 */
class KenyaDotsLoaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val colors = intArrayOf(
        ContextCompat.getColor(context, R.color.color_kenya_black),
        ContextCompat.getColor(context, R.color.color_kenya_red),
        ContextCompat.getColor(context, R.color.color_kenya_green)
    )
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = width / 3f
        val radius = minOf(slot, height.toFloat()) / 3f
        // One dot is lit at a time, moving on every 300 ms.
        val lit = ((SystemClock.uptimeMillis() / 300L) % 3).toInt()
        for (i in 0 until 3) {
            paint.color = colors[i]
            paint.alpha = if (i == lit) 255 else 110
            canvas.drawCircle(slot * i + slot / 2f, height / 2f, radius, paint)
        }
        if (isShown) postInvalidateDelayed(300L)
    }
}
