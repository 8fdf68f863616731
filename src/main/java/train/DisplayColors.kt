package train

import rs.lib.mp.pixi.DisplayObject

/** Tints the display object by the colour (0xRRGGBB), as setColorLight does. */
internal fun DisplayObject.setColor(color: Int) = setColorLight(color)
