/*
 * Draws two expanding, fading circles as a pulsing search effect, driven by two three-second
 * animators that restart each other. Each redraw on an animation tick checks both fractions and
 * starts the idle animator once the other passes halfway, so the pulses keep alternating until
 * cancelAnimation stops both.
 */
package com.mibedor.puppybleclient.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SearchView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    val TAG = "SearchView"
    val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 3000
        addUpdateListener {
            invalidate()
        }
    }
    val animatorTwo = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 3000
        addUpdateListener {
            invalidate()
        }
    }
    val paint: Paint = Paint().apply {
        isAntiAlias = true
    }
    val color = Color.parseColor("#ff747480")
    val threshold = 0.5
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val animatedFraction = animator.animatedValue as Float
        val animatedFractionTwo = animatorTwo.animatedValue as Float
        if (animatedFraction > threshold) {
            if (!animatorTwo.isRunning) animatorTwo.start()
        }
        if (animatedFractionTwo > threshold) {
            if (!animator.isRunning) animator.start()
        }
        drawGlow(animatedFraction, canvas)
        drawGlow(animatedFractionTwo, canvas)
    }

    private fun drawGlow(animatedFraction: Float, canvas: Canvas?) {
        // Alpha rises linearly to 0.04 at fraction 0.5 and falls back to 0 at 0 and 1; at 0.25 it
        // is 0.02.
        val alpha = (0.5f - abs(animatedFraction - 0.5f)) * 0.08f
        paint.color = blendColor(alpha, color)
        // The radius grows from 0 to half the view's width.
        canvas?.drawCircle(width / 2f, height / 2f, width / 2f * animatedFraction, paint)
    }
    fun cancelAnimation() {
        animator.cancel()
        animatorTwo.cancel()
    }
    fun blendColor(alpha: Float,color: Int):Int{
        val alphaInt = max(0, min(255, (alpha * 255).toInt()))
        // Keeps the RGB of color and replaces its alpha byte; for 0.04 the alpha becomes 10.
        return  color and 0xFFFFFF or (alphaInt shl 24)
    }
    fun startAnimation() {
        if (!animator.isRunning) animator.start()
    }
}
