package landscape

import app.landscape.editor.PageHost
import rs.lib.mp.event.EventDispatcher
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The app's model of the landscape shown: its main record, the landscape info it shows; its mode,
 * told through onModeChange, and the editor's page host while the landscape is edited.
 */
class LandscapeModel {
    enum class Mode { REGULAR, EDIT_LANDSCAPE }

    private var mainInfo: LandscapeInfo? = null
    private var mode = Mode.REGULAR
    private val onModeChange = EventDispatcher<Any?>()
    private var pageHost: PageHost? = null

    /**
     * Throws until setMainInfo has been called.
     */
    fun getMainInfo(): LandscapeInfo = mainInfo ?: throw IllegalStateException("No landscape info yet")

    fun setMainInfo(info: LandscapeInfo) {
        mainInfo = info
    }

    fun getMode(): Mode = mode

    /** Sets the mode; the edit mode needs the editor's page host. */
    fun setMode(value: Mode, host: PageHost? = pageHost) {
        // The host is stored even when the mode is unchanged.
        pageHost = host
        if (mode == value) return
        mode = value
        // Fires only on a real change, passing the new Mode.
        onModeChange.dispatch(value)
    }

    fun getOnModeChange(): EventDispatcher<Any?> = onModeChange

    /**
     * Throws while no host is held.
     */
    fun getPageHost(): PageHost = pageHost ?: throw IllegalStateException("No page host: not editing")
}
