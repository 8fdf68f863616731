/*
 * Loads the telvovo and downtown landscapes through loadThroughStart and checks their
 * TwilightWindowLight window lights and the click on the downtown neon sign. Each call to build
 * makes a new renderer and stage and stores them in the lateinit fields, which later frames and
 * clicks use. It sets the context mode before the options are applied. building finds a named
 * Container among the children of the root part.
 */
package telvovo

import app.lights.LightsAttachment
import core.UrlOpener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import sky.windows.TwilightWindowLight
import stage.WeatherStage
import start.Options
import start.describe
import start.loadThroughStart
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape

class SkylineLandscapesTest {
    private lateinit var renderer: MpPixiRenderer
    private lateinit var stage: WeatherStage

    /**
     * mode is 0 by default; the neon test passes 4 to check that a click then opens nothing.
     */
    private fun build(id: String, vararg options: String, mode: Int = 0): Landscape {
        renderer = MpPixiRenderer()
        stage = WeatherStage(renderer)
        val context = LandscapeContext(renderer)
        context.mode = mode
        Options(listOf(id, *options)).applyTo(context)
        return loadThroughStart(id, context, stage, renderer)
    }

    private fun building(landscape: Landscape, name: String) = landscape.rootPart!!.container.getChildByName(name) as Container

    @Test
    fun telvovoWindowsLightInTheEveningAndRotate() {
        val landscape = build("telvovo", "--time", "21:00")
        // single() fails if the root part holds no window light or more than one.
        val lights = landscape.rootPart!!.container.children.filterIsInstance<TwilightWindowLight>().single()
        assertTrue(lights.sheet.litRoomCount > 0)
        // The description reports how many rooms are lit out of 1109.
        assertTrue(describe(landscape, stage).contains("lit ${lights.sheet.litRoomCount} of 1109 rooms"))
        // 750 frames of 40 ms make 30 seconds, after which the sheet's room index offset has moved
        // above 0.
        repeat(30 * 25) { renderer.frame(40) }
        assertTrue(lights.sheet.roomIndexOffset > 0)
    }

    @Test
    fun downtownPutsLightsJustAboveEachBuildingAndDetachRemovesThem() {
        val landscape = build("downtown", "--time", "22:00")
        for (name in listOf("b4_mc", "b5_mc", "b6_mc", "b7_mc")) {
            val building = building(landscape, name)
            // The lights must be the child that comes right after body_mc and must be named after
            // it with the lights_ prefix.
            val lights = building.getChildAt(building.getChildIndex(building.getChildByName("body_mc")) + 1)
            assertTrue(lights is TwilightWindowLight && lights.name == "lights_body_mc")
        }
        landscape.dispose()

        val parent = Container()
        val body = Sprite().also { it.name = "body_mc" }
        val snow = Sprite()
        parent.addChild(body)
        parent.addChild(snow)
        // Making the attachment puts the lights straight after body, at index 1, which moves snow
        // to index 2.
        val attachment = LightsAttachment(body, TwilightWindowLight(4))
        assertSame(attachment.lights, parent.getChildAt(1))
        // detach takes the lights out, leaving body and snow in their first order, and disposes
        // the lights.
        attachment.detach()
        assertEquals(listOf(body, snow), parent.children)
        assertTrue(attachment.lights.isDisposed)
    }

    private fun clickNeon(landscape: Landscape) {
        val neon = building(landscape, "b4_mc").getChildByName("neon_mc")
        // The point (5, 5) inside the sign is turned into stage coordinates so the press and
        // release land on the sign.
        val at = neon.localToGlobal(PixiPoint(5f, 5f))
        // A press and release on the sign: the stage makes them a click.
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_DOWN, at.x, at.y, true), 0L)
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_UP, at.x, at.y, true), 0L)
    }

    @Test
    fun neonClickOpensItsAddressUnlessTheModeForbidsIt() {
        // UrlOpener.opened is shared, so it is cleared before each build and only that click's
        // addresses are compared.
        UrlOpener.opened.clear()
        clickNeon(build("downtown"))
        assertEquals(listOf("http://weather.example?ref=airport_neon"), UrlOpener.opened)
        UrlOpener.opened.clear()
        clickNeon(build("downtown", mode = 4))
        assertEquals(emptyList<String>(), UrlOpener.opened)
    }
}
