package start

import app.creature.DogController
import app.creature.IdleScene
import app.creature.SeasonalLandscape
import app.creature.StickThrowScene
import rs.lib.mp.event.EventListener
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.time.Ticker
import yo.lib.mp.gl.skeleton.SkeletonCreature

/**
 * The villager's scenes that the host app starts in the loaded village (`--scene`), by name: the
 * day's public calls (given the villager and the dog), and the idle round run on the villager.
 */
val villageScenes: Map<String, (DogController, SkeletonCreature, SkeletonCreature) -> Unit> = linkedMapOf(
    "stick" to { day, _, dog -> day.playWithDog(dog) },
    "mushroom" to { day, _, _ -> day.tryStartIdle() },
    "swim" to { day, _, _ -> day.startSleep() },
    "idle" to { day, villager, _ -> villager.runScript(IdleScene(day, villager)) },
    "sit" to { day, _, _ -> day.startSitting() },
)

/**
 * Starts the scene of the name, if any, on the next frame (the stick throw when the dog comes),
 * then prints each scene the villager goes into with the clips of the one before; false (the known
 * names printed) for an unknown name.
 */
fun followVillager(village: SeasonalLandscape, ticker: Ticker, scene: String?): Boolean {
    // The village must hold children named "villager" and "dog", and the villager's script must be
    // a DogController, or these casts throw.
    val villager = village.lifeLayer.container.getChildByName("villager") as SkeletonCreature
    val dog = village.lifeLayer.container.getChildByName("dog") as SkeletonCreature
    val day = villager.script as DogController
    var start = scene?.let { name ->
        villageScenes[name] ?: run {
            System.err.println("unknown scene '$name'; known scenes: ${villageScenes.keys.joinToString(", ")}")
            return false
        }
    }
    // While the day controller runs, the scene shown is its child script.
    fun current() = villager.script.let { if (it === day) day.childScript else it }
    val startMs = ticker.time
    // Seconds since this call: 12345 ms gives "t=12.3s".
    fun time() = "t=%.1fs".format((ticker.time - startMs) / 1000f)
    var shown = current()
    val clips = mutableListOf<String>()
    println("${time()} villager: ${shown?.javaClass?.simpleName} begins")
    var dogWasAbout = false
    ticker.onTick.add(EventListener {
        // The stick throw plays only with the dog about on the lawn: the call is made each time it
        // comes, until it plays.
        val dogAbout = dog.content.alpha >= 0.9f && dog.worldZ <= 350f
        // Other scenes are called on the first tick. "stick" is called only on a tick where the
        // dog has just come about.
        if (start != null && (scene != "stick" || dogAbout && !dogWasAbout)) {
            start!!(day, villager, dog)
            println("${time()} scene $scene called")
            // The stick call stays pending until the villager is in a StickThrowScene, so it is
            // made again each time the dog returns.
            if (scene != "stick" || current() is StickThrowScene) start = null
        }
        dogWasAbout = dogAbout
        // Clips are read from track 0, and a clip that repeats is listed once.
        val clip = (villager.content as SpineObject).state.getCurrent(0)?.animationName
        if (clip != null && clip != clips.lastOrNull()) clips.add(clip)
        val now = current()
        // The comparison is by identity, so a new script of the same class still counts as a new
        // scene.
        if (now !== shown) {
            println("${time()} villager: ${now?.javaClass?.simpleName} begins (${shown?.javaClass?.simpleName} played ${clips.joinToString(", ")})")
            shown = now
            clips.clear()
        }
    })
    return true
}
