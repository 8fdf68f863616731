package app.street

import random.Random

open class Street(x1: Float, x2: Float, z2: Float, z1: Float = Float.NaN) : Road(x1, x2, z2, z1) {
    /**
     * Uniform in [minX, maxX). When z1 was omitted, interpolateZ always returns minZ.
     */
    fun interpolateX(): Float = this.minX + (this.maxX - this.minX) * Random.nextFloat()

    fun interpolateZ(): Float = this.minZ + (this.maxZ - this.minZ) * Random.nextFloat()
}
