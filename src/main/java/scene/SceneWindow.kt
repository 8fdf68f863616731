package scene

import color.ColorUtils
import house.Building
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.landscape.core.Landscape

/**
 * A window of a building scene: the art's child of its name in the building. Lit, it glows with
 * the warm light of a room and its components (the life seen through it) play over it; dark, it is
 * tinted as the building. A tap on it asks its components for their sound.
 */
open class SceneWindow(val building: Building, val name: String) {
    private val components = ArrayList<SceneComponent>()
    private var dob: DisplayObject? = null
    private var nightLit = false
    private var play = false
    private var shown = false
    val model = Model()

    /**
     * Asks for sound only when the touch lifts, so once per tap, and never with force.
     */
    private val tapListener = EventListener<RsMotionEvent> { if (it.action == RsMotionEvent.ACTION_UP) requestSound(false) }

    open fun isLit(): Boolean = nightLit

    fun setNightLit(value: Boolean) {
        nightLit = value
    }

    fun getLandscape(): Building = building

    fun addComponent(component: SceneComponent) {
        components.add(component)
    }

    fun attach() {
        // The art may have no child of this name; then dob is null and the window shows nothing.
        val dob = building.container.getChildByNameOrNull(name)
        this.dob = dob
        // Only a sprite takes taps.
        if (dob is Sprite) dob.onMotion.add(tapListener)
        // Components shown later start in the building's current play state.
        play = building.isPlay
    }

    fun detach() {
        // This must run before dob is cleared: showComponents does nothing without dob and would
        // leave the components on the stage.
        showComponents(false)
        (dob as? Sprite)?.onMotion?.remove(tapListener)
        dob = null
    }

    fun setPlay(play: Boolean) {
        this.play = play
        // Hidden components hear nothing here; they get the play state when they are shown.
        if (shown) for (component in components) component.onPlayStateChanged(play)
    }

    /** Tints the window as lit or dark, and shows its components while it is lit. */
    fun update() {
        val dob = dob ?: return
        val ct = ColorUtils.create()
        if (isLit()) {
            building.context.computeColorTransform(ct, building.distance, "light")
            // The room's light is laid over the context's light tint.
            ColorUtils.concat(ct, LIGHT)
        } else {
            building.context.computeColorTransform(ct, building.distance)
        }
        dob.colorTransform = ct
        showComponents(isLit())
    }

    /** Asks the components for a sound; force keeps them silent. */
    fun requestSound(force: Boolean) {
        // firstOrNull stops at the first component that takes the request, so one tap gives at
        // most one sound.
        if (shown) components.firstOrNull { it.handleSoundRequest(force) }
    }

    private fun showComponents(show: Boolean) {
        // Only a change acts, so calling update() again does not add the components twice.
        if (shown == show) return
        shown = show
        val dob = dob ?: return
        for (component in components) {
            if (show) {
                component.x = dob.x
                component.y = dob.y
                component.setSize(dob.width, dob.height)
                // Placed just above the window in the same parent, so it is drawn over the window.
                dob.requireParent().addChildAt(component, dob.requireParent().getChildIndex(dob) + 1)
                component.isActive = true
                component.onPlayStateChanged(play)
            } else {
                component.isActive = false
                // The sprites are dropped before the component leaves its parent.
                component.disposeSprites()
                component.parent?.removeChild(component)
            }
        }
    }

    /** The landscape the window is shown in. */
    inner class Model {
        fun getActiveLandscape(): Landscape = building.landscape
    }

    companion object {
        /** The warm light of a lit room. */
        private val LIGHT = floatArrayOf(1f, 0.86f, 0.55f, 1f, 0f, 0f, 0f, 0f)
    }
}
