/*
 * Exposes the walker's command queue, actor, speeds, move mode, time scale and relative position
 * as properties; each one reads or writes through an inherited member, so this class holds no
 * state of its own.
 */
package app.creature

import geom.Vector2
import rs.lib.mp.gl.actor.ActorBase
import yo.lib.mp.gl.skeleton.SkeletonCreature

/**
 * The command-queue walker (SpineWalker) as its creature scripts read it: its tuning and state as
 * properties.
 */
abstract class Behavior(skeletonCreature: SkeletonCreature) : SpineWalker(skeletonCreature) {
    protected val commandQueue: MutableList<Pair<Int, Int>>
        get() = cmdQueue

    protected val sprite: ActorBase
        get() = actor

    /**
     * The JvmName renames keep these accessors off the JVM names getSpeed and setSpeed, which the
     * inherited methods they call already hold.
     */
    protected var speed: Float
        @JvmName("speedValue") get() = getSpeed()
        @JvmName("speedValueSet") set(value) = setSpeed(value)

    protected var moveMode: String
        @JvmName("moveModeValue") get() = getMoveMode()
        @JvmName("moveModeValueSet") set(value) = setMoveMode(value)

    protected val walkSpeed: Float
        @JvmName("walkSpeedValue") get() = getWalkSpeed()

    protected val runSpeed: Float
        @JvmName("runSpeedValue") get() = getRunSpeed()

    protected val timeScale: Float
        @JvmName("timeScaleValue") get() = getTimeScale()

    protected val relativePos: Vector2
        @JvmName("relativePosValue") get() = getRelativePos()

    /** While a move command runs. */
    val isMoving: Boolean
        get() = mode == 1 || mode == 6 || mode == 7 || mode == 10 || mode == 11
}
