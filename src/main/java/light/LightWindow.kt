package light

import scene.SceneWindow

/** A window of a room: lit while its room's light is on. */
class LightWindow(val settings: LightSettings, name: String) : SceneWindow(settings.building, name) {
    /**
     * Read on each window update; the lights set the room's state before updating its windows.
     */
    override fun isLit(): Boolean = settings.state.isOn
}
