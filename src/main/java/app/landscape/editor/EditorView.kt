package app.landscape.editor

import rs.lib.mp.gl.ui.Container
import rs.lib.mp.pixi.DisplayObject
import ui.TextBox

/**
 * The editor's screen, back to front: the landscape being edited, the page's content, the header with
 * the page's title, the hint line under it and the panel over the view, whose strip at the bottom is the
 * view's footer. The page is laid out with the view.
 */
class EditorView(private val layoutPage: () -> Unit) : Container("editor") {
    private var landscapeView: DisplayObject? = null
    private val pageContent = Container("page-content")
    private val header = TextBox().also { it.name = "header" }
    private val hint = TextBox().also { it.name = "hint" }
    private val panel = EditorPanel()
    private var blurRadius = 0

    /** The space kept free above the footer. */
    var bottomPadding = 8f

    init {
        addChild(pageContent)
        addChild(header)
        addChild(hint)
        addChild(panel)
        hint.setVisible(false)
    }

    fun setLandscapeView(view: DisplayObject) {
        landscapeView?.let { removeChild(it) }
        landscapeView = view
        // Index 0 keeps the landscape behind the page, header, hint and panel. A previous
        // landscape is removed first, so only one is ever a child.
        addChildAt(view, 0)
        invalidate()
    }

    fun getPageContent(): Container = pageContent

    fun getHeader(): TextBox = header

    fun getHint(): TextBox = hint

    fun getPanel(): EditorPanel = panel

    fun getFooter(): Container = panel.footer

    /** Has the landscape drawn blurred, at the given radius in pixels, behind the page. */
    fun setBlurred(blurred: Boolean, radius: Int = 1) {
        // Only a radius above 0 counts as blurred, so blurred with radius 0 reads as not blurred.
        blurRadius = if (blurred) radius else 0
    }

    fun isBlurred(): Boolean = blurRadius > 0

    /**
     * Header and hint are validated before they are placed, because the hint's y is the header's
     * measured height. The page is laid out last, once the panel has its size.
     */
    override fun doLayout() {
        header.validate()
        header.setPosition(0f, 0f)
        hint.validate()
        hint.setPosition(0f, header.height)
        panel.setSize(width, height)
        panel.validate()
        layoutPage()
    }

    override fun getDebugName(): String = "EditorView" + if (blurRadius > 0) " blurred $blurRadius" else ""
}
