/*
 * Runs a door scene whose ladybug spins slowly on the engine ticker and gives way to a valentine
 * heart on a notable date, with a blinking garland light part added at construction. doAttach
 * finds the ladybug, starts the spin and checks the calendar, and each landscape context change
 * checks it again. doDetach stops the spin and takes the heart down. The rooms are one
 * LightSettings with randomly picked hours, holding two triggers and the door.
 */
package gb

import util.RandomUtils
import app.lighting.LightPart
import ke.BaseDoorScene
import house.Door as DoorActor
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiPoint
import util.RandomTimer
import light.LightSettings
import light.LightWindow as SettingsTrigger
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.gl.effects.valentine.ValentineHeart

class ValentineLadybugScene(path: String, z: Float) : BaseDoorScene(path, z) {
    lateinit var door: DoorActor
    private lateinit var ladybug: DisplayObject
    private var heart: ValentineHeart? = null
    /**
     * Measured in radians per second. PI/360 is about 0.0087, so one full turn of the ladybug
     * takes 720 seconds.
     */
    private val swingSpeed = (Math.PI / 360).toFloat()

    init {
        val lightPart = LightPart("garland")
        lightPart.setDistance(245f)
        lightPart.period = 2000
        lightPart.threshold = 0.1f
        lightPart.speed = 0.5f
        lightPart.setStyle(1)
        add(lightPart)
    }

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // deltaMs is converted to seconds so the swing speed does not depend on frame rate; a
            // 20 ms frame adds about 0.00017 radians.
            val dt = getContext().engine.ticker.deltaMs / 1000f
            val d = swingSpeed * dt
            ladybug.setRotation(ladybug.getRotation() + d)
        }
    }

    // Shows or hides the valentine heart, placed next to the ladybug.
    private fun updateHeart(visible: Boolean) {
        // Visibility comes from whether the heart's container has a parent, so a heart that was
        // never created counts as hidden, and a repeated call with the same value does nothing.
        val isVisible = heart?.container?.parent != null
        if (isVisible == visible) return
        if (!visible) {
            heart?.let {
                it.container.parent?.removeChild(it.container)
                // The heart object is kept after detach so that a later show can reuse it.
                it.detach()
            }
            return
        }
        var h = heart
        if (h == null) {
            h = ValentineHeart(getContext(), distance)
            heart = h
        }
        val dob = buildDobForKey("ValentineHeartSymbol") as DisplayObjectContainer
        h.attach(dob)
        // The heart is placed 2 and 8 vector-scaled units right of and below the ladybug, which
        // must already have been set by doAttach.
        h.container.setX(ladybug.getX() + 2 * vectorScale)
        h.container.setY(ladybug.getY() + 8 * vectorScale)
        h.container.setScaleX(0.75f)
        h.container.setScaleY(0.75f)
        getContainer().addChild(h.container)
    }

    private fun updateForNotableDate() {
        val result = getContext().getCalendar().isNotableDate(2)
        updateHeart(result)
        ladybug.setVisible(!result)
    }

    override fun createRooms() {
        val lightSettings = LightSettings(this, 2)
        // Each scene picks its hours once, at random: on between 8 and 8.1, off between 21 and
        // 22.
        lightSettings.startHour = RandomUtils.randomFloat(startHourRange)
        lightSettings.endHour = RandomUtils.randomFloat(endHourRange)
        lightSettings.add(SettingsTrigger(lightSettings, "w1"))
        lightSettings.add(SettingsTrigger(lightSettings, "w2"))
        val door = DoorActor(lightSettings)
        this.door = door
        door.openSound = "door_open-01"
        door.closeSound = "door_close-01"
        door.setLocation(PixiPoint(496 * vectorScale, 1119 * vectorScale))
        door.motion().setSpeed(120f)
        door.motion().setDirection(1)
        lightSettings.add(door)
    }

    override fun doAttach() {
        // The ladybug is read first because the tick listener, updateColors and
        // updateForNotableDate all use this lateinit field.
        ladybug = getContainer().getChildByName("ladybug")
        super.doAttach()
        getContext().engine.ticker.onTick.add(tickListener)
        updateForNotableDate()
    }

    override fun doDetach() {
        getContext().engine.ticker.onTick.remove(tickListener)
        updateHeart(false)
        super.doDetach()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        super.doLandscapeContextChange(delta)
        updateForNotableDate()
    }

    override fun updateColors(colors: FloatArray, lightColors: FloatArray, isStatic: Boolean) {
        applyColors(ladybug, colors, lightColors, isStatic)
        heart?.updateColors()
    }

    companion object {
        private val startHourRange = RandomTimer(8f, 8.1f)
        private val endHourRange = RandomTimer(21f, 22f)
    }
}
