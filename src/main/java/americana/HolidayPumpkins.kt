/*
 * Shows two pumpkins on the street only while the context calendar reports notable date 1. The
 * active flag records whether they are currently shown, and updateForDate adds or removes them
 * only when that flag would change, so repeated checks do not duplicate them. The check runs on
 * attach and on context changes that affect the day or everything, and detaching removes any
 * pumpkins shown.
 */
package americana

import halloween.PumpkinActor
import kotlin.math.PI
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import util.RandomUtils
import yo.lib.mp.gl.landscape.core.LandscapePart

class HolidayPumpkins : LandscapePart() {
    /**
     * True exactly while the pumpkins list holds the added pumpkins.
     */
    private var active = false
    private val pumpkins = ArrayList<PumpkinActor>()

    override fun doDetach() {
        if (active) {
            // The flag is reset along with the removal so a later attach can add the pumpkins
            // again.
            active = false
            removePumpkins()
        }
    }

    private fun addPumpkins() {
        val landscape = view.landscape as AmericanaLandscape
        // Heights come from the landscape's height map; checkNotNull throws if none is set.
        val ground = checkNotNull(landscape.getLandscapeView().getHeightMap())

        val pumpkin = createPumpkin()
        pumpkin.screenX = 441 * vectorScale
        // Random tilt of -10 to 10 degrees converted to radians, e.g. 10 degrees gives about
        // 0.1745.
        pumpkin.rotation = (RandomUtils.randomRange(-10f, 10f) * PI / 180).toFloat()
        pumpkin.worldZ = ground.heightAt(1132 * vectorScale)
        pumpkin.scale = 0.6f
        addPumpkin(pumpkin)

        val pumpkin2 = createPumpkin()
        pumpkin2.screenX = 856 * vectorScale
        pumpkin2.rotation = (RandomUtils.randomRange(-10f, 10f) * PI / 180).toFloat()
        pumpkin2.worldZ = ground.heightAt(1125 * vectorScale)
        pumpkin2.scale = 0.5f
        addPumpkin(pumpkin2)
    }

    private fun addPumpkin(pumpkin: PumpkinActor) {
        container.addChild(pumpkin)
        pumpkins.add(pumpkin)
    }

    private fun createPumpkin(): PumpkinActor {
        val actor = PumpkinActor(view)
        actor.zOrderUpdateEnabled = true
        return actor
    }

    private fun removePumpkins() {
        // Disposes every tracked pumpkin and empties the list so the next activation starts fresh.
        pumpkins.forEach { pumpkin -> pumpkin.dispose() }
        pumpkins.clear()
    }


    override fun doAttach() {
        updateForDate()
    }

    private fun updateForDate() {
        val isActive = landscape.context.calendar().isNotableDate(1)
        // No change means nothing to do.
        if (active == isActive) return
        active = isActive
        if (isActive) {
            addPumpkins()
        } else {
            removePumpkins()
        }
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // Context changes that touch neither the day nor everything are ignored.
        if (!delta.all && !delta.day) return
        updateForDate()
    }
}
