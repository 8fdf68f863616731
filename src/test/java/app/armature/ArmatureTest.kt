/*
 * Tests the armature factory, builder, animation state and switcher against skeletons from the
 * town assets. `load` queues the given skeletons at scale 0.5 on a factory task rooted at the man
 * folder. `factory` also attaches the actors sprite tree, so bones get sprites. Both tasks'
 * results are read right after `start`, so loading finishes inside `start`. Tests create armatures
 * by name, drive them with `advanceTime` in milliseconds and read bone displays through `dob`. The
 * switcher tests use `Body`, which creates every armature from one builder.
 */
package app.armature

import animation.AnimationData
import animation.Timeline
import events.AnimationEventInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.dragonBones.objects.Transform
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.SpriteTreeLoadTask

class ArmatureTest {
    private fun load(vararg paths: String): ArmatureFactoryLoadTask {
        val task = ArmatureFactoryLoadTask("landscape/share/town/man")
        task.addSkeletons(arrayOf(*paths), 0.5f)
        task.start()
        return task
    }

    private fun factory(): ArmatureFactory {
        // The dog skeleton is loaded from a longer path, yet its builder is looked up as "dog",
        // its last path segment.
        val factory = load("gentleman", "landscape/share/town/animals/dog").result
        val atlas = SpriteTreeLoadTask(MpPixiRenderer(), "landscape/share/town/actors")
        atlas.start()
        factory.setSpriteTree(atlas.spriteTree)
        return factory
    }

    /**
     * Casts the bone's display to DisplayObject, so a bone without a display object makes the cast
     * throw.
     */
    private fun dob(armature: Armature, bone: String) = armature.requireBone(bone).display as DisplayObject

    @Test
    fun loadsEachSkeletonUnderItsLastPathSegment() {
        val factory = factory()
        assertEquals("Profile", factory.getBuilder("dog").createArmature("Profile").armatureName)
        assertEquals("Sit", factory.getBuilder("gentleman").createArmature("Sit").armatureName)
        // A skeleton path with no data leaves the task unsuccessful rather than throwing out of
        // `start`.
        assertFalse(load("nobody").isSuccess)
    }

    @Test
    fun buildsBonesAndSlotsWithTheirSpritesInTheArmatureContainer() {
        val armature = factory().getBuilder("dog").createArmature("Profile")
        val leg = dob(armature, "L11") as Sprite
        // Slot sprites sit directly in the armature's display container, not under a per-bone
        // container.
        assertSame(armature.display, leg.parent)
        assertEquals("leg1", leg.name)
        // Bone at x 28, skeleton scale 0.5.
        assertEquals(14f, leg.x, 0.001f)
        assertEquals(0.5f, leg.scaleX, 0.001f)
        // The dog's Profile armature puts 15 display objects into its container.
        assertEquals(15, armature.display.numChildren)
    }

    @Test
    fun animationMovesBonesAlongTimelinesLoopsAndCompletes() {
        val factory = factory()
        val dog = factory.getBuilder("dog").createArmature("Profile")
        dog.animation.play("walk")
        // Frames 0.35 -> -0.35 rad over 300 ms, then back.
        assertEquals(0.35f, dob(dog, "L11").rotation, 0.001f)
        // 150 ms is halfway through the 300 ms leg: 0.35 + (−0.35 − 0.35) × 0.5 = 0.
        dog.advanceTime(150)
        assertEquals(0f, dob(dog, "L11").rotation, 0.001f)
        // 450 ms in total is 150 ms into the way back, so the leg is again at 0.
        dog.advanceTime(300)
        assertEquals(0f, dob(dog, "L11").rotation, 0.001f)
        dog.advanceTime(250)
        // Looped: 700 ms is 100 ms into the clip again.
        assertEquals(0.35f - 0.7f / 3, dob(dog, "L11").rotation, 0.001f)
        // `play` with no count keeps looping, so the state is still playing after one full cycle.
        assertTrue(dog.animation.isPlaying())

        val man = factory.getBuilder("gentleman").createArmature("Sit")
        val completed = ArrayList<String?>()
        man.addEventListener("complete", EventListener<AnimationEventInfo> { completed.add(it.animationState.name) })
        // A count of 1 plays drinkUp once; by these asserts it ends after 500 ms but by 700 ms,
        // raising one "complete" event.
        man.animation.play("drinkUp", 1)
        man.advanceTime(500)
        assertTrue(completed.isEmpty())
        man.advanceTime(200)
        assertEquals(listOf("drinkUp"), completed)
        assertFalse(man.animation.isPlaying())
        // Time advanced after completion raises no further "complete" event.
        man.advanceTime(700)
        assertEquals(1, completed.size)
    }

    @Test
    fun startingAStateAgainDropsTheTimelinesOfBonesTheArmatureLost() {
        val dog = factory().getBuilder("dog").createArmature("Profile")
        val walk = dog.animation.play("walk")!!
        dog.removeBone(dog.requireBone("Tail"))
        // Restarting the same state after Tail was removed must drop that bone's timeline; the leg
        // still reaches 0 at 150 ms as before.
        walk.start(dog, walk.clip, 1f)
        dog.advanceTime(150)
        assertEquals(0f, dob(dog, "L11").rotation, 0.001f)
    }

    @Test
    fun aClipOfNoLengthShowsItsPoseAndCompletesAtOnce() {
        val dog = factory().getBuilder("dog").createArmature("Profile")
        // The pose transform has c and d set to 0.2, and the assertion below expects them to
        // surface as a bone rotation of 0.2.
        val pose = Transform().apply { c = 0.2f; d = 0.2f }
        dog.armatureData!!.animationDataList.add(AnimationData().apply {
            name = "pose"
            // A single frame at time 0 gives the clip no length.
            addTimeline(Timeline("L11").apply { addFrame(pose, 0f) })
        })
        val completed = ArrayList<String?>()
        dog.addEventListener("complete", EventListener<AnimationEventInfo> { completed.add(it.animationState.name) })
        dog.animation.play("pose")
        dog.advanceTime(40)
        assertEquals(0.2f, dob(dog, "L11").rotation, 0.001f)
        // Played once, the zero-length clip completes on the very next advance and stops playing.
        dog.animation.play("pose", 1)
        dog.advanceTime(40)
        assertEquals(listOf("pose"), completed)
        assertFalse(dog.animation.isPlaying())
    }

    /**
     * Switcher subclass whose armatures all come from one builder, so names resolve against that
     * skeleton.
     */
    private class Body(display: Container, private val builder: ArmatureBuilder) : ArmatureSwitcher(display) {
        override fun createArmature(name: String) = builder.createArmature(name)
    }

    @Test
    fun switcherShowsThePlaysTheSelectedArmatureAndDropsItOnNone() {
        val body = Body(Container(), factory().getBuilder("gentleman"))
        val changes = ArrayList<Any?>()
        body.changeDispatcher.add { changes.add(it) }
        // The track name is set before any armature is selected; `play` after selection starts
        // that track on the chosen armature.
        body.setTrackName("walk")
        body.isEnabled = true
        val profile = body.selectArmature("Profile")!!
        body.play()
        // The selected armature's display becomes the switcher display's first child.
        assertSame(profile.display, body.display.getChildAt(0))
        val thigh = dob(profile, "ThighLeft").rotation
        body.advance(150)
        assertNotEquals(thigh, dob(profile, "ThighLeft").rotation)

        body.stop()
        val sit = body.selectArmature("Sit")!!
        // Selecting Sit replaces Profile's display, so only one armature is ever shown.
        assertEquals(listOf(sit.display), body.display.children)
        // The change dispatcher fired once per selection: Profile, then Sit.
        assertEquals(2, changes.size)
        // Selecting null empties the display and clears `armature`.
        body.selectArmature(null)
        assertEquals(0, body.display.numChildren)
        assertNull(body.armature)
    }

    @Test
    fun switcherPlayedAndStoppedBeforeAnyArmaturePlaysTheOneSelectedLater() {
        val body = Body(Container(), factory().getBuilder("gentleman"))
        body.setTrackName("walk")
        body.play()
        body.stop()
        // Play, stop, play before any armature exists: the last call wins, so the armature
        // selected afterwards starts playing.
        body.play()
        assertTrue(body.selectArmature("Profile")!!.animation.isPlaying())
    }
}
