package view

import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.model.location.moment.MomentModel

/** A landscape as a screen shows it: the display that holds it on the stage, and its models. */
class LandscapeView(val stageHolder: DisplayObject, val model: Model) {
    /** The models the view shows. */
    class Model(private val momentModel: MomentModel) {
        /**
         * The moment model given at construction, the same instance on every call.
         */
        fun getMomentModel(): MomentModel = momentModel
    }
}
