package geom

/** A point or a triple of values in three dimensions. */
class Vector3(@JvmField var x: Float = 0f, @JvmField var y: Float = 0f, @JvmField var z: Float = 0f)
