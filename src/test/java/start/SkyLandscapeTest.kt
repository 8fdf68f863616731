/*
 * Builds the "sky" landscape from the landscapes registry and checks how its SkyPart scales the
 * dome view to the size and to the horizon. It also checks that run rejects an unknown id. build
 * adds the landscape's view to the stage's landscape layer, then calls init, then starts the load
 * task.
 */
package start

import landscape.sky.SkyPart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class SkyLandscapeTest {
    private fun build(): Pair<yo.lib.mp.gl.landscape.core.Landscape, WeatherStage> {
        val renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        val landscape = landscapes.getValue("sky")(LandscapeContext(renderer))
        stage.layers.landscape.addChild(landscape.view)
        landscape.init()
        landscape.createLoadTask().start()
        return landscape to stage
    }

    @Test
    fun skyPartScalesTheDomeToTheViewAndHorizon() {
        val (landscape, stage) = build()
        assertTrue(landscape.rootPart is SkyPart)
        val sphere = landscape.view.content.sphereView
        // Nothing is scaled while the size is unknown.
        assertEquals(1f, sphere.scaleX)
        landscape.setSize(800f, 600f)
        // At 800 x 600 the dome scales by 2 across and 1.5 down.
        assertEquals(2f, sphere.scaleX)
        assertEquals(1.5f, sphere.scaleY)
        landscape.info.manifest.horizonLevel = 200f
        // Changing horizonLevel on the manifest does nothing until applyInfo runs; after that the
        // vertical scale is 0.5, while the width keeps its scale.
        landscape.applyInfo(landscape.info)
        assertEquals(0.5f, sphere.scaleY)
        assertTrue(describe(landscape, stage).contains("SkyPart play=true"))
    }

    @Test
    fun unknownIdNamesTheKnownOnes() {
        val err = ByteArrayOutputStream()
        val old = System.err
        System.setErr(PrintStream(err))
        // run returns 2 for an unknown id and writes the known ids to System.err, which is
        // captured here and put back in finally.
        val code = try { run(listOf("nowhere")) } finally { System.setErr(old) }
        assertEquals(2, code)
        assertTrue(err.toString().contains("known ids: sky"))
    }
}
