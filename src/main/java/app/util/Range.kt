package app.util

/** The values from start to end, that a random one is drawn from. */
data class Range(val start: Float, val end: Float)
