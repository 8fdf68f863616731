package app.street

import random.Random

open class Street(x1: Float, x2: Float, z2: Float, z1: Float = Float.NaN) : Road(x1, x2, z2, z1) {
    /**
     * Uniform in [minX, maxX). When z1 was omitted, interpolateZ always returns minZ.
     */
    fun interpolateX(): Float = this.minX + (this.maxX - this.minX) * Random.nextFloat()

    fun interpolateZ(): Float = this.minZ + (this.maxZ - this.minZ) * Random.nextFloat()

    fun randomX(): Float = interpolateX()

    fun randomZ(): Float = interpolateZ()

    @JvmField
    val intersections: MutableList<Intersection> = ArrayList()

    /** The depth of the street's middle line, where routes cross it. */
    val z: Float
        get() = (minZ + maxZ) / 2

    fun centerZ(): Float = z

    fun computeZ(): Float = z

    /** The depth where a man comes onto the street from a gate on its edge: minZ. */
    fun entryZ(): Float = minZ

    val x1: Float get() = minX
    val x2: Float get() = maxX
    val z1: Float get() = minZ
    val z2: Float get() = maxZ

    /** The x of the street's left and right ends, where walkers leave the scene. */
    val leftScreenX: Float get() = minX
    val rightScreenX: Float get() = maxX

    fun getLength(): Float = maxX - minX
}
