package yo.lib.mp.model.landscape.eggHunt

import yo.lib.mp.gl.landscape.context.Feature

/** The egg hunt: when the host turns it on, the landscapes show their hidden eggs. */
class EggHunt(enabled: Boolean) : Feature(enabled) {
    private val eggs = HashMap<Int, Egg>()

    /**
     * Any id gets an egg, not yet found, on first ask; later asks return that same egg.
     */
    fun getEgg(id: Int): Egg = eggs.getOrPut(id) { Egg(id) }
}
