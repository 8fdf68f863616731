package windows

/**
 * The colours of the rooms' windows (0xRRGGBB), handed out in turn: each room takes the next one,
 * so neighbouring rooms differ. Main rooms get the warm lamp colours; side rooms, seen at an
 * angle, get them dimmed.
 */
object WindowIds {
    private val colors = intArrayOf(0xFFE3A0, 0xFFD27A, 0xFFF2D0, 0xF7C25E, 0xEAF0FF, 0xFFDB8F, 0xFFC86A)

    /**
     * Main and side rooms draw from this one sequence. The first call takes index 3, not 0.
     */
    private var next = 0

    @JvmStatic
    fun nextId(): Int {
        // A step of 3 through 7 colours gives every colour once per 7 rooms, never two alike in a row.
        next = (next + 3) % colors.size
        return colors[next]
    }

    @JvmStatic
    fun nextMainId(): Int = nextId()

    @JvmStatic
    fun nextSideId(): Int {
        val color = nextId()
        // Each channel is cut to three quarters, so 0xFFE3A0 becomes 0xBFAA78.
        val r = (color shr 16 and 0xFF) * 3 / 4
        val g = (color shr 8 and 0xFF) * 3 / 4
        val b = (color and 0xFF) * 3 / 4
        return r shl 16 or (g shl 8) or b
    }
}
