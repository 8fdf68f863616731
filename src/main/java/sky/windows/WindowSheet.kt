/*
 * Holds the window quads of a set of rooms and draws them with a shader that is told how many
 * rooms are lit. Callers count a room in roomCount, add its windows with addWindow into staging
 * arrays, then call rebuild. rebuild shuffles room indices across the quads and publishes the
 * arrays for drawing. doInit loads the shader and publishes any pending data, and doRender draws
 * nothing until data is published and at least one room is lit.
 */
package sky.windows

import color.ColorTransformUtil
import gl.Gl
import gl.Shader
import gl.VertexBuffer
import random.Random
import rs.lib.mp.pixi.ShaderObject

internal class WindowSheet(roomCapacity: Int) : ShaderObject() {
    private var vertices: FloatArray? = null

    private var indices: ShortArray? = null

    /**
     * The number of quads written so far; each window is one quad of four vertices and six
     * indices.
     */
    private var quadCount: Short = 0

    var litRoomCount = 0

    var roomIndexOffset = 0

    @JvmField
    var roomCount = 0

    val roomCapacity: Int

    /**
     * Set once staged data has been published; doRender checks it.
     */
    private var dataReady = false

    /**
     * Marks staged data not yet published; only rebuild sets it.
     */
    private var dirty = false

    /**
     * Sized for roomCapacity quads of four vertices with seven floats each, so roomCapacity bounds
     * windows rather than rooms.
     */
    private var stagingVertices: FloatArray = FloatArray(roomCapacity * 4 * 7)

    private var stagingIndices = ShortArray(roomCapacity * 6)

    // [x,y, r,g,b,a, room index]
    private val attributes = VertexBuffer()

    private val roomTransform = ColorTransformUtil.create()

    init {
        this.roomCapacity = roomCapacity
        // The attribute widths match the vertex layout: position 2, color 4 and room index 1,
        // seven floats per vertex.
        attributes.attributeSizes().add(2)
        attributes.attributeSizes().add(4)
        attributes.attributeSizes().add(1)
    }

    private fun loadShader() {
        shader = renderer.shaderManager().loadShader(renderer, "shaders/building_window_sheet.glsl", emptyList())
    }

    private fun shuffleRoomIndices() {
        // This is a swap-remove draw: each step takes a random one of the remaining indices and
        // moves the last remaining one into its slot, so each room index is handed out once.
        val indices = IntArray(roomCount)
        for (i in indices.indices) {
            indices[i] = i
        }
        var n = 0
        for (index in 0 until roomCount) {
            val remaining = roomCount - index
            val k = Math.floor((Random.nextFloat() * remaining).toDouble()).toFloat().toInt()
            val vertexIndex = indices[k]
            indices[k] = indices[remaining - 1]
            // The walk stops at the last quad the staging array can hold.
            val lastQuad = stagingVertices.size / 28 - 1
            // the quads of one room follow each other, give them all the picked index
            while (stagingVertices[n * 7 * 4 + 6].toInt() == index) {
                for (i in 0..3) {
                    stagingVertices[n * 7 * 4 + 6 + 7 * i] = vertexIndex.toFloat()
                }
                n++
                if (n > lastQuad) break
            }
        }
    }

    private fun uploadIfDirty() {
        if (!dirty) return
        dirty = false
        dataReady = true
        // The staging arrays themselves become the draw data without being copied, so later
        // addWindow calls write into what is drawn.
        vertices = stagingVertices
        indices = stagingIndices
    }

    /** Adds a window of the current room, the last one counted in roomCount. */
    fun addWindow(rgb: Int, x: Float, y: Float, width: Float, height: Float) {
        // Every quad gets the index of the latest room, so roomCount must be raised before a
        // room's windows are added.
        val ri = (roomCount - 1).toFloat()
        // rgb is read as 0xRRGGBB with each channel scaled to 0..1, and alpha is set to 1.
        val r = (rgb shr 16 and 0xFF) / 255.0f
        val g = (rgb shr 8 and 0xFF) / 255.0f
        val b = (rgb and 0xFF) / 255.0f
        // For example, the third quad (quadCount 2) starts at float 56.
        val i = Math.floor((quadCount * 7 * 4).toDouble()).toInt()
        stagingVertices[i + 0] = x
        stagingVertices[i + 1] = y
        stagingVertices[i + 2] = r
        stagingVertices[i + 3] = g
        stagingVertices[i + 4] = b
        stagingVertices[i + 5] = 1f
        stagingVertices[i + 6] = ri

        stagingVertices[i + 7 + 0] = x + width
        stagingVertices[i + 7 + 1] = y
        stagingVertices[i + 7 + 2] = r
        stagingVertices[i + 7 + 3] = g
        stagingVertices[i + 7 + 4] = b
        stagingVertices[i + 7 + 5] = 1f
        stagingVertices[i + 7 + 6] = ri

        stagingVertices[i + 7 + 7 + 0] = x
        stagingVertices[i + 7 + 7 + 1] = y + height
        stagingVertices[i + 7 + 7 + 2] = r
        stagingVertices[i + 7 + 7 + 3] = g
        stagingVertices[i + 7 + 7 + 4] = b
        stagingVertices[i + 7 + 7 + 5] = 1f
        stagingVertices[i + 7 + 7 + 6] = ri

        stagingVertices[i + 7 + 7 + 7 + 0] = x + width
        stagingVertices[i + 7 + 7 + 7 + 1] = y + height
        stagingVertices[i + 7 + 7 + 7 + 2] = r
        stagingVertices[i + 7 + 7 + 7 + 3] = g
        stagingVertices[i + 7 + 7 + 7 + 4] = b
        stagingVertices[i + 7 + 7 + 7 + 5] = 1f
        stagingVertices[i + 7 + 7 + 7 + 6] = ri
        // The corners are stored as (x,y), (x+w,y), (x,y+h), (x+w,y+h), and triangles 0-1-2 and
        // 1-3-2 cover the rectangle. For quadCount 2, v is 8 and the indices start at 12.
        val v = (quadCount * 4).toShort()
        val n = quadCount * 6
        stagingIndices[n + 0] = (v + 0).toShort()
        stagingIndices[n + 1] = (v + 1).toShort()
        stagingIndices[n + 2] = (v + 2).toShort()
        stagingIndices[n + 3] = (v + 1).toShort()
        stagingIndices[n + 4] = (v + 3).toShort()
        stagingIndices[n + 5] = (v + 2).toShort()
        quadCount++
    }

    override fun doDispose() {
        // GL buffers are freed only if GL was set up.
        if (isGlInitialized()) {
            attributes.dispose()
        }
        super.doDispose()
    }

    override fun doInit() {
        loadShader()
        uploadIfDirty()
    }

    override fun doRender(transform: FloatArray) {
        if (!dataReady) return
        // With nothing lit the draw is skipped entirely, so uMaxLitRoomIndex below is never
        // negative.
        if (litRoomCount == 0) return

        val program: Shader = requireShader()
        program.use()
        program.setUniformMatrix4("uMVMatrix", transform, 1)

        val gl = Gl.instance

        gl.enable(gl.blend())
        gl.blendFunc(gl.blendSrcFactor(), gl.blendDstFactor())

        // The shader receives the room count, the highest lit room index and the offset that
        // TwilightWindowLight steps by one per tick.
        program.setUniformInt("uRoomCount", roomCount)
        program.setUniformInt("uMaxLitRoomIndex", litRoomCount - 1)
        program.setUniformInt("uRoomIndexOffset", roomIndexOffset)

        // The first four roomTransform values go in as the multiply vector and the next four as
        // the add vector.
        program.setUniformVec4("uCtMultiply", floatArrayOf(roomTransform[0], roomTransform[1], roomTransform[2], roomTransform[3]), 1)
        program.setUniformVec4("uCtAdd", floatArrayOf(roomTransform[4], roomTransform[5], roomTransform[6], roomTransform[7]), 1)

        attributes.draw(vertices, indices, gl.triangles())
    }

    /**
     * Call after all addWindow calls; it shuffles the staged room indices and publishes the arrays
     * at once.
     */
    fun rebuild() {
        shuffleRoomIndices()
        dirty = true
        uploadIfDirty()
    }

    fun setRoomTransform(v: FloatArray) {
        // Copies v element by element into the same positions, so v may not be longer than
        // roomTransform.
        val n = v.size

        for (i in 0 until n) {
            roomTransform[i] = v[i]
        }
    }

    override fun toString(): String {
        return super.toString() + ", name=" + name
    }

    companion object
}
