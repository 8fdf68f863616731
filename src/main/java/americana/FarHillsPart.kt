package americana

import parts.StaticLandscapePart

/** The far hills behind the town of the town street landscape. */
class FarHillsPart : StaticLandscapePart("farHills", 500f)
