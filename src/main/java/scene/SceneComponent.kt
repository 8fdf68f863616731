package scene

import rs.lib.mp.pixi.Container

/**
 * What is seen through a window of a scene: a container over the window, of its size, active while
 * the window is lit. The window tells it when play starts or stops, asks it for a sound, and has it
 * drop its sprites when the window goes dark.
 */
abstract class SceneComponent(private val window: SceneWindow) : Container() {
    /**
     * Set by the window: true while the component is shown over the lit window.
     */
    var isActive = false
    private var componentWidth = 0f
    private var componentHeight = 0f

    fun getSceneWindow(): SceneWindow = window

    /** Whether the scene plays: the window's building plays. */
    val isPlay: Boolean
        get() = window.building.isPlay

    /**
     * The size is only stored; nothing is laid out again.
     */
    fun setSize(width: Float, height: Float) {
        componentWidth = width
        componentHeight = height
    }

    /**
     * The window's size, not the bounds of the children.
     */
    override fun getWidth(): Float = componentWidth

    override fun getHeight(): Float = componentHeight

    /** Plays the sound of what is seen, unless force keeps it silent; true when the request is taken. */
    abstract fun handleSoundRequest(force: Boolean): Boolean

    abstract fun onPlayStateChanged(play: Boolean)

    abstract fun onReset()

    /**
     * Called when the window stops showing the component, before it leaves its parent.
     */
    abstract fun disposeSprites()
}
