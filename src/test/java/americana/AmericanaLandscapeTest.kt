package americana

import halloween.PumpkinActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.Behavior
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import stage.WeatherStage
import start.describe
import start.landscapes
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart
import java.time.LocalDateTime
import java.time.ZoneOffset

class AmericanaLandscapeTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)

    private fun load(date: LocalDateTime) = landscapes.getValue("americana")(context).also {
        context.moment.setTimeMs(date.toInstant(ZoneOffset.UTC).toEpochMilli())
        context.apply(LandscapeContextDelta.everything())
        stage.layers.landscape.addChild(it.view)
        it.init()
        it.setSize(800f, 600f)
        val task = it.createLoadTask()
        task.start()
        while (task.isRunning) renderer.frame(40)
        assertTrue(task.isSuccess)
        repeat(10) { renderer.frame(40) }
    }

    private fun part(root: LandscapePart, name: String): LandscapePart {
        fun find(p: LandscapePart): LandscapePart? = if (p.name == name) p else p.children.firstNotNullOfOrNull { find(it) }
        return checkNotNull(find(root)) { "no part $name" }
    }

    private fun pumpkins(): List<PumpkinActor> {
        val found = ArrayList<PumpkinActor>()
        fun collect(d: DisplayObject) {
            if (d is PumpkinActor) found.add(d)
            if (d is DisplayObjectContainer) d.children.forEach { collect(it) }
        }
        collect(stage)
        return found
    }

    @Test
    fun buildsTheTownSceneWithTheNewYearTreeInWinter() {
        val landscape = load(LocalDateTime.of(2026, 12, 31, 12, 0))
        assertEquals(1.0666667f, landscape.view.vectorScale, 0f)
        assertTrue(landscape.view.heightMap is HeightAdjustedGround)
        for (name in listOf("mountains", "mountain1", "mountain2", "farHills", "bushes", "fence", "clouds", "balloons", "secondLine", "ground2", "ground1", "birds")) {
            assertTrue(name, part(landscape.rootPart, name).isAttached)
        }
        // The mountains are stretched to the view's width.
        assertEquals(800f, part(landscape.rootPart, "mountain1").container.width, 0.01f)
        assertTrue(part(landscape.rootPart, "newyearTree").container.isVisible)
        assertTrue(part(landscape.rootPart, "snowman").container.isVisible)
        assertTrue(describe(landscape, stage).contains("NewYearTreePart \"newyearTree\" play=true distance=244.0"))
        assertTrue(pumpkins().isEmpty())
    }

    @Test
    fun pumpkinsStandOnTheGroundOnHalloweenOnlyAndLightUpByTapAtNight() {
        load(LocalDateTime.of(2026, 10, 31, 22, 0))
        val standing = pumpkins()
        assertEquals(2, standing.size)
        val scale = 1.0666667f
        assertEquals(standing[0].landscapeView.heightMap.heightAt(1132 * scale), standing[0].worldZ, 0f)
        assertEquals(1132 * scale, standing[0].y, 0.01f)
        val night = standing[0].getContainer().getChildByName("night")
        assertTrue(night.isVisible)
        val at = standing[0].localToGlobal(PixiPoint(0f, 0f))
        stage.handleRsEvent(Behavior("touch").also { it.x = at.x; it.y = at.y }, 0)
        assertFalse(night.isVisible)

        context.moment.setTimeMs(LocalDateTime.of(2026, 11, 1, 22, 0).toInstant(ZoneOffset.UTC).toEpochMilli())
        context.apply(LandscapeContextDelta().also { it.moment = true })
        assertTrue(pumpkins().isEmpty())
    }

    @Test
    fun groundBelowTheStreetFollowsTheParallaxOfItsDepth() {
        val view = load(LocalDateTime.of(2026, 6, 21, 12, 0)).view
        val ground = view.heightMap
        val scale = view.vectorScale
        var changes = 0
        ground.onChange.add { changes++ }
        view.setParallaxShift(0f, 0f)
        assertEquals(1, changes)
        // With no shift the ground runs straight between its control points (1051, 1097) and (1200, 775).
        assertEquals(1097 * scale, ground.heightAt(1051 * scale), 0.01f)
        assertEquals(775 * scale, ground.heightAt(1200 * scale), 0.01f)
        assertEquals(936 * scale, ground.heightAt(1125.5f * scale), 0.01f)
        val far = ground.heightAt(900f)
        val near = ground.heightAt(1090f)
        view.setParallaxShift(0f, 60f)
        assertEquals(2, changes)
        // Above 975 the ground keeps its place; below it, it moves by the parallax between distance 220 and its own.
        assertEquals(far, ground.heightAt(900f), 0f)
        assertNotEquals(near, ground.heightAt(1090f), 0.01f)
    }
}
