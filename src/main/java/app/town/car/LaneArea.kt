/*
 * A Street that also holds road segments as lanes; lanes stays uninitialized when null is passed.
 */
package app.town.car

import app.street.RoadSegment
import app.street.Street

class LaneArea(x: Float, y: Float, width:Float, height:Float, lanes: Array<RoadSegment>?) : Street(x, y, width, height) {

    lateinit var lanes: Array<RoadSegment>

    init {
        if (lanes != null) {
            this.lanes = lanes
        }
    }
}
