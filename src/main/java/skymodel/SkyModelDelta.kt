package skymodel

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

/** What changed in the sky model: the landscape context's change it follows, or all of it. */
class SkyModelDelta(@JvmField val contextDelta: LandscapeContextDelta?, @JvmField val all: Boolean = false)
