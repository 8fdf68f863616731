/*
 * Mutable holder pairing a display's name and type with its transform and pivot.
 */
package animation

import rs.lib.mp.dragonBones.objects.Transform
import rs.lib.mp.pixi.PixiPoint

class DisplayData {
	lateinit var name: String
	lateinit var type: String
	var transform = Transform()
    var pivot = PixiPoint()

	companion object
}
