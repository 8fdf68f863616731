package screen.header

import rs.lib.mp.event.EventListener

/** While started, lays the header out again when the landscape's mode changes. */
class HeaderModeBinding(private val panel: HeaderPanel) {
    private val modeListener = EventListener<Any?> { panel.invalidate() }

    /**
     * stop removes the listener that start added; call them in pairs.
     */
    fun start() {
        panel.landscapeModel.getOnModeChange().add(modeListener)
    }

    fun stop() {
        panel.landscapeModel.getOnModeChange().remove(modeListener)
    }
}
