package signs

import app.scenery.Pole

/** A road sign of the art; its offset is how far it stands, for its tint, as a pole's distance. */
class SignPart(path: String, offset: Float) : Pole(offset, path)
