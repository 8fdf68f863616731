package app.landscape.editor

import rs.lib.mp.gl.ui.Container

/**
 * The editor's panel at the bottom of its view: it shows one section ("info", "manifest") and is
 * either expanded or collapsed to its title strip, so that the landscape above can be worked on.
 */
class EditorPanel : Container("panel") {
    private var section = "info"
    private var expanded = true
    private val expandedHeight = 200f
    private val collapsedHeight = 48f

    fun getSection(): String = section

    fun setSection(value: String) {
        section = value
    }

    fun isExpanded(): Boolean = expanded

    fun setExpanded(value: Boolean) {
        if (expanded == value) return
        expanded = value
        // The view places the panel by its height.
        (parent as? Container)?.invalidate()
    }

    override fun getHeight(): Float = if (expanded) expandedHeight else collapsedHeight

    override fun getDebugName(): String = "EditorPanel section $section " + if (expanded) "expanded" else "collapsed"
}
