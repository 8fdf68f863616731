package yo.lib.mp.model.landscape.eggHunt

/** One egg of the egg hunt, by its number; the landscapes hide their eggs by number. */
class Egg(val id: Int) {
    /** Whether the user has found it. */
    var isFound = false
}
