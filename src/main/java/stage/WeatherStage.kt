/*
 * A rendering stage that owns the weather layers and lazily builds a weather support object and an
 * icon picker; the UI atlas and the shared assets are read through these. Disposal first cancels
 * any active UI cancellable, then tears down the layers, support and picker before the base stage.
 * Input goes to the stage's dispatcher first, and the focus manager handles it only if it was not
 * consumed.
 */
package stage

import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TextureAtlas
import weather.WeatherSupport
import yo.lib.mp.model.ui.WeatherIconPicker

class WeatherStage(renderer: MpPixiRenderer) : Stage(renderer) {
    val layers = WeatherLayers(renderer)
    /**
     * Each lazy value is built on first read; doDispose reads both, so disposing creates them if
     * they were never used.
     */
    val iconPicker: WeatherIconPicker by lazy(IconPickerFactory)
    val support: WeatherSupport by lazy(SupportFactory)

    /** The textures of the app's UI (icons, handles). */
    fun getUiAtlas(): TextureAtlas = support.getIcons()

    /** The art the stage shares with every landscape on it. */
    fun getAssets(): WeatherLayers.Assets = layers.getAssets()

    override fun doDispose() {
        val cancellable = uiManager().activeCancellable()
        if (cancellable != null) {
            cancellable.cancel()
        }
        layers.dispose()
        support.dispose()
        iconPicker.dispose()
        super.doDispose()
    }

    /**
     * Returns true if a dispatcher listener consumed the event or the focus manager reports
     * handling it.
     */
    fun handleRsEvent(rsEvent: InteractionEvent, l: Long): Boolean {
        eventDispatcher().dispatch(rsEvent)
        var consumed = rsEvent.consumed

        if (!consumed) {
            consumed = uiManager().focusManager().handleEvent(rsEvent)
        }
        return consumed
    }

    private object SupportFactory : () -> WeatherSupport {
        override fun invoke(): WeatherSupport {
            return WeatherSupport()
        }
    }

    private object IconPickerFactory : () -> WeatherIconPicker {
        override fun invoke(): WeatherIconPicker {
            return WeatherIconPicker()
        }
    }

    companion object{
        fun getInstance(): WeatherStage{
           // Fails with an exception unless the current stage is a WeatherStage.
           return Stage.current() as WeatherStage
        }
    }

}
