package app.geom

/** Two corners, or the start and the end of a straight line: (x1, y1) and (x2, y2). */
data class Bounds(val x1: Float, val y1: Float, val x2: Float, val y2: Float)
