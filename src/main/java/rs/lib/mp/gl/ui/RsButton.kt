package rs.lib.mp.gl.ui

import rs.lib.mp.pixi.ColorRect
import text.FontStyle
import text.TextField

/**
 * A button: a plain background whose colour tells its state (normal, selected, not interactive)
 * and a label. Its width fits the label with its padding unless set; align 0 puts the label at the
 * leading edge, 1 centres it.
 */
open class RsButton : Container() {
    private val skin = ColorRect()
    private val label = TextField(FontStyle("SansSerif", 16f))
    private var selected = false
    private var padding = 8f
    var align = 1

    fun initialize() {
        // Calling initialize again adds no children twice; it only refreshes.
        if (skin.parent == null) {
            addChild(skin)
            addChild(label)
        }
        refresh()
    }

    fun getLabel(): TextField = label

    open fun setPadding(value: Float) {
        padding = value
        invalidate()
    }

    fun isSelected(): Boolean = selected

    fun setSelected(value: Boolean) {
        selected = value
        refresh()
    }

    fun refresh() {
        // The selected colour wins over the interactive state.
        skin.setColor(if (selected) 0x3A7BD5 else if (isInteractive) 0x2B2B2B else 0x1E1E1E)
        invalidate()
    }

    override fun doSetInteractive(interactive: Boolean) {
        super.doSetInteractive(interactive)
        refresh()
    }

    override fun doLayout() {
        // The background is at least the label plus padding on both sides. For example, label 60
        // and padding 8 give 76.
        val w = maxOf(width, label.width + 2 * padding)
        skin.setSize(w, height)
        // Any align other than 0 centres. For example, w 100 and label 60 put the label at 20.
        label.x = if (align == 0) padding else (w - label.width) / 2
        label.y = (height - label.height) / 2
    }

    override fun getDebugName(): String = super.getDebugName() + (if (selected) " selected" else "")
}
