/*
 * Draws a rotating ring outline over an image view that is padded by 5dp, using an inner drawable
 * that the view owns and paints itself. `setSpinning` starts or cancels an `ObjectAnimator` that
 * calls `setDegree` through the "degree" property. Each call stores the angle and invalidates the
 * drawable, and the view routes that through `invalidateDrawable` into `invalidate`, so `onDraw`
 * repaints. `onSizeChanged` must run before the first draw: it sets the drawable's bounds, the
 * inset ring rectangle and the `SweepGradient` shader.
 */
package com.vallelia.ropeskipping.mui.jumprope.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import com.dalnolin.fitkit.datastore.ScreenUtils

class LightView : AppCompatImageView {
    /**
     * Never installed as the image drawable; the view keeps it and draws it by hand in `onDraw`.
     */
    private val spinner = SpinnerDrawable()

    constructor(context: Context) : super(context) {
        val padding = ScreenUtils.dp2px(context, 5f).toInt()
        setPadding(padding, padding, padding, padding)
        // Setting the callback lets `invalidateSelf` in `setDegree` reach `invalidateDrawable`
        // below; without it, animation frames would not repaint the view.
        spinner.callback = this
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val padding = ScreenUtils.dp2px(context, 5f).toInt()
        setPadding(padding, padding, padding, padding)
        spinner.callback = this
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val padding = ScreenUtils.dp2px(context, 5f).toInt()
        setPadding(padding, padding, padding, padding)
        spinner.callback = this
    }

    /**
     * Passing true restarts the turn at 0 degrees, because `start` cancels any running animator
     * first; passing false cancels it and leaves the ring at its last angle.
     */
    fun setSpinning(spinning: Boolean) {
        if (spinning) {
            spinner.start()
        } else {
            spinner.stop()
        }
    }

    override fun invalidateDrawable(drawable: Drawable) {
        super.invalidateDrawable(drawable)
        // The identity check means only the spinner's own invalidations force a full view redraw,
        // while other drawables go through `super` alone.
        if (drawable === spinner) {
            invalidate()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animator repeats forever, so it is cancelled here to stop it calling back into a
        // detached view.
        spinner.stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after `super`, so the ring sits on top of the image.
        spinner.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The bounds span the whole view and ignore the padding, which only insets the image.
        spinner.setBounds(0, 0, w, h)
    }

    internal inner class SpinnerDrawable : Drawable() {
        private val paint: Paint =
            Paint(Paint.ANTI_ALIAS_FLAG)
        private val ringRect: RectF = RectF()
        private val cornerRadius = 20f
        private val strokeWidth = 40f
        private val matrix: Matrix = Matrix()
        /**
         * Assigned in `setBounds`; `draw` reads it, so drawing before the first size change would
         * throw.
         */
        private lateinit var bounds: RectF
        private var animator: ObjectAnimator? = null
        private var rotation = 0f
        private val colors = intArrayOf(
            Color.parseColor("#00000000"),
            Color.parseColor("#00000000"),
            Color.parseColor("#aa00FF00") // green
        )

        /**
         * Sweep fractions run clockwise from 3 o'clock, so 0.75 is 12 o'clock: transparent up to
         * just past the top, then fading to green over a quarter turn back to 3 o'clock.
         */
        private val positions = floatArrayOf(
            0.75f,  // from top
            0.75f + 0.02f,
            0.75f + 0.25f
        )

        init {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(cf: ColorFilter?) {
            paint.colorFilter = cf
        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }

        override fun draw(canvas: Canvas) {
            matrix.reset()
            // Rotating the shader's local matrix about the centre turns the gradient, not the
            // shape, so the rounded rectangle stays put while the green arc travels around it.
            matrix.setRotate(rotation, bounds.centerX(), bounds.centerY())
            // The cast relies on `setBounds` having installed a `SweepGradient` on the paint.
            val gradient = paint.shader as SweepGradient

            gradient.setLocalMatrix(matrix)

            canvas.drawRoundRect(ringRect, cornerRadius, cornerRadius, paint)
        }

        // Called through ObjectAnimator's "degree" property
        fun setDegree(degree: Float) {
            rotation = degree
            invalidateSelf()
        }

        fun stop() {
            if (animator != null) {
                animator!!.cancel()
            }
        }

        fun start() {
            stop()
            // "degree" is resolved by name to `setDegree`. The animation makes one full turn every
            // 900 ms at constant speed and repeats without end.
            val animator = ObjectAnimator.ofFloat(this, "degree", 0f, 360f)
            animator.duration = 900
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ObjectAnimator.INFINITE
            animator.start()
            this.animator = animator
        }

        override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            super.setBounds(left, top, right, bottom)
            bounds = RectF(
                left.toFloat(),
                top.toFloat(),
                right.toFloat(),
                bottom.toFloat()
            )

            // Insetting by half the stroke keeps the 40px stroke inside the bounds: a 200x200 view
            // gives a ring at 20..180, and the stroke covers 0..200. Width and height are used,
            // which assumes left and top are 0, as `onSizeChanged` passes.
            ringRect.left = (strokeWidth / 2)
            ringRect.top = (strokeWidth / 2)
            ringRect.right = (bounds.width() - strokeWidth / 2)
            ringRect.bottom = (bounds.height() - strokeWidth / 2)

            // The shader is rebuilt on every resize so its centre follows the new bounds.
            paint.shader = SweepGradient(
                bounds.centerX(),
                bounds.centerY(),
                colors,
                positions
            )
        }
    }
}
