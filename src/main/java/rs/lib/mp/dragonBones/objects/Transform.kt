package rs.lib.mp.dragonBones.objects

import math.MathUtils

/**
 * A bone or display transform: a and b the position (x, y), c and d the skew angles in radians
 * (skewX, skewY; equal for a plain rotation), e and f the scale (scaleX, scaleY).
 */
class Transform {
    @JvmField
    var a = 0f
    @JvmField
    var b = 0f
    @JvmField
    var c = 0f
    @JvmField
    var d = 0f
    /**
     * Scales default to 1, so a new Transform leaves its target unchanged.
     */
    @JvmField
    var e = 1f
    @JvmField
    var f = 1f

    /** Brings both skew angles into -PI..PI. */
    fun normalizeRotation() {
        // Only the skews are wrapped; position and scale are kept.
        c = MathUtils.normalizeRadian(c)
        d = MathUtils.normalizeRadian(d)
    }

    fun copyFrom(other: Transform) {
        a = other.a
        b = other.b
        c = other.c
        d = other.d
        e = other.e
        f = other.f
    }
}
