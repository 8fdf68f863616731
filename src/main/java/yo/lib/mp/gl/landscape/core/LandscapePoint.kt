package yo.lib.mp.gl.landscape.core

/** Makes a landscape's vector points: with a height, or on the ground. */
object LandscapePoint {
    fun createXyz(x: Float, y: Float, z: Float): LandscapeVectorPoint = LandscapeVectorPoint(x, y, z)

    /**
     * The height is NaN: a point on the ground plane.
     */
    fun createXz(x: Float, z: Float): LandscapeVectorPoint = LandscapeVectorPoint.create(x, z)
}
