package house

import light.LightSettings
import rs.lib.mp.pixi.PixiPoint

/**
 * A door in a wall: where people go in and out (its location on the street in vector units), how
 * many may pass at once, its open and close sounds and the timings of its opening and closing.
 */
class Door(val wall: Wall, val name: String) {
    /** The door of a lit room: in the room's wall, lit with it. */
    constructor(light: LightSettings) : this(light.wall, "door")

    /**
     * Another name for openSoundName: reading or writing either one changes the same field.
     */
    var openSound: String?
        get() = openSoundName
        set(value) {
            openSoundName = value
        }
    /**
     * Another name for closeSoundName: reading or writing either one changes the same field.
     */
    var closeSound: String?
        get() = closeSoundName
        set(value) {
            closeSoundName = value
        }
    /** How far in front of the door, in vector units, walkers step in and out. */
    var enterOffset = 0
    /** The layer of the street the door opens onto. */
    var layer = 0
    /**
     * There is one Motion per door. It is changed through its setters, and the door's lights read
     * speed and direction on every tick.
     */
    private val motion = Motion()

    /** How the door swings open: its speed in degrees a second, its hinge side (1 left, 2 right). */
    fun motion(): Motion = motion

    /**
     * Defaults: 90 degrees a second, hinged on the left (1).
     */
    class Motion {
        var speed = 90f
            private set
        var direction = 1
            private set

        fun setSpeed(value: Float) {
            speed = value
        }

        fun setDirection(value: Int) {
            direction = value
        }
    }

    var openSoundName: String? = null
    var closeSoundName: String? = null
    /**
     * One at a time by default.
     */
    var capacity = 1
    /**
     * Each Timing starts at a duration of 0 and a repeat count of 1.
     */
    val openTiming = Timing()
    val closeTiming = Timing()
    /**
     * It starts at the origin. setLocation keeps the point it is given, so getLocation and
     * getPosition return that same object.
     */
    private var location = PixiPoint()

    fun getLocation(): PixiPoint = location

    /** Open while someone passes through it. */
    var isOpen = false
        private set

    /** How many have gone in by it. */
    var enteredCount = 0
        private set

    /**
     * The building's lights watch this flag on every tick to swing the door and play its sound.
     */
    fun setOpen(open: Boolean) {
        isOpen = open
    }

    /** Someone goes in by the door. */
    fun enter(who: Any) {
        // Only the count changes; who is not kept.
        enteredCount++
    }

    fun setLocation(point: PixiPoint) {
        location = point
    }

    /** Where the door is: its location. */
    fun getPosition(): PixiPoint = location

    /** The door's width, in the street's units. */
    var width = 16f

    /** How many have come out by it. */
    var registeredCount = 0
        private set

    /** Someone comes out by the door. */
    fun registerMan(who: Any) {
        registeredCount++
    }

    /** How long a move takes (ms) and how many times it runs. */
    class Timing {
        private var duration = 0f
        private var repeatCount = 1

        fun getDuration(): Float = duration

        fun setDuration(value: Float) {
            duration = value
        }

        fun getRepeatCount(): Int = repeatCount

        fun setRepeatCount(value: Int) {
            repeatCount = value
        }
    }
}
