package util

import random.Random

/** A range of values, mostly of milliseconds, that a random one is drawn from. */
class RandomTimer(private var min: Float, private var max: Float) {
    fun getMin(): Float = min

    fun getMax(): Float = max

    /**
     * The order is not checked: set(5, 2) still draws between 2 and 5.
     */
    fun set(min: Float, max: Float) {
        this.min = min
        this.max = max
    }

    /** A value drawn between min and max. */
    fun random(): Float = min + (max - min) * Random.nextFloat()

    /**
     * getInterval and nextValue each draw a new value on every call.
     */
    fun getInterval(): Float = random()

    fun nextValue(): Float = random()

    override fun toString(): String = "[$min, $max]"
}
