package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.DisplayObject

/**
 * A part that shows one display object of its own making (doCreateDob), placed at vectorX, vectorY
 * in vector units.
 */
abstract class DobPart(name: String) : LandscapePart(name) {
    var vectorX = 0f
    var vectorY = 0f

    protected abstract fun doCreateDob(): DisplayObject?

    override fun doStart() {
        // A null from doCreateDob adds nothing, but the position is still set: vectorX 10 at
        // vector scale 2 gives x 20.
        doCreateDob()?.let { container.addChild(it) }
        container.setPosition(vectorX * vectorScale, vectorY * vectorScale)
    }
}
