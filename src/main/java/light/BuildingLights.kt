package light

import house.Building
import house.Door
import random.randomFloat
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import scene.SceneWindow
import sound.SoundSettings

/**
 * The lights of a building: its rooms with their windows and doors. While the building is
 * attached, the windows show lit or dark as their rooms' hours and the night say, and the doors
 * swing open and shut with their sounds.
 */
class BuildingLights(val building: Building) {
    val rooms = ArrayList<LightSettings>()
    /** The windows that light whenever it is dark, and those that never light. */
    private val nightWindows = ArrayList<SceneWindow>()
    private val staticWindows = ArrayList<SceneWindow>()
    private val doorStates = HashMap<Door, DoorState>()
    private var attached = false
    private val factory = WindowFactory()

    /**
     * deltaMs is read from the ticker at each tick.
     */
    private val tickListener = EventListener<Event> { tick(building.context.stage.ticker.deltaMs) }

    fun windowFactory(): WindowFactory = factory

    /**
     * Builds a new list on each call: the rooms' windows first, then night windows, then static
     * windows.
     */
    fun allWindows(): List<SceneWindow> = rooms.flatMap { it.windows } + nightWindows + staticWindows

    fun attach() {
        // Set first, so the update below is not skipped.
        attached = true
        for (window in allWindows()) window.attach()
        for (room in rooms) {
            // A door starts from its current flag, so one already open shows open with no sound.
            // If its art is missing, dob stays null and only the sound plays.
            for (door in room.doors) doorStates[door] = DoorState(building.container.getChildByNameOrNull(door.name), door.isOpen)
        }
        update()
        // Ticks start only after the first update.
        building.context.stage.ticker.onTick.add(tickListener)
    }

    fun detach() {
        building.context.stage.ticker.onTick.remove(tickListener)
        for (window in allWindows()) window.detach()
        // States are dropped, so swing progress restarts from each door's flag at the next attach.
        doorStates.clear()
        attached = false
    }

    fun setPlay(play: Boolean) {
        for (window in allWindows()) window.setPlay(play)
    }

    /** The rooms light or go dark as the moment says; the windows follow. */
    fun update() {
        // Calls before attach or after detach do nothing.
        if (!attached) return
        val context = building.context
        val hour = context.moment.localRealHour
        for (room in rooms) room.update(hour, context.isNight())
        for (window in nightWindows) window.setNightLit(context.isNight())
        for (window in allWindows()) window.update()
    }

    private fun tick(deltaMs: Long) {
        for ((door, state) in doorStates) {
            // A sound plays once per change seen at a tick. A flag flipped and flipped back
            // between ticks plays none.
            if (door.isOpen != state.open) {
                state.open = door.isOpen
                val sound = if (door.isOpen) door.openSound else door.closeSound
                // Panned by where the door's x falls on the view.
                if (sound != null) building.context.soundManager.playSound(sound, SoundSettings.getVolume(), building.view.toPan(building.view.toViewX(door.getLocation().x)), 0)
            }
            // The door swings a quarter turn at its speed in degrees a second.
            val target = if (state.open) 1f else 0f
            // At 90 degrees a second a full swing takes one second, so a 16 ms tick moves progress
            // 0.016. At 180 it takes half a second.
            val step = door.motion().speed / 90f * deltaMs / 1000f
            // Steps toward the target without passing it.
            state.progress = if (state.progress < target) minOf(target, state.progress + step) else maxOf(target, state.progress - step)
            state.show()
            // A right-hinged door (2) moves right as it narrows, so its right edge stays put: at
            // progress 1 it is shifted 0.8 of its width.
            state.dob?.let { if (door.motion().direction == 2) it.x = state.x + state.width * state.progress * 0.8f }
        }
    }

    private class DoorState(val dob: DisplayObject?, var open: Boolean) {
        /**
         * The x and width seen at attach stand for the closed door in the right-hinge shift.
         */
        val x = dob?.x ?: 0f
        val width = dob?.width ?: 0f
        var progress = if (open) 1f else 0f

        fun show() {
            // A fully open door keeps a fifth of its width.
            dob?.scaleX = 1f - 0.8f * progress
        }
    }

    /** Makes the windows of the building: each its own room, or sharing one. */
    inner class WindowFactory {
        /** A window of a room of its own, lit on evening hours drawn for it. */
        fun addRoomWindow(name: String): LightWindow = addWindow(createRoom(), name)

        /** A window that never lights. */
        fun addStaticWindow(name: String): SceneWindow = SceneWindow(building, name).also { staticWindows.add(it) }

        /** A window lit whenever it is dark. */
        fun addNightWindow(name: String): SceneWindow = SceneWindow(building, name).also { nightWindows.add(it) }

        /** A room lit on evening hours drawn for it: from 17 to 20, until 21 to 1. */
        fun createRoom(): LightSettings = LightSettings(building, 1).also {
            // Starts between 17 and 20 and ends between 21 and 25. An end past 24 runs past
            // midnight, to 1 at most.
            it.startHour = randomFloat(17f, 20f)
            it.endHour = randomFloat(21f, 25f)
        }

        fun addWindow(room: LightSettings, name: String): LightWindow = LightWindow(room, name).also { room.add(it) }
    }
}
