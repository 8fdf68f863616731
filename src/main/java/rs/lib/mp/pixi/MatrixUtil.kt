package rs.lib.mp.pixi

/**
 * 2D affine matrices (a, b, c, d, tx, ty), as a display object's custom transform holds them: a
 * point (x, y) goes to (a x + c y + tx, b x + d y + ty). Each operation applies after what the
 * matrix already does.
 */
object MatrixUtil {
    fun create(): FloatArray = floatArrayOf(1f, 0f, 0f, 1f, 0f, 0f)

    fun identity(m: FloatArray) {
        m[0] = 1f; m[1] = 0f; m[2] = 0f; m[3] = 1f; m[4] = 0f; m[5] = 0f
    }

    fun scale(m: FloatArray, sx: Float, sy: Float) {
        // Every column is scaled, including the offset, so the scale applies after the existing
        // transform. Example: translate by 5, then scale by 2, puts the offset at 10.
        m[0] *= sx; m[2] *= sx; m[4] *= sx
        m[1] *= sy; m[3] *= sy; m[5] *= sy
    }

    fun translate(m: FloatArray, dx: Float, dy: Float) {
        // Only the offset changes, so the shift is not scaled by what the matrix already holds.
        m[4] += dx
        m[5] += dy
    }

    /** Rotates by the angle whose sine and cosine are given. */
    fun rotate(m: FloatArray, sin: Float, cos: Float) {
        // Turns each column pair, (a, b), (c, d) and (tx, ty), so the rotation applies after the
        // existing transform.
        for (i in 0..4 step 2) {
            val x = m[i]
            val y = m[i + 1]
            m[i] = x * cos - y * sin
            m[i + 1] = x * sin + y * cos
        }
    }
}
