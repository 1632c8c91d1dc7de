package com.telrevel.kad.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import com.telrevel.kad.R

/**
 * Draws its text as a chip: white text on a rounded background in the mention colour. The text
 * itself is unchanged, so the span keeps the mention's length.
 */
class RoundedBackgroundSpan(context: Context) : ReplacementSpan() {

    private val background = ContextCompat.getColor(context, R.color.color_mention)
    private val textColor = ContextCompat.getColor(context, R.color.white)
    private val padding = 4f * context.resources.displayMetrics.density
    private val radius = 8f * context.resources.displayMetrics.density

    override fun getSize(
        paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?
    ): Int = (paint.measureText(text, start, end) + 2 * padding).toInt()

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val width = paint.measureText(text, start, end) + 2 * padding
        val oldColor = paint.color
        paint.color = background
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + width, bottom.toFloat()), radius, radius, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
        paint.color = oldColor
    }
}
