package app.street

import script.ScriptBase
import welrivex.man.Man
import rs.lib.mp.pixi.PixiPoint

open class WalkerBase : RoadLocation() {
    private val tempPoint = PixiPoint()

    open fun createScript(man: Man, delta: Float): ScriptBase? {
        return null
    }

    /**
     * Hooks run when a man leaves or enters through this location; they do nothing here.
     */
    open fun onManLeave(man: Man) {}
    open fun onManEnter(man: Man) {}
    open var isActive = false

    /** A man is at the location now: the same flag as isActive. */
    var active: Boolean
        @JvmName("getActiveFlag") get() = isActive
        @JvmName("setActiveFlag") set(value) {
            isActive = value
        }
}
