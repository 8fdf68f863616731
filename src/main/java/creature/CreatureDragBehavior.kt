/*
 * Lets the user lift a creature by dragging it upward. On start it pauses the creature's current
 * script, becomes the script itself and plays "walk". It then moves the creature to follow an
 * upward drag in world space. A horizontal drag, or a release on the ground, finishes it; a
 * release in the air first runs a SwayBehavior back down. Unless cancelled, doFinish restores the
 * saved animation, play flag, time scale and script.
 */
package creature

import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.TouchEvent
import script.Script

class CreatureDragBehavior(creature: Creature) : CreatureBehavior(creature) {
    /**
     * These saved fields are filled in doStart and read back in doFinish.
     */
    private var savedAnimation: String? = null
    private var savedPlaying = false
    private var savedLooping = false
    private var savedScript: Script? = null
    /**
     * Set by the first upward vertical move and never cleared here; until then touches pass
     * through to others.
     */
    private var verticalDragActive = false
    private lateinit var dragScreenPoint: PixiPoint
    private lateinit var startScreenPoint: PixiPoint
    /**
     * Its y is the ground line that SwayBehavior brings the creature back to.
     */
    private lateinit var oldWorldPoint: PixiPoint
    private var savedScale = 1f
    private val localStartPoint = PixiPoint()
    private val localCurrentPoint = PixiPoint()

    /**
     * A cancel from doStart happens before anything is saved, so a cancelled drag restores
     * nothing.
     */
    override fun doFinish() {
        if (isCancelled) return

        // isPlay was saved into savedPlaying in doStart, so this restores the body's play flag.
        creature.body.isPlay = savedPlaying

        val armature = creature.body.armature ?: throw IllegalStateException("Required value was null.")
        val animation = armature.animation
        animation.timeScale = savedScale
        if (savedLooping) {
            animation.playLooping(savedAnimation)
        } else {
            animation.play(savedAnimation)
        }
        creature.setScript(savedScript)
        // The script it paused goes on.
        savedScript?.isPlay = true
    }

    /**
     * The body pauses and resumes together with the drag.
     */
    override fun doPlay(value: Boolean) {
        super.doPlay(value)
        creature.body.isPlay = value
    }

    override fun doStart() {
        super.doStart()
        if (!creature.isAutoRotate) {
            cancel()
        } else {
            savedScript = creature.getScript()
            savedScript?.isPlay = false
            creature.setScript(this)
            // dragScreenPoint is the anchor that drag offsets are added to; each new press moves
            // it to the creature's current screen position.
            startScreenPoint = PixiPoint(creature.getScreenX(), creature.getScreenY())
            dragScreenPoint = startScreenPoint
            oldWorldPoint =
                PixiPoint(creature.getWorldX(), creature.getWorldY())
            val armature = creature.body.armature ?: throw IllegalStateException("Required value was null.")
            val animation = armature.animation
            savedScale = animation.timeScale
            savedAnimation = animation.lastState?.name
            savedPlaying = creature.body.isPlay
            savedLooping = animation.lastState?.isLooping == true
            creature.body.selectAnimation("walk")
            creature.body.startAnimation()
            creature.body.isPlay = isPlay
        }
    }

    override fun onTouch(e: TouchEvent) {
        // Set before the move is handled, so the move that switches the lift on still passes
        // through.
        e.isPassThrough = !verticalDragActive
        when {
            e.isBegan() -> {
                // Grabbing the creature again while it sways cancels the sway, and the drag
                // resumes from where it is now.
                dragScreenPoint = PixiPoint(creature.getScreenX(), creature.getScreenY())
                subScript?.cancel()
            }

            e.isMove() -> {
                // Moves without a drag start point are ignored.
                val start = actor.getDragStartPoint() ?: return
                // A sideways drag before any lift hands the gesture back and ends the drag.
                if (actor.isHorizontalDragged() && !verticalDragActive) {
                    finish()
                    return
                }

                // Only an upward movement (screen y lower than at the start) turns the lift on.
                if (actor.isVerticalDragged() && !actor.isHorizontalDragged() && e.y - start.y < 0) {
                    verticalDragActive = true
                }

                if (verticalDragActive) {
                    localStartPoint.x = start.x
                    localStartPoint.y = start.y
                    localCurrentPoint.x = e.x
                    localCurrentPoint.y = e.y

                    val parent = creature.parent ?: throw IllegalStateException("Required value was null.")
                    // Both points go to the parent's local space, so the offset matches the
                    // creature's coordinates: start (100, 300) and current (100, 240) move the
                    // anchor up by 60 in an unscaled parent.
                    parent.globalToLocal(localStartPoint, localStartPoint)
                    parent.globalToLocal(localCurrentPoint, localCurrentPoint)
                    var newX = dragScreenPoint.x + (localCurrentPoint.x - localStartPoint.x)
                    var newY = dragScreenPoint.y + (localCurrentPoint.y - localStartPoint.y)

                    // With a projector, the screen position becomes a world position at the
                    // creature's current depth.
                    creature.getProjector()?.let { projector ->
                        newX = projector.screenToWorldX(newX, creature.getWorldZ())
                        newY = projector.screenToWorldY(newY, creature.getWorldZ())
                    }

                    if (newY < 0) newY = 0f
                    // Only unlocked creatures follow the drag horizontally; locked ones move only
                    // vertically.
                    if (!creature.isLocked) {
                        creature.setWorldX(newX)
                    }
                    creature.setWorldY(newY)

                    val armature = creature.body.armature ?: throw IllegalStateException("Required value was null.")
                    // The walk plays twice as fast while lifted; doFinish restores the saved time
                    // scale.
                    armature.animation.timeScale = 2f
                }
            }

            e.isEnd() -> {
                // A creature released at world y 0 needs no sway, so the drag ends at once.
                if (creature.getWorldY() == 0f) {
                    finish()
                    return
                }
                // Once released in the air, sway back down to the original ground line
                val swayBehavior = SwayBehavior(creature, oldWorldPoint.y)
                // A sway cancelled by a new press leaves the drag running.
                swayBehavior.onFinishCallback = { s ->
                    if (!s.isCancelled) {
                        finish()
                    }
                }
                runSubScript(swayBehavior)
            }
        }
    }
}
