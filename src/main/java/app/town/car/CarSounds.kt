package app.town.car

/** The car horns. */
object CarSounds {
    /** The horn of a car that has none of its own. */
    @JvmField
    val DEFAULT_HOOT = arrayOf("honk-car")
}
