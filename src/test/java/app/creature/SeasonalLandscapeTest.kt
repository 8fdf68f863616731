package app.creature

import org.junit.Assert.assertEquals
import start.loadThroughStart
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.spine.SpineObject
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.skeleton.SkeletonCreature

class SeasonalLandscapeTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)
    private val landscape by lazy {
        // The birds' random source is seeded by the clock: a fixed clock keeps their runs the same
        // whatever ran before.
        core.Platform.setTimeMs(1_750_000_000_000L)
        loadThroughStart("village", context, stage, renderer) as SeasonalLandscape
    }

    private fun actor(name: String) = landscape.lifeLayer.container.getChildByName(name) as SkeletonCreature

    private fun run(seconds: Int) = repeat(seconds * 25) { renderer.frame(40) }

    @Test
    fun buildsItsPartsAndTheGraphOfPoints() {
        assertTrue(landscape.lifeLayer.isAttached)
        assertEquals(listOf(2, 3, 1), landscape.pathGraph!!.findPath(2, 1))
        assertEquals(listOf(2, 3, 20), landscape.pathGraph!!.findPath(2, 20))
        assertEquals(25, landscape.pathGraph!!.findIndex(geom.Vector2(220f, 530f)))
        for (name in listOf("villager", "dog", "door", "stick", "chicken", "pony")) assertTrue(name, actor(name).isOnStage)
    }

    @Test
    fun theVillagersDayRunsItsScenesOneAfterAnother() {
        val villager = actor("villager")
        val day = villager.script as DogController
        val seen = HashSet<String>()
        repeat(600 * 25) {
            renderer.frame(40)
            (day.childScript as? HomeWalkerActor ?: day.childScript)?.let { seen.add(it.javaClass.simpleName) }
        }
        assertTrue(seen.toString(), seen.size >= 2)
    }

    @Test
    fun theManThrowsTheStickAndTheDogFetchesIt() {
        val villager = actor("villager")
        val day = villager.script as DogController
        val dog = actor("dog")
        val dogScript = StickEntranceController(dog, 0)
        dog.runScript(dogScript)
        run(15)
        day.playWithDog(dog)
        var jumps = 0
        (dog.script as StickEntranceController).jumpEvent.addListener { jumps++ }
        run(120)
        assertTrue(jumps >= 1)
        assertEquals("village2/man.skel", (villager.content as SpineObject).skeletonPath)
    }

    @Test
    fun chickensFleeFromATapAndThePonyWalksItsTrack() {
        val pony = actor("pony")
        val start = pony.worldX
        run(10)
        assertNotEquals(start, pony.worldX, 1f)
        val chicken = actor("chicken")
        val bird = chicken.script as PeckingBird
        run(1)
        stage.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_DOWN, chicken.x + 5f, chicken.y, true))
        assertEquals(1001, bird.mode)
        // It runs to point 27 or 28, picked at random.
        fun at() = landscape.pathGraph!!.findIndex(geom.Vector2(chicken.worldX, chicken.worldZ))
        repeat(25 * 40) { if (at() !in setOf(27, 28)) renderer.frame(40) }
        assertTrue(at() in setOf(27, 28))
    }
}
