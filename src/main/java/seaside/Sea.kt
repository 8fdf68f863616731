package seaside

import projection.Projector
import rs.lib.mp.pixi.Container
import yo.lib.mp.gl.landscape.core.Creature

/**
 * The sea: its boat lanes, each a band of depth with its own container (the far ones drawn first)
 * and a perspective that puts a thing at a depth on screen. Boats (CuttersPart) are its children.
 */
class Sea : Creature("sea_mc") {
    /** The lanes' containers, by lane index; lane 0 is the nearest. */
    lateinit var containers: Array<Container>
        private set
    val projector = Projector()

    override fun doAttach() {
        val s = vectorScale
        projector.focalLength = FOCAL_LENGTH
        // The horizon is scaled by vectorScale; the focal length is not.
        projector.horizonY = HORIZON_Y * s
        // One container per lane, named by its index.
        containers = Array(lanes.size) { Container("lane$it") }
        // Added from the last lane to the first, so lane 0, the nearest, is added last and drawn
        // on top.
        for (i in lanes.indices.reversed()) container.addChild(containers[i])
    }

    /**
     * Bounds on screen x and in depth z; the lanes are listed by growing z.
     */
    class Lane(val minX: Float, val maxX: Float, val minZ: Float, val maxZ: Float)

    companion object {
        private const val FOCAL_LENGTH = 400f
        /** Where the sea meets the sky, in vector units from the top. */
        private const val HORIZON_Y = 300f
        /** Tint distances of things at the sea: near, middle, far. */
        @JvmField
        val distances = floatArrayOf(400f, 800f, 1300f)
        @JvmField
        val lanes = arrayOf(
            Lane(0f, 800f, 400f, 500f),
            Lane(0f, 800f, 700f, 900f),
            Lane(0f, 800f, 1100f, 1400f),
        )
        /** The boats' height above the horizon line at the focal depth, in vector units. */
        const val boatY = 40f
    }
}
