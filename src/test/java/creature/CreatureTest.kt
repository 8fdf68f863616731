/*
 * Checks that a creature with a dog body, driven by a walk behaviour toward x 1000, plays the
 * Profile armature's walk clip and stops at its target. The skeleton and the actors' sprite atlas
 * are loaded by calling start on their tasks. The atlas tree is then handed to the armature
 * factory, and the factory and the sky landscape's view are set on a CreatureContext before the
 * creature is built. Each step runs a renderer frame and then advances the body by the same time,
 * because the body advances only when its owner ticks it.
 */
package creature

import app.armature.ArmatureFactoryLoadTask
import landscape.sky.SkyLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.SpriteTreeLoadTask
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContext

class CreatureTest {
    @Test
    fun walkBehaviorPlaysTheProfileWalkAndStopsAtItsTarget() {
        val renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        val landscape = SkyLandscape()
        landscape.setupLandscape(LandscapeContext(renderer))
        val load = ArmatureFactoryLoadTask("landscape/share/town/animals")
        load.addSkeletons(arrayOf("dog"), 0.5f)
        load.start()
        val atlas = SpriteTreeLoadTask(renderer, "landscape/share/town/actors")
        atlas.start()
        // The sprite tree must be set on the factory before getBuilder builds the dog's body from
        // it.
        load.result.setSpriteTree(atlas.spriteTree)
        val context = CreatureContext()
        context.setView(landscape.view)
        context.armatureFactory = load.result

        val creature = Creature(context)
        creature.attachBody(CreatureBody(creature, context.armatureFactory.getBuilder("dog")))
        // Base scale 1: 1 unit a millisecond, the walk clip at its own speed.
        creature.setBaseScale(1f)
        stage.addChild(creature)
        val walk = WalkBehavior(creature)
        walk.setTargetX(1000f)
        creature.runScript(walk)

        val armature = creature.body.armature!!
        assertEquals("Profile", armature.armatureName)
        assertSame(creature.container, armature.display.parent)
        assertEquals("walk", armature.animation.currentState!!.name)
        assertTrue(armature.animation.isPlaying())
        val leg = armature.requireBone("L11").display as rs.lib.mp.pixi.DisplayObject
        val pose = leg.rotation
        // Advancing the body alone, without a renderer frame, must still move the leg's bone,
        // which shows the walk clip is playing.
        creature.body.advance(150)
        assertTrue(leg.rotation != pose)

        // The walk is checked against its target at the loops of the clip (600 ms; the first
        // wrap only starts the loop): the body advances as its owner ticks it.
        repeat(5) {
            renderer.frame(100)
            creature.body.advance(100)
        }
        // Five 100 ms steps at 1 unit per millisecond give x = 500, and the walk is still running.
        assertEquals(500f, creature.worldX, 1f)
        assertTrue(walk.isRunning)
        repeat(8) {
            renderer.frame(100)
            creature.body.advance(100)
        }
        // Eight more steps would reach 1300 ms, but the walk ends at its 1000 target within half a
        // unit.
        assertEquals(1000f, creature.worldX, 0.5f)
        assertFalse(walk.isRunning)
    }
}
