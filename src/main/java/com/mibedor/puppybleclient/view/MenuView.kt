/*
 * Draws a round direction pad of four 90-degree sectors around a central disc and reports touches
 * as D-pad key codes. onDraw recomputes the center and outer radius, drawSectors rebuilds the
 * sector hit regions and drawCenter builds the center region once, and onTouchEvent hit-tests
 * those regions, so a draw must run before the first touch. A down reports the matched key code to
 * the listener, and up or cancel repeat the last key code with their own action.
 */
package com.mibedor.puppybleclient.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.util.AndroidException
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.mibedor.puppybleclient.R
import kotlin.math.max
import kotlin.math.min

class MenuView : View {

    /**
     * Without attributes innerRadius stays 0, so the center disc and its region are empty.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        readAttributes(attributeSet!!)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int)
            : super(context, attributeSet, defStyle) {
        readAttributes(attributeSet!!)
    }

    private var listener: OnMenuClickListener? = null
    private var backgroundColor = 0
    private var pressedColor = 0

    private var centerX = 0.0f
    private var centerY = 0.0f
    private var innerRadius = 0.0f
    private var sectorRegions: List<Region>? = null
    private var outerRadius = 0.0f

    /**
     * Advanced 90 per sector, so each draw adds 360 and the sectors land in the same places.
     */
    private var startAngle = 45.0f
    private val sweepAngle = 90.0f
    /**
     * Index of the sector drawn in pressedColor; -1 when none.
     */
    private var selectedIndex = -1
    private var centerRegion: Region? = null

    /**
     * Set only by a down on the center disc and cleared at the start of every touch event.
     */
    private var pressed = false

    /**
     * Last key code sent on a down; up and cancel repeat it, so it stays -1 until the first hit.
     */
    private var keyCode = -1

    private fun readAttributes(attributeSet: AttributeSet) {
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.MenuView)

        innerRadius = ta.getDimension(R.styleable.MenuView_innerCircle, -1.0f)
        backgroundColor = ta.getColor(R.styleable.MenuView_backgroundColor, 0)
        pressedColor = ta.getColor(R.styleable.MenuView_pressedColor, Color.parseColor("#80000000"))

        // -1 is the default passed above and marks a layout with no innerCircle value.
        if (-1.0f == innerRadius) {
            throw AndroidException("innerCircle attr not found")
        }
        ta.recycle()
    }

    private fun drawCenter(canvas: Canvas?) {
        val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        centerPaint.color = if (pressed) pressedColor else Color.parseColor("#15121e")
        // Built once, from the center and radius of the first draw, and clipped to the circle's
        // bounding box.
        if (centerRegion == null) {
            val path = Path()
            path.addCircle(centerX, centerY, innerRadius, Path.Direction.CCW)
            val rectF = RectF()
            path.computeBounds(rectF, true)
            path.close()
            centerRegion = Region()
            (centerRegion as Region).setPath(
                path,
                Region(
                    rectF.left.toInt(),
                    rectF.top.toInt(),
                    rectF.right.toInt(),
                    rectF.bottom.toInt()
                )
            )
        }
        canvas?.drawCircle(centerX, centerY, innerRadius, centerPaint)
    }

    private fun drawArrows(canvas: Canvas?) {
        val distance = context.resources.getDimension(R.dimen.direction_distance)
        val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val up = BitmapFactory.decodeResource(context.resources, R.drawable.icon_up)
        // The up arrow is centered horizontally with its bottom edge distance above the center;
        // the other three mirror this on their axes.
        canvas?.drawBitmap(up, centerX - up.width / 2, centerY - distance - up.height, arrowPaint)
        val down = BitmapFactory.decodeResource(context.resources, R.drawable.icon_down)
        canvas?.drawBitmap(down, centerX - down.width / 2, centerY + distance, arrowPaint)
        val left = BitmapFactory.decodeResource(context.resources, R.drawable.icon_left)
        canvas?.drawBitmap(
            left,
            centerX - distance - left.width,
            centerY - left.height / 2,
            arrowPaint
        )
        val right = BitmapFactory.decodeResource(context.resources, R.drawable.icon_right)
        canvas?.drawBitmap(right, centerX + distance, centerY - right.height / 2, arrowPaint)
    }

    private fun drawRings(canvas: Canvas?) {
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.style = Paint.Style.STROKE
        linePaint.color = Color.parseColor("#6A6575")
        linePaint.strokeWidth = context.resources.getDimension(R.dimen.line_width)
        // The outer ring sits one pixel beyond the sectors' radius.
        canvas?.drawCircle(centerX, centerY, outerRadius + 1, linePaint)
        canvas?.drawCircle(centerX, centerY, innerRadius, linePaint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        centerX = (right - left) / 2.0f
        centerY = (bottom - top) / 2.0f
        // E.g. a 400x300 view whose largest padding is 10 gives 150 - 10 - 5 = 135.
        outerRadius = min(right - left, bottom - top) / 2.0f -
                max(max(paddingBottom, paddingTop), max(paddingLeft, paddingRight)) - 5
        // Sectors go first so the center disc, rings and arrows are painted over them.
        drawSectors(canvas)
        drawCenter(canvas)
        drawRings(canvas)
        drawArrows(canvas)
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.e("MenuView", "event.action= ${event?.action}")
        pressed = false
        val x = event?.x
        val y = event?.y
        // Redraws on down so the highlight shows; pressed and selectedIndex are set below, before
        // the scheduled frame is drawn.
        if (event!!.action == MotionEvent.ACTION_DOWN){
            invalidate()
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The center is checked first and returns early, because every sector path starts
                // at the center and so also covers it.
                if (centerRegion != null && centerRegion!!.contains(x!!.toInt(), y!!.toInt())) {
                    pressed = true
                    keyCode = KeyEvent.KEYCODE_DPAD_CENTER
                    listener?.onMenuClick(keyCode, event.action)
                    return true
                }
                // sectorRegions is set only by drawSectors, so this throws if touched before the
                // first draw.
                for (i in 0 until sectorRegions!!.size) {
                    if (sectorRegions!![i].contains(x!!.toInt(), y!!.toInt())) {
                        selectedIndex = i
                        keyCode = keyCodeForSector(selectedIndex)
                        listener?.onMenuClick(keyCode, event.action)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {

            }
            // Clears the sector highlight and redraws; pressed was already cleared at the top.
            MotionEvent.ACTION_UP -> {
                listener?.onMenuClick(keyCode, event.action)
                selectedIndex = -1
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                listener?.onMenuClick(keyCode, event.action)
            }
        }
        // Consuming every event, even downs that hit nothing, keeps the later move and up events
        // coming here.
        return true
    }


    // 扇区索引对应的方向键码
    private fun keyCodeForSector(selectedIndex: Int): Int {
        // Follows arcTo's clockwise angles from the positive x axis: sector 0 spans 45 to 135
        // degrees, the bottom; 1 spans 135 to 225, the left; 2 is the top and 3 the right.
        when (selectedIndex) {
            0 -> return KeyEvent.KEYCODE_DPAD_DOWN
            1 -> return KeyEvent.KEYCODE_DPAD_LEFT
            2 -> return KeyEvent.KEYCODE_DPAD_UP
            3 -> return KeyEvent.KEYCODE_DPAD_RIGHT
        }
        return 0
    }

    fun setOnMenuClickedListener(listener: OnMenuClickListener) {
        this.listener = listener
    }

    fun interface OnMenuClickListener {
        fun onMenuClick(keyCode: Int, action: Int)
    }

    private fun drawSectors(canvas: Canvas?) {
        // Rebuilt on every draw so touches match the current size.
        sectorRegions = ArrayList()
        val sectorPainter = Paint(Paint.ANTI_ALIAS_FLAG)
        sectorPainter.style = Paint.Style.FILL_AND_STROKE
        sectorPainter.strokeWidth = 3.0f
        for (i in 0..3) {
            val sectorRect = RectF(
                centerX - outerRadius,
                centerY - outerRadius,
                centerX + outerRadius,
                centerY + outerRadius
            )
            val sectorPath = Path()
            sectorPath.moveTo(centerX, centerY)
            // arcTo adds a line from the center to the arc start, giving a wedge once close runs.
            sectorPath.arcTo(sectorRect, startAngle, sweepAngle)
            startAngle += sweepAngle
            sectorPainter.color = if (i == selectedIndex) pressedColor else backgroundColor
            val bounds = RectF()
            sectorPath.computeBounds(bounds, true)
            sectorPath.close()
            val sectorRegion = Region()
            sectorRegion.setPath(
                sectorPath,
                Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())
            )
            (sectorRegions as ArrayList<Region>).add(sectorRegion)
            sectorPainter.isAntiAlias = true
            canvas?.drawPath(sectorPath, sectorPainter)
        }
    }

}
