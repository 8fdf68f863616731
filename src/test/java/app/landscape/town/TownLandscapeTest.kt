package app.landscape.town

import app.lighting.LightPart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import start.Options
import start.landscapes
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart

/** The town landscape built through the start (id town), loaded and ticked at the given date and time. */
class TownLandscapeTest {
    private val renderer = MpPixiRenderer()
    private lateinit var context: LandscapeContext
    private lateinit var landscape: Landscape

    private fun build(date: String, time: String) {
        val stage = WeatherStage(renderer)
        context = LandscapeContext(renderer)
        Options(listOf("town", "--date", date, "--time", time)).applyTo(context)
        landscape = landscapes.getValue("town")(context)
        stage.layers.landscape.addChild(landscape.view)
        landscape.init()
        landscape.setSize(800f, 600f)
        val task = landscape.createLoadTask()
        task.start()
        while (task.isRunning) renderer.frame(40)
        assertTrue(task.isSuccess)
    }

    private fun part(name: String): LandscapePart {
        fun find(p: LandscapePart): LandscapePart? = if (p.name == name) p else p.children.firstNotNullOfOrNull { find(it) }
        return checkNotNull(find(landscape.rootPart)) { "no part $name" }
    }

    private fun child(part: String, name: String): DisplayObject = part(part).container.getChildByName(name)

    private fun bulbs(name: String) = part(name).container.children.map { (it as DisplayObjectContainer) }

    @Test
    fun decorationsFollowSeasonNotableDatesAndLight() {
        build("2026-02-14", "12:00")
        // Valentine's day: the angel stands in the sweeper's place; no season lights in February.
        assertTrue(child("sweeperPlace", "angel").isVisible)
        assertFalse(child("sweeperPlace", "sweeper").isVisible)
        assertFalse(child("streetLights", "lights").isVisible)
        // A poster of the art replaced the stub, clipped to it.
        val poster = child("poster", "container") as DisplayObjectContainer
        assertTrue(poster.children.single().name!!.startsWith("Poster"))
        assertEquals(100f, poster.clipRect!!.width)

        build("2026-12-20", "12:00")
        assertNull(part("sweeperPlace").container.getChildByNameOrNull("angel"))
        assertTrue(child("sweeperPlace", "sweeper").isVisible)
        assertTrue(child("streetLights", "lights").isVisible)
        assertTrue(child("tree1", "snow").isVisible)
        val dayBody = child("tree1", "body").colorTransform!![0]

        Options(listOf("town", "--date", "2026-12-20", "--time", "21:00")).applyTo(context)
        assertFalse(part("sweeperPlace").container.isVisible)
        assertTrue(child("tree1", "body").colorTransform!![0] < dayBody)
    }

    @Test
    fun garlandBulbsShowAtNightWithTheLightsOnAndPulseByStyle() {
        build("2026-12-20", "21:00")
        assertTrue(part("GarlandLamps").container.isVisible)
        val pulsing = bulbs("GarlandLamps").map { it.colorTransform!!.copyOf() }
        val steady = bulbs("GarlandTree4").map { it.colorTransform!!.copyOf() }
        repeat(12) { renderer.frame(40) }
        // Style 1 bulbs pulse, each with its own phase; style 2 bulbs stay fully lit.
        assertNotEquals(pulsing.map { it.toList() }, bulbs("GarlandLamps").map { it.colorTransform!!.toList() })
        assertEquals(steady.map { it.toList() }, bulbs("GarlandTree4").map { it.colorTransform!!.toList() })
        assertTrue(steady.all { it[0] == 1f && it[1] == 1f && it[2] == 1f })

        context.lights.setOn(false)
        assertFalse(part("GarlandLamps").container.isVisible)
        context.lights.setOn(true)
        Options(listOf("town", "--date", "2026-12-21", "--time", "12:00")).applyTo(context)
        assertFalse((part("GarlandTree4") as LightPart).container.isVisible)
    }
}
