/*
 * Draws a bar as two rectangles: the background fills the whole size, and the fill's width follows
 * progress between the minimum and 100.
 */
package widget

import rs.lib.mp.gl.ui.Container
import rs.lib.mp.pixi.ColorRect

/** A bar filled from the left by its progress, from the min value to 100, over its background. */
class ProgressBar : Container() {
    private val background = ColorRect()
    private val bar = ColorRect()
    private var minValue = 0f
    private var progress = 0f

    init {
        name = "progressBar"
        addChild(background)
        addChild(bar)
    }

    fun setColor(color: Int) = bar.setColor(color)

    fun setBackgroundColor(color: Int) = background.setColor(color)

    fun setMinValue(value: Float) {
        // A new minimum does not re-clamp the stored progress; only setProgress clamps.
        minValue = value
        invalidate()
    }

    fun getProgress(): Float = progress

    fun setProgress(value: Float) {
        progress = value.coerceIn(minValue, 100f)
        invalidate()
    }

    override fun doLayout() {
        background.setSize(width, height)
        // Width scales by progress past the minimum: min 20, progress 60, width 200 gives 200 * 40
        // / 80 = 100.
        bar.setSize(width * (progress - minValue) / (100f - minValue), height)
    }

    override fun getDebugName(): String = super.getDebugName() + " %.0f%%".format(progress)
}
