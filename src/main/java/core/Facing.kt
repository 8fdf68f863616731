@file:JvmName("Facing")

package core

/** The other facing: left (1) turns right (2) and back. */
fun Int.toFacing(): Int = math.MathUtils.flipDirection(this)

/** The x sign of the facing: 1 for right (2), -1 for left. */
fun Int.toSign(): Int = if (this == 2) 1 else -1
