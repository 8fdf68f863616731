package americana

import parts.StaticLandscapePart

/** The fence along the first ground of the town street landscape. */
class FencePart : StaticLandscapePart("fence", 250f)
