package americana

import parts.StaticLandscapePart

/** The bushes behind the second line of houses of the town street landscape. */
class BushesPart : StaticLandscapePart("bushes", 300f)
