/*
 * Keeps a StickEntranceController running on the creature. One is started in onInit, and
 * spawnListener starts a fresh one each time the last one finishes.
 */
package app.creature

import core.Platform
import rs.lib.mp.gl.actor.ActorScript
import script.ScriptBase
import yo.lib.mp.gl.skeleton.SkeletonCreature
import kotlin.random.Random

class DogSpawner(skelCreature: SkeletonCreature) : ActorScript(skelCreature) {
    private val creature = skelCreature

    private val spawnListener = object : ScriptBase.Listener {
        override fun onFinish(s: ScriptBase) {
            spawnChild()
        }
    }
    override fun onInit() {
        spawnChild()
        super.onInit()
    }

    fun spawnChild() {
        val r = Random(Platform.currentTimeMillis())
        val variant = r.nextInt(5)
        val spawnedScript = StickEntranceController(creature, variant)
        // Variant is 0 to 4 and the state is 25000 to 34999. Both come from a generator seeded
        // with the current time.
        spawnedScript.currentState = r.nextInt(25000, 35000)
        attachScript(spawnedScript, spawnListener)
    }

    fun getSpawnedScript(): ScriptBase? {
        return childScript
    }
}
