package app.creature

import parts.StaticLandscapePart
import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.skeleton.SkeletonCreature

/**
 * The village's ground layer with its life: the parts of the ground, and the actors on it, each a
 * skeleton (drawn by the art's symbol of its name) run by its script: the villager by his day
 * (DogController), the dog by its entrances (DogSpawner), the chickens (PeckingBird) and the pony
 * (TurnTrackCreature); the door, the stick and the splashes wait for the scenes that play them.
 */
class LifeLayer(name: String) : LandscapePart(name) {
    /**
     * Every actor is in the container before the first script starts.
     */
    override fun doAttach() {
        val villager = addActor("villager", "village2/man.skel")
        val dog = addActor("dog", "village2/dog.skel")
        addActor("door", "village2/door.skel").apply { setPosition(2, 0f) }
        addActor("stick", "village2/stick.skel").apply { isVisible = false }
        addActor("splash", "village2/splash.skel")
        addActor("splash_loop", "village2/splash.skel").apply { isVisible = false }
        // Each chicken is its own skeleton with its own script, though all three share one name.
        val chickens = (0 until CHICKEN_COUNT).map { addActor("chicken", "village2/chicken.skel") }
        val pony = addActor("pony", "village2/pony.skel")
        villager.runScript(DogController(villager))
        dog.runScript(DogSpawner(dog))
        chickens.forEach { it.runScript(PeckingBird(it)) }
        pony.runScript(TurnTrackCreature(pony))
    }

    override fun doDetach() {
        // The actors' scripts end with the layer: the chickens' stop listening to the stage.
        container.children.forEach { (it as? SkeletonCreature)?.script?.cancel() }
    }

    private fun addActor(name: String, skeleton: String): SkeletonCreature {
        val spine = SpineObject(skeleton)
        // When nothing is built for the name, the skeleton is added without it.
        buildDobForKeyOrNull(name)?.let { spine.addChild(it) }
        val actor = SkeletonCreature(view, spine)
        actor.name = name
        container.addChild(actor)
        return actor
    }

    private fun SkeletonCreature.setPosition(point: Int, y: Float) {
        // Requires a SeasonalLandscape whose path graph is set, else the cast or the !! throws.
        // The point's second coordinate is depth, so it goes to world z, and y is the height.
        val position = (landscape as SeasonalLandscape).pathGraph!!.getPoint(point).position
        setWorldPosition(position.x, y, position.y)
    }

    companion object {
        const val CHICKEN_COUNT = 3
    }
}

/** The sky behind the village. */
class SkyLayer : StaticLandscapePart("sky", 2000f)

/** The grass of the village's ground. */
class GrassLayer : StaticLandscapePart("grass", 600f)

/** The reeds at the pond. */
class ReedsLayer(distance: Float) : StaticLandscapePart("reeds", distance)
