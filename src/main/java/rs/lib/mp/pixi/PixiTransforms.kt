package rs.lib.mp.pixi

/** Display matrices: (a, b, c, d, tx, ty). */
object PixiTransforms {
    /**
     * A new identity matrix on each call, the same as MatrixUtil.create.
     */
    fun create(): FloatArray = floatArrayOf(1f, 0f, 0f, 1f, 0f, 0f)
}
