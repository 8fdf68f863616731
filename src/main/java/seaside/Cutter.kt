/*
 * One boat crossing the sea lane chosen by index. On attach it builds a BoatPart from the Cutter
 * sprite inside that lane's sea container, creates a motor sound loop and listens to stage ticks.
 * startMoving gives the boat a random depth, direction and speed, then hands it to an
 * ActorMoveScript that each tick advances. When that script finishes without being cancelled, the
 * cutter asks its CuttersPart parent to dispose it. The parent must be a CuttersPart whose own
 * parent is a Sea.
 */
package seaside

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorMoveScript as ActorMover
import rs.lib.mp.pixi.Sprite
import script.ScriptBase
import sound.Sound as SoundLoop
import sound.SoundLoops
import sound.SoundManager
import util.RandomUtils
import yo.lib.mp.gl.landscape.core.Creature

class Cutter(private val index: Int) : Creature() {

    private lateinit var boat: BoatPart
    private var mover: ScriptBase? = null

    private lateinit var motorSoundLoop: SoundLoop

    private val stopListener = object : ScriptBase.ActorCallbackListener {
        override fun onFinish(s: ScriptBase) {
            // A cancelled mover, as in doDetach, must not remove the cutter; one that crosses does.
            val m = checkNotNull(this@Cutter.mover)
            if (m.isCancelled) return
            (this@Cutter.parent as CuttersPart).removeCutter(this@Cutter)
        }
    }

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            val t = context.stage.ticker.deltaMs
            // Fails if a tick arrives before startMoving has created the mover.
            checkNotNull(mover).tick(t)
        }
    }

    override fun doAttachDob() {
        motorSoundLoop = SoundLoops.create(this.soundManager, "yolib/cutter_loop_short_1.ogg")
        val sea = (this.parent as CuttersPart).getSea()
        val container = sea.containers[this.index]
        // Without the Cutter sprite this returns before dob is set, and the parent uses that empty
        // dob to discard the cutter.
        val dob = this.buildDobForKeyOrNull("Cutter") as Sprite? ?: return
        val actor = BoatPart(dob)
        actor.setScale(3.5f)
        actor.setProjector(sea.projector)
        container.addChild(actor)
        this@Cutter.boat = actor
        createdDob = actor
        this.dob = actor
        context.stage.ticker.onTick.addListener(tickListener)
    }

    override fun doDetach() {
        motorSoundLoop.dispose()
        context.stage.ticker.onTick.removeListener(tickListener)
        mover?.cancel()
        this.mover = null
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.light) {
            updateTransform()
        }
    }

    private fun updateTransform() {
        val dob = checkNotNull(this.dob)
        setDistanceColorTransform(dob, this.getBoat().worldZ, "snow")
    }

    fun startMoving(forward: Boolean = false) {
        val s = getVectorScale()
        val info = Sea.lanes[this.index]
        val z = RandomUtils.randomRange(info.minZ, info.maxZ)
        this.getBoat().setWorldZ(z)
        this.getBoat().reflectZ()
        // The heading is a random 5 to 10 times the vector scale with a random sign; with scale 1
        // and a value of 7, vx becomes 140 and the boat moves right.
        this.getBoat().setHeading(s * this.randomDirection())
        updateTransform()
        this.getBoat().setWorldY(Sea.boatY * s)
        val mover = ActorMover(this.getBoat())
        this.mover = mover
        val margin = 100f * s
        mover.setPlay(this.isPlay())
        val leftX = info.minX * s - margin
        mover.minX = leftX
        val rightX = info.maxX * s + margin
        mover.maxX = rightX
        val d = this.view.getScale()
        mover.viewScale = d
        mover.margin = margin
        val plane = Sea.lanes[0]
        val e = plane.minZ
        // Volume falls with the square of depth relative to lane 0's nearest depth: a boat twice
        // that deep plays at a quarter of 0.25 times the global volume.
        val volume = e * e / (z * z) * 0.25f * SoundManager.getGlobalVolume()
        mover.soundVolume = volume
        mover.soundLoop = motorSoundLoop
        // Forward places the boat anywhere in the lane at once; otherwise it enters at the edge
        // behind its motion, which is the left edge when it moves right.
        val startX = if (forward) RandomUtils.randomRange(mover.minX, mover.maxX) else {
            if (this.getBoat().vx > 0.0f) mover.minX else mover.maxX
        }
        this.getBoat().setScreenX(startX)
        mover.onFinishCallback = stopListener
        mover.start()
    }

    private fun randomDirection(): Float {
        val velocity = RandomUtils.randomRange(5.0f, 10.0f)
        return if (Math.random() < 0.5) -velocity else velocity
    }

    fun getBoat(): BoatPart = this.boat

    companion object {}
    override fun doPlay(value: Boolean) {
        // Passes pause and resume on to the mover, if there is one.
        mover?.setPlay(value)
    }
}
