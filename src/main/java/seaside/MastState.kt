/*
 * Holds one mast sprite's resting y together with its sway phase, amplitude and speed.
 */
package seaside

import rs.lib.mp.pixi.DisplayObject

class MastState(val dob: DisplayObject) {
    var baseY = 0.0f
    var phase = 0.0f
    var amplitude = 0.0f
    var speed = 0.0f
}
