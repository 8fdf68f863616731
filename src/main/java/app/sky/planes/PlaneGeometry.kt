/*
 * Computes a random straight flight line across a PlaneBox. The line starts on the top edge or on
 * a side edge, and the angle is in degrees, either fixed or drawn from a Range. It ends at the far
 * side, or where it first meets the box bottom.
 */
package app.sky.planes

import app.geom.Bounds
import random.Random
import util.RandomUtils
import app.util.Range
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.tan

class PlaneGeometry(private val box: PlaneBox) {
	/**
	 * Holds either a Float or a Range; computeBounds casts anything else to Float.
	 */
	private var angle: Any = 5f

	fun computeBounds(): Bounds {
		val rightX = this.box.width.toFloat()
		val bottomY = this.box.height.toFloat()
		val currentAngle = angle
		var baseAngle = if (currentAngle is Range) RandomUtils.nextFloat(currentAngle.start, currentAngle.end) else currentAngle as Float
		var endX: Float
		var endY = bottomY
		val startX: Float
		val startY: Float
		// In 30% of calls the line starts on the top edge; otherwise it starts on the left or
		// right edge.
		if (Random.nextFloat() < 0.3f) {
			startX = Random.nextFloat() * rightX
			if (startX < rightX / 2f) {
				endX = rightX
			} else {
				// mirror the angle so the plane flies towards the left edge
				endX = 0f
				baseAngle += 2 * (90f - baseAngle)
			}
			startY = 0f
		} else {
			if (Random.nextFloat() < 0.5f) {
				endX = rightX
				startX = 0f
			} else {
				endX = 0f
				baseAngle += 2 * (90f - baseAngle)
				startX = rightX
			}
			if (Random.nextFloat() < 0.5f) {
				startY = RandomUtils.nextFloat(0f, max(0f, bottomY - (rightX * tan(PI * 5 / 180)).toFloat()))
			} else {
				// The negated angle makes the line rise; minY is the rise over half the width, tan
				// 5° × width / 2.
				baseAngle = -baseAngle
				val minY = (rightX / 2 * tan(PI * 5 / 180)).toFloat()
				startY = RandomUtils.nextFloat(minY, max(minY, bottomY))
			}
		}
		val slope = tan(PI * baseAngle / 180).toFloat()
		// Compares the drop needed to reach endX with the room left above bottomY.
		if (slope != 0f && !((endX - startX) * slope < bottomY - startY)) {
			// the line reaches bottomY before it reaches endX
			endX = startX + (bottomY - startY) * (1 / slope)
		} else {
			// Example: width 1000, angle 5 and start (0, 0) give a slope of about 0.0875, so endY
			// is about 87.5 when bottomY exceeds that.
			endY = (endX - startX) * slope + startY
		}
		return Bounds(startX, startY - this.box.y, endX, endY - this.box.y)
	}

	fun setAngle(angle: Any) {
		this.angle = angle
	}
}
