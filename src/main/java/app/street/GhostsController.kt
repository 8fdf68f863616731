/*
 * Places ghost actors on the landscape's vector points and shows a death figure while the calendar
 * reports notable date 1. Each actor reserves one point in pointsTaken, a slot array sized to
 * vectorPoints in onPrepare, so vectorPoints must be assigned first. At most four ghosts are
 * spawned at a time. The finish listeners dispose ghosts, free their points and decrement the
 * count. syncDeath keeps the death figure's presence matched to the date, and it is re-run on day
 * or full context changes. On a notable date the scheduler timer is 1 s; otherwise it is 60–240 s.
 */
package app.street

import util.RandomUtils as RandomUtil
import random.Random
import halloween.GhostActor as Ghost
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent as Actor2dEvent
import core.Logger
import util.RandomTimer
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.core.LandscapeVectorPoint

/**
 * Spawns ghosts at the landscape's vector points and shows death on notable dates.
 *
 * @param welriVex
 */
class GhostsController(welriVex: WelriVex) : SpawnScheduler(welriVex) {
    lateinit var vectorPoints: Array<LandscapeVectorPoint>
    private var ghostCount = 0
    private var death: Ghost? = null
    private lateinit var pointsTaken: Array<Ghost?>
    private fun spawnDeath() {
        // Only one death figure may exist; callers go through syncDeath, which checks this first.
        check(death == null) { "death is not null" }
        val spriteTree = welriVex.actorsSpriteTree
        val model = spriteTree.buildSymbol("DeathSymbol")
        val death = Ghost(welriVex.getView(), model, "death")
        death.setZOrderUpdateEnabled(true)
        death.baseY = 805 * welriVex.getVectorScale()
        welriVex.getContainer().addChild(death)
        death.onFinished.add(deathListener)
        val projector = welriVex.getView().getProjector()
        val vectorScale = welriVex.getVectorScale()
        // Throws when every point is reserved.
        val point = takePoint(death) ?: error("Required value was null.")
        death.setWorldX(point.x * vectorScale)
        // A point without a y value places the actor at height 0.
        death.setWorldY(if (point.y.isNaN()) 0f else point.y * vectorScale)
        death.setWorldZ(projector.project(point.z * vectorScale))
        // Its laugh is full at the depth of its point.
        death.identityVolumeZ = death.worldZ
        death.setDirection(if (Random.nextDouble() < 0.5) 1 else 2)
        // Lifetime is 10–25 s; a draw of 0.4 gives (10 + 6) * 1000 = 16000 ms.
        death.lifetime = ((10 + 15 * Random.nextDouble()) * 1000).toFloat()
        // The figure is drawn at double size at night.
        death.setScale(if (welriVex.getContext().timeOfDay.isNight()) 2F else 1F)
        death.start()
        this.death = death
    }

    private fun spawnGhost() {
        Logger.debug("spawnGhost()")
        // The count goes up before a point is taken, so a throw in takePoint leaves it one too
        // high.
        ghostCount++
        val view = welriVex.getView()
        val vectorScale = welriVex.getVectorScale()
        val textureId = if (Random.nextDouble() < 0.5) "Ghost2Symbol" else "Ghost1Symbol"
        val texture = welriVex.actorsSpriteTree.buildSymbol(textureId)
        val ghost = Ghost(view, texture, "ghost")
        ghost.autodispose = true
        // Ghosts start faint at alpha 0.1 and are disposed automatically, with a fixed 15 s
        // lifetime.
        ghost.setStartAlpha(0.1f)
        ghost.isStatic = false
        ghost.isFading = false
        ghost.setZOrderUpdateEnabled(true)
        ghost.baseY = 805 * welriVex.getVectorScale()
        ghost.lifetime = 15000F
        val point = takePoint(ghost) ?: error("Required value was null.")
        ghost.setWorldX(point.x * vectorScale)
        ghost.setWorldY(if (point.y.isNaN()) 0f else point.y * vectorScale)
        ghost.setWorldZ((ghost.projector ?: error("Required value was null.")).project(point.z * vectorScale))
        ghost.identityVolumeZ = ghost.worldZ
        welriVex.getContainer().addChild(ghost)
        ghost.onFinished.add(ghostListener)
        ghost.start()
    }

    private fun takePoint(ghost: Ghost): LandscapeVectorPoint? {
        val index = findFreePoint()
        if (index == -1) return null
        val result = vectorPoints[index]
        reservePoint(index, ghost)
        return result
    }

    /**
     * An already-taken slot is only logged; the new actor still overwrites it.
     */
    private fun reservePoint(index: Int, ghost: Ghost?) {
        if (pointsTaken[index] != null) {
            Logger.warning("GhostsController.takePoint(), point already taken, index=$index, ghost=$ghost")
        }
        pointsTaken[index] = ghost
    }

    private fun syncDeath() {
        val notableDate: Boolean = welriVex.getContext().getCalendar().isNotableDate(1)
        // Nothing to do when the state already matches: a notable date with a death present, or
        // neither.
        if (notableDate == (death != null)) return
        if (notableDate) {
            spawnDeath()
        } else {
            removeDeath()
        }
    }

    private fun updateInterval() {
        interval = if (welriVex.getContext().getCalendar().isNotableDate(1)) notableInterval else normalInterval
    }

    private fun removeDeath() {
        val death = this.death ?: return
        releasePoint(death)
        // The figure is detached only if it still has a parent. The listener is removed before
        // disposal.
        if (death.parent != null) {
            welriVex.getContainer().removeChild(death)
        }
        death.onFinished.remove(deathListener)
        death.dispose()
        this.death = null
    }

    private fun findFreePoint(): Int {
        // The scan starts at a random index and wraps around once. With 5 points starting at 3, it
        // checks 3, 4, 0, 1, 2. After the loop i is back at the start index, which is known taken,
        // so the result is -1.
        val index = RandomUtil.randomIndex(vectorPoints)
        val max = vectorPoints.size
        var i = index
        for (j in 0 until max) {
            if (pointsTaken[i] == null) {
                return i
            }
            i++
            if (i == max) {
                i = 0
            }
        }
        return if (pointsTaken[i] != null) {
            -1
        } else i
    }

    private fun releasePoint(ghost: Ghost?) {
        // Frees the first slot holding this actor. A null argument only matches a free slot, so it
        // changes nothing.
        for (i in pointsTaken.indices) {
            if (ghost == pointsTaken[i]) {
                pointsTaken[i] = null
                return
            }
        }
    }

    override fun onStop() {
        if (death != null) removeDeath()
    }

    override fun onPrepare() {
        pointsTaken = arrayOfNulls(vectorPoints.size)
        updateInterval()
        syncDeath()
    }

    override fun onContextDelta(contextDelta: ContextDelta) {
        if (contextDelta.all || contextDelta.day) {
            updateInterval()
            syncDeath()
        }
    }

    override fun spawn(fromEdge: Boolean) {
        // Once four ghosts are alive, further spawns are skipped until a ghost finishes.
        if (ghostCount < 4) spawnGhost()
    }

    override fun shouldSpawn(): Boolean {
        welriVex.getContext()
        return false
    }

    override fun getSpawnCount(): Int {
        return 1
    }

    /**
     * Disposes a finished ghost and frees its point.
     */
    private val ghostListener: EventListener<Actor2dEvent> = object : EventListener<Actor2dEvent> {
        override fun onEvent(event: Actor2dEvent?) {
            // The listener detaches itself before disposal, and the lower count lets spawn create
            // a ghost again.
            val ghost = (event as Actor2dEvent).actor as Ghost
            ghost.onFinished.remove(this)
            ghost.dispose()
            this@GhostsController.releasePoint(ghost)
            ghostCount--
        }
    }

    /**
     * Removes the finished death and shows it again while the date is still notable.
     */
    private val deathListener: EventListener<Actor2dEvent> = object : EventListener<Actor2dEvent> {
        override fun onEvent(event: Actor2dEvent?) {
            releasePoint(death)
            removeDeath()
            syncDeath()
        }
    }

    companion object {
        private val notableInterval: RandomTimer = RandomTimer(1000f, 1000f)
        private val normalInterval: RandomTimer = RandomTimer(60000f, 240000f)
    }
}
