package train

import actor.LandscapeActor
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * One car of a Train; its width must be set before addVan, which reads it for the offset.
 */
open class TrainCar(private val train: Train, landscapeView: LandscapeView, dob: DisplayObject) : LandscapeActor(landscapeView, dob, 0f) {
    private var width = 0f

    /**
     * Walks the whole display tree, so "mirror" children nested at any depth are flipped against
     * the train direction.
     */
    private fun applyMirror(container: Container) {
        for (child in container.children) {
            if (child.data == "mirror") {
                child.scaleX = -train.directionSign.toFloat()
            }
            if (child is Container) {
                applyMirror(child)
            }
        }
    }

    fun updateMirror() {
        applyMirror(container)
    }

    fun getWidth(): Float {
        return width
    }

    fun getTrain(): Train {
        return train
    }

    fun setWidth(value: Float) {
        this.width = value
    }

    fun mirrorOnAdd() {
        applyMirror(container)
    }
}
