package app.sky

/** The clouds of a clouds mode: how much of the sky they cover (per cent) and how fast they drift. */
class CloudTemplate(@JvmField val clouds: Float, @JvmField val speed: Float)
