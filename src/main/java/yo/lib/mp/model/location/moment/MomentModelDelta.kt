package yo.lib.mp.model.location.moment

/** What changed in a moment model; all: the place or the moment itself. */
class MomentModelDelta(@JvmField val all: Boolean)
