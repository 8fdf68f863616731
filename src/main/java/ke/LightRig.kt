package ke

import house.Building
import light.LightSettings
import light.LightWindow
import scene.SceneWindow

/** Declares the rooms of a house by how their windows light, through the house's window factory. */
class LightRig(private val house: Building) {
    /**
     * Taken once, when the rig is made, so the house's light controller must exist by then.
     */
    private val factory = house.lightController().windowFactory()

    /** A room of the window, lit on evening hours drawn for it. */
    fun addSettings(window: String): LightSettings = factory.createRoom().also { factory.addWindow(it, window) }

    /** A room of the window lit whenever it is dark. */
    fun addLitSettings(window: String): LightSettings {
        // Making the room adds it to the house's rooms. Mode 2 means the room has its own hours,
        // not drawn ones.
        val room = LightSettings(house, 2)
        // From 0 to 24 is a whole day, so isInHours always holds and the room lights whenever it
        // is night.
        room.startHour = 0f
        room.endHour = 24f
        return room.also { factory.addWindow(it, window) }
    }

    /** A window that stays dark. */
    fun addDimSettings(window: String): SceneWindow = factory.addStaticWindow(window)

    /** Another window of the room, lit with it. */
    fun addTrigger(settings: LightSettings, window: String): LightWindow = factory.addWindow(settings, window)
}
