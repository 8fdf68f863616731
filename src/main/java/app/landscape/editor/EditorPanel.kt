package app.landscape.editor

import rs.lib.mp.gl.ui.Container

/**
 * The editor's panel: it spans the editor's view, and its strip at the bottom, the view's footer, shows
 * one section ("info", "manifest") and is either expanded or collapsed to its title strip, so that the
 * landscape above can be worked on.
 */
class EditorPanel : Container("panel") {
    private var section = "info"
    private var expanded = true
    private val expandedHeight = 200f
    private val collapsedHeight = 48f

    /** The strip at the bottom of the panel. */
    val footer = Container("footer").also { addChild(it) }

    fun getSection(): String = section

    fun setSection(value: String) {
        section = value
    }

    fun isExpanded(): Boolean = expanded

    /**
     * An equal value returns early, so neither the panel nor its parent is laid out again.
     */
    fun setExpanded(value: Boolean) {
        if (expanded == value) return
        expanded = value
        invalidate()
        // The view lays the page out again over the strip.
        (parent as? Container)?.invalidate()
    }

    /**
     * The footer keeps to the panel's bottom edge. In a 600-high panel it spans 400 to 600
     * expanded, and 552 to 600 collapsed.
     */
    override fun doLayout() {
        footer.setSize(width, if (expanded) expandedHeight else collapsedHeight)
        footer.setPosition(0f, height - footer.height)
    }

    override fun getDebugName(): String = "EditorPanel section $section " + if (expanded) "expanded" else "collapsed"
}
