package houseline

import parts.StaticLandscapePart

/** A row of houses across the landscape, drawn from the art symbol of its name, with what stands before it. */
class HouseLine(name: String) : StaticLandscapePart(name, 275f)
