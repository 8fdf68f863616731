/*
 * Drives a chicken that walks among scene points 20, 25 and 26 and pecks on them. fillCommandQueue
 * plans the next commands from the point the bird stands on. setState and onUpdate handle modes
 * 1000 (timed pecking) and 1001 (running) and pass codes below 1000 to Behavior. A stage touch
 * handler, setDelay and peck cut in by clearing the queue. While weather is enabled the bird only
 * idles.
 */
package app.creature

import core.Platform
import geom.Vector3
import math.MathUtils as Geometry
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.RsMotionEvent
import yo.lib.mp.gl.skeleton.SkeletonCreature
import kotlin.math.min
import kotlin.random.Random

/**
 * Chicken logic
 *
 * Pecks around the landscape, walking between pecking spots.
 */
class PeckingBird(skelCreature: SkeletonCreature) : Behavior(skelCreature) {

    /**
     * Never assigned, so onInit queues command 4 with 0.
     */
    private var startDelay = 0

    /**
     * Countdown in milliseconds before a random peck
     */
    private var delayTimer = 0

    override fun getMinSpeed(): Float =
        1.0f

    override fun getWalkSpeedBase(): Float =
        1.0f

    override fun getTurnRate(): Float =
        4.0f

    override fun getSpeedScale(): Float =
        1.0f

    override fun getRunSpeed(): Float =
        300.0f

    override fun getWalkSpeed(): Float =
        45.0f

    /**
     * Seeded once, on first use, from the current time. Other draws use the default Random.
     */
    private val randomizer by lazy { Random(Platform.currentTimeMillis()) }

    /**
     * Pick a random direction to peck
     */
    private fun pickRandomDirection() {
        queueAnimation(listOf(27, 28).random(Random))
    }

    private val peckPointIds = listOf(20, 25, 26)

    private fun onStageMotion(event: rs.lib.mp.pixi.InteractionEvent?) {
        // Every motion event is marked handled, even one that is not down or is already consumed.
        val v = event as? RsMotionEvent ?: return
        v.handled = true
        if (!v.isDown || v.isConsumed) {
            return
        }

        if (sprite.parent == null) {
            return
        }
        val point = PixiPoint(v.x, v.y)

        // react only to touches close to the bird
        sprite.parent?.globalToLocal(point, point)
        val distance = Geometry.distance(point.x, point.y, sprite.x, sprite.y)
        if (distance < 40) {
            val anim = if (point.x > sprite.x) 27 else 28

            queueAnimation(anim)
        }
    }

    private fun queueAnimation(anim: Int) {
        // Clearing drops the plan, so the bird first runs (1001, see setState) and then does
        // command 10 with anim. startWalking uses the same command with peck point ids.
        commandQueue.clear()
        commandQueue.add(Pair(1001, 0))
        commandQueue.add(Pair(10, anim))
        setState(3)
    }

    override fun setState(value: Int, value2: Int) {
        if (value < 1000) {
            super.setState(value, value2)
            // After a walk step (1 or 10), the speed triples when the bird is over 200 units from
            // point 25, e.g. 45 becomes 135.
            if ((value == 1 || value == 10) && curAnimName == "walk") {
                var speed = walkSpeed
                val pecker = sceneModel.pointAt(25).toVector2()
                val d = relativePos.minus(pecker).length()
                if (d > 200) {
                    speed *= 3
                }
                setSpeed(speed)
            }

            return
        }
        // Codes from 1000 up stay in mode and cmdArg. For 1000 the argument is the peck time in
        // ms. 1001 runs at speed 231 to 300.
        this.mode = value
        this.cmdArg = value2
        when (mode) {
            1000 -> {
                spine.alpha = 1f
                timer = value2.toLong()
                playBaseAnimation("peck/default", true)
            }
            1001 -> {
                spine.alpha = 1f
                setMoveMode("run")
                setSpeed(runSpeed - randomizer.nextInt(70))
            }
        }
    }

    override fun getMixTime(cur: String, next: String): Float {
        // Peck and idle cross-fade over 1.0 in both directions.
        if (cur == "peck/default" && next == "idle/default") {
            return 1.0f
        }

        if (cur == "idle/default" && next == "peck/default") {
            return 1.0f
        }
        return super.getMixTime(cur, next)
    }

    override fun doFinish() {
        super.doFinish()

        val stage = landscapeView.requireStage()
        stage.onMotion.removeListener(::onStageMotion)
    }

    /**
     * Walk to a random pecking spot
     */
    fun startWalking() {
        // Dropping delayTimer cancels a pending random peck before heading to a random peck point.
        delayTimer = 0
        setMoveMode("walk")
        setSpeed(walkSpeed)
        commandQueue.clear()
        commandQueue.add(Pair(10, peckPointIds.random(Random)))
        setState(3)
    }

    fun isIdleAtPeckSpot(): Boolean {
        // True only when the position maps to 20, 25 or 26 and the bird is not moving.
        val index = sceneModel.findIndex(relativePos)
        return peckPointIds.contains(index) && !isMoving
    }

    /**
     * Place the bird at a random point between two scene points and start
     */
    override fun onInit() {
        directionFlip = true
        moveOffset = 40f

        // The start is a random fraction of the way from point 20 to 26, e.g. 0.5 is the midpoint.
        // Alpha stays 0 until mode 1000 or 1001 sets it to 1.
        val loc = sceneModel.pointAt(20).toVector2()
        val target = loc.lerp(sceneModel.pointAt(26).toVector2(), randomizer.nextFloat())
        spine.state.clearTracks()
        spine.skeleton.setSkin("")
        spine.skeleton.setToSetupPose()
        spine.alpha = 0f
        sprite.worldX = target.x + originOffset.x
        sprite.worldZ = target.y + originOffset.y
        setSpeed(walkSpeed)
        facing = if (randomizer.nextBoolean()) 1 else 2
        commandQueue.clear()
        commandQueue.add(Pair(4, startDelay))
        super.onInit()
        applyDirection()
        val stage = landscapeView.requireStage()
        // doFinish removes the same listener that is added here.
        stage.onMotion.addListener(::onStageMotion)
    }

    /**
     *
     * @param dt Delta time
     */
    override fun onUpdate(dt: Long) {
        if (delayTimer > 0) {
            delayTimer -= dt.toInt()
            // The random peck fires once, on the frame that takes the countdown to zero or below.
            if (delayTimer <= 0) {
                pickRandomDirection()
            }
        }
        if (mode < 1000) {
            super.onUpdate(dt)
            return
        }
        val dts = dt * 0.001f
        when (mode) {
            1000 -> {
                moveWithPhysics(Vector3(0f), getTurnRate(), dts)
                // At most 50 ms counts per frame, so a 200 ms frame shortens the peck by only 50
                // ms.
                timer -= min(50L, dt)
                if (timer <= 0L) {
                    setState(3)
                }
            }
            1001 -> {
                // Running lasts one update, then control returns to state 3.
                setState(3)
            }
        }
    }

    override fun onCommandEnd(cmd: Int) {
        // Each finished command restores walking at walk speed, undoing the run speed set by 1001.
        setMoveMode("walk")
        setSpeed(walkSpeed)
    }

    /**
     * Schedule a random peck after the delay unless one is already pending
     *
     * @param delay Delay time
     */
    fun setDelay(delay: Int) {
        // Ignored while a countdown is pending, e.g. setDelay(500) during a 2000 ms wait keeps
        // that wait.
        if (delayTimer <= 0) {
            delayTimer = delay
        }
    }

    fun peck() {
        queueAnimation(20)
    }

    override fun fillCommandQueue() {
        var skipPeck = false
        if ((landscapeView.landscape.context.weather.isWeatherEnabled)) {
            skipPeck = true
        }

        if (skipPeck) {
            val delay = Random.nextInt(3000, 6000)
            commandQueue.add(Pair(2, delay))
        } else {
            val index = sceneModel.findIndex(relativePos)
            // On a peck point the bird may peck 1000 to 2999 ms. It then does one or two
            // idle-then-peck pairs, with pecks of 5000 to 8999 ms.
            if (peckPointIds.contains(index)) {
                if (randomizer.nextBoolean()) {
                    var delay = Random.nextInt(1000, 3000)
                    commandQueue.add(Pair(1000, delay))
                }

                var peckRepeatCount = randomizer.nextInt(1, 3)
                for (i in 0 until peckRepeatCount) {
                    // Idle time between pecking commands
                    var delay = Random.nextInt(3000, 6000)
                    commandQueue.add(Pair(2, delay))

                    // Pecking
                    delay = Random.nextInt(5000, 9000)
                    commandQueue.add(Pair(1000, delay))
                }
            }
            // Int.MAX_VALUE adds no move. Otherwise, after command 8 the bird moves on: from 20 to
            // 25 or 26, from 25 to 20 or 26, and from 26 or any other index to 20 or 25.
            if (index != Int.MAX_VALUE) {
                commandQueue.add(Pair(8, 0))
                when (index) {
                    20 -> commandQueue.add(
                        Pair(
                            10,
                            listOf(
                                25,
                                26
                            ).random(Random)
                        )
                    )
                    25 -> {
                        commandQueue.add(
                            Pair(
                                10,
                                listOf(20, 26).random(Random)
                            )
                        )
                    }
                    else -> {
                        commandQueue.add(
                            Pair(
                                10,
                                listOf(20, 25).random(Random)
                            )
                        )
                    }
                }
            }
        }
    }

    companion object
}
