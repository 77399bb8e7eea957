/*
 * A check box drawn as a five-pointed star outline that is filled when checked. Ten corner points
 * are stored as fractions of the padded content box. onSizeChanged scales them into mScaledPoints
 * and rebuilds mPath. onDraw strokes that path and, when checked, fills it too, while setChecked
 * and toggle request a redraw. Colors come from styled attributes with resource defaults, or from
 * fixed values in the layout editor.
 */
package com.alvavex.svenbenny.whitelabelapplication.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.widget.CheckBox
import com.alvavex.svenbenny.whitelabelapplication.R

class FavoriteStarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CheckBox(context, attrs, defStyle) {
    /**
     * Fractions of the padded width and height, alternating outer tips and inner corners, starting
     * at the top tip and running clockwise on screen.
     */
    private val mPoints = arrayOf(
        PointF(0.5f, 0.0f), PointF(0.63f, 0.36f),
        PointF(1.0f, 0.4f), PointF(0.71f, 0.65f), PointF(0.79f, 1.0f),
        PointF(0.5f, 0.76f), PointF(0.22f, 1.0f), PointF(0.32f, 0.65f),
        PointF(0.0f, 0.4f), PointF(0.36f, 0.36f)
    )
    /**
     * Filled with PointF objects by init and reused on every resize, which the non-null assertions
     * in onSizeChanged rely on.
     */
    private val mScaledPoints: Array<PointF?> = arrayOfNulls(mPoints.size)
    private val mOutlinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mFillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath: Path = Path()
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawPath(mPath, mOutlinePaint)
        // The outline is stroked first and the fill drawn over it, so a checked star's fill covers
        // the inner half of the 1px stroke.
        if (isChecked) {
            canvas.drawPath(mPath, mFillPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        for (i in mPoints.indices) {
            // Example: with w = h = 100 and all paddings 10, the box is 80px, so the top tip (0.5,
            // 0) maps to (50, 10) and (1.0, 0.4) maps to (90, 42).
            mScaledPoints[i]!!.set(
                (w - paddingLeft - paddingRight) * mPoints[i].x + paddingLeft,
                (h - paddingTop - paddingBottom) * mPoints[i].y + paddingTop
            )
        }
        mPath.reset()
        mPath.moveTo(mScaledPoints[0]!!.x, mScaledPoints[0]!!.y)
        for (i in 1 until mScaledPoints.size) {
            mPath.lineTo(mScaledPoints[i]!!.x, mScaledPoints[i]!!.y)
        }
        mPath.close()
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        // postInvalidate schedules a redraw so the fill follows the new state, and it may be
        // called off the UI thread.
        postInvalidate()
    }

    override fun toggle() {
        super.toggle()
        postInvalidate()
    }

    companion object {

        private val LOG_TAG = "FavoriteStarView"
    }
    init {

        // In the layout editor, resource lookups are skipped and fixed colors are used.
        if (isInEditMode) {
            mOutlinePaint.color = -0x333334
            mFillPaint.color = -0xffff01
        } else {
            val defaultFillColor = resources.getColor(R.color.default_favoritestarcolor_fillColor)
            val defaultOutlineColor =
                resources.getColor(R.color.default_favoritestarcolor_outlineColor)

            // Load attributes
            val array = context.obtainStyledAttributes(
                attrs, R.styleable.FavoriteStarColor, defStyle, 0
            )
            // Index 0 of FavoriteStarColor is the fill color and index 1 the outline color; absent
            // values fall back to the color resources.
            mFillPaint.color = array.getColor(0, defaultFillColor)
            mOutlinePaint.color = array.getColor(1, defaultOutlineColor)
            array.recycle()
        }
        mOutlinePaint.style = Paint.Style.STROKE
        mOutlinePaint.strokeWidth = 1.0f
        mFillPaint.style = Paint.Style.FILL
        for (i in mScaledPoints.indices) {
            mScaledPoints[i] = PointF()
        }

        // Make sure onDraw gets called
        setWillNotDraw(false)
    }
}
