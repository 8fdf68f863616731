package dog

/** A dog's coat colour (0xRRGGBB). */
class DogColor(@JvmField val value: Int)
