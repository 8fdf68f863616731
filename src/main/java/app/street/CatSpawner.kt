/*
 * Spawns cat actors on randomly chosen man streets; the base scheduler's timer is set to the 5–240
 * s timer. getSpawnCount decides how many cats each tick brings, and spawn builds one cat. Each
 * cat is scaled from the world vector scale and given a CatScript bounded by the street. The
 * script's finish callback removes and disposes the cat.
 */
package app.street

import script.ScriptBase
import cat.Cat
import cat.CatScript
import random.Random
import welrivex.man.ActorFactory
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.PixiUtil
import math.MathUtils
import util.RandomTimer

class CatSpawner(welriVex: WelriVex) : SpawnScheduler(welriVex) {
    private val size = PixiPoint()

    init {
        interval = largeSize
    }

    override fun getSpawnCount(): Int {
        var count = 0
        // One draw sets a cumulative count: below 0.3 gives 1, below 0.05 gives 2, below 0.0001
        // gives 3. For example, t = 0.02 passes the first two tests and yields 2.
        val t = Random.nextDouble()
        if (t < 0.3) count++
        if (t < 0.05) count++
        if (t < 0.0001) count++

        // Both intervals are separate constants, so the first branch is never taken
        return when {
            largeSize === smallSize -> 6
            else -> count
        }
    }

    override fun spawn(fromEdge: Boolean) {
        val welriVex = welriVex
        val actor = ActorFactory.find(welriVex.creatureContext, "cat") as Cat
        var scale = welriVex.getVectorScale()
        // Cats use half the world vector scale, so scale 2 gives vectorScale 1, animationScale 20
        // and speed 0.04; the speed values and the acceleration all grow with vectorScale.
        actor.vectorScale = scale * 0.5f
        actor.animationScale = 20f / actor.vectorScale
        actor.setBaseSpeed(0.04f * actor.vectorScale)
        actor.setSpeed(0.04f * actor.vectorScale)
        actor.acceleration = actor.vectorScale * 0.00020000001f
        actor.setup()
        val streetIndices = welriVex.manStreetIndices
        // The street is picked uniformly from the man-street indices, so an empty index list would
        // fail here.
        val index = streetIndices[(Random.nextDouble() * welriVex.manStreetIndices.size).toInt()]
        var targetStreet = welriVex.streets[index]

        actor.setDirection(2)
        val skeleton = actor.getSkeleton()
        skeleton.selectArmature("Profile")
        actor.setWorldZ(targetStreet.z1 + (targetStreet.z2 - targetStreet.z1) * Random.nextDouble().toFloat())
        // Size is measured after the Profile armature is selected, so width and height match the
        // profile pose.
        PixiUtil.measureSize(skeleton.display, size)
        actor.setWidth(size.x * actor.getScale())
        actor.setHeight(size.y * actor.getScale())
        val script = CatScript(actor)
        // The bounds extend one cat width past each street end.
        script.leftX = targetStreet.x1 - actor.getWidth()
        script.rightX = targetStreet.x2 + actor.getWidth()
        // From an edge the cat enters at one of the bounds; otherwise it appears somewhere
        // along the street.
        if (fromEdge) {
            actor.setWorldX(script.leftX)
            if (Random.nextDouble() < 0.5) {
                actor.setWorldX(script.rightX)
                actor.setDirection(MathUtils.flipDirection(actor.getDirection()))
            }
        } else {
            actor.setWorldX(targetStreet.x1 + (targetStreet.x2 - targetStreet.x1) * Random.nextDouble().toFloat())
            if (Random.nextDouble() < 0.5) {
                actor.setDirection(1)
            }
        }
        script.onFinishCallback = object : ScriptBase.FinishCallback {
            override fun onFinish(t: ScriptBase) {
                // A cancelled script leaves the actor untouched; otherwise it is detached, if
                // still attached, and always disposed.
                if (t.isCancelled) return
                if (welriVex.isActorAttached(actor)) {
                    this@CatSpawner.welriVex.removeActor(actor)
                }
                actor.dispose()
            }
        }
        // The actor is added before its script runs.
        welriVex.addActor(actor)
        actor.runScript(script)
    }

    companion object {
        private val smallSize = RandomTimer(5000f, 5000f)
        private val largeSize = RandomTimer(5000f, 240000f)
    }
}
