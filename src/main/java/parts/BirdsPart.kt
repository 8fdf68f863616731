package parts

/**
 * Birds of a kind that fly across the view now and then, no higher than the height limit. The
 * kind names the art symbol; the parent names the part they fly over.
 */
class BirdsPart(distance: Float, name: String, val parentName: String) : CrossingPart(name, "Bird") {
    var birdType = "crow"
    /**
     * Another name for birdType.
     */
    var species: String
        get() = birdType
        set(value) {
            birdType = value
        }

    init {
        setDistance(distance)
        speedRange = util.RandomTimer(60f, 120f)
    }

    /** The highest a bird flies: the top of the band of heights (y grows downward) it flies in. */
    fun setMaxHeight(height: Float) {
        // A height of 100 gives a band of 100 to 450.
        heightRange = util.RandomTimer(height, height + 350f)
    }

    fun setMinY(y: Float) = setMaxHeight(y)

    override fun spawn() {
        super.spawn()
        // The actor is named after the bird type, in place of the symbol name that spawn gave it.
        actor?.name = birdType
    }
}
