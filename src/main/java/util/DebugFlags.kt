package util

/** Switches for debugging; all off in a normal run. */
object DebugFlags {
    /**
     * These are plain static fields for Java callers. speedDivisor follows timeScale, so setting
     * it to 2 halves the speeds.
     */
    @JvmField
    var isDebug = false

    @JvmField
    var enabled = false

    /** Festive walkers keep to the first walkable street. */
    @JvmField
    var debugStreets = false

    /** Divides the speed of animations; 1 is real time. */
    @JvmField
    var timeScale = 1f

    /** The divisor of the speeds that move with time: the time scale. */
    @JvmStatic
    val speedDivisor: Float get() = timeScale

    /** Shows the winter variants of the art (the winter poster). */
    @JvmField
    var isWinterTest = false

    @JvmField
    var forceRightHandTraffic = false

    @JvmField
    var ignoreTrafficSide = false

    /** A beta build: it records more for its crash reports. */
    @JvmField
    var isBeta = false
}
