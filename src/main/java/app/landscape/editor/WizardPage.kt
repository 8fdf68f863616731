package app.landscape.editor

import rs.lib.mp.pixi.Container
import yo.lib.mp.gl.landscape.core.Landscape

/**
 * A page of the editor's wizard, with its title. Starting it activates it, stopping it deactivates
 * it; while it runs, the host lays it out with the editor's view.
 */
abstract class WizardPage(val title: String) : ManagedTask() {
    abstract fun onActivate()

    abstract fun onDeactivate()

    abstract fun onLayout()

    /**
     * The page is laid out after activating, so onLayout sees what onActivate set up.
     */
    override fun onStart() {
        onActivate()
        invalidate()
    }

    override fun onStop() {
        onDeactivate()
    }

    /**
     * Needs host, which PageHost.open sets before any step starts.
     */
    fun landscape(): Landscape = host.landscape()

    fun view(): EditorView = host.view()

    fun panel(): EditorPanel = host.panel()

    fun pageContent(): Container = view().getPageContent()

    /** Has the page laid out again on the next turn. */
    fun invalidate() {
        view().invalidate()
    }
}
