package app.scenery

/** A lantern of the art, tinted as a thing at its distance, as a pole is. */
class Lantern(distance: Float, path: String) : Pole(distance, path)
