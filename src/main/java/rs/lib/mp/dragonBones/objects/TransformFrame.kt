package rs.lib.mp.dragonBones.objects

/**
 * A key frame of a bone timeline: the transform at the frame's start, its start position and its
 * duration (ms); offset carries an extra translation added when tweening into this frame.
 */
class TransformFrame(@JvmField val transform: Transform, @JvmField val position: Int, @JvmField val duration: Float) {
    /**
     * Starts with no extra translation: position and skew 0, scale 1.
     */
    @JvmField
    val offset = Transform()
}
