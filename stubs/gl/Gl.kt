// Stand-in for the renderer's GL binding (state, shaders, vertex buffers, draw calls): it draws
// nothing. The shader keeps the uniforms it was given and a vertex buffer the data of its last
// draw, so the room data handed to the GPU stays readable.
package gl

import rs.lib.mp.pixi.MpPixiRenderer

class Gl private constructor() {
    private val enabled = HashSet<Int>()

    fun blend(): Int = BLEND

    fun blendSrcFactor(): Int = SRC_ALPHA

    fun blendDstFactor(): Int = ONE_MINUS_SRC_ALPHA

    fun triangles(): Int = TRIANGLES

    fun enable(capability: Int) {
        enabled.add(capability)
    }

    fun blendFunc(source: Int, destination: Int) {
    }

    companion object {
        @JvmField
        val instance = Gl()
        const val TRIANGLES = 0x0004
        const val BLEND = 0x0BE2
        const val SRC_ALPHA = 0x0302
        const val ONE_MINUS_SRC_ALPHA = 0x0303
    }
}

class Shader(val path: String) {
    val uniforms = HashMap<String, Any>()

    fun use() {
    }

    fun setUniformInt(name: String, value: Int) {
        uniforms[name] = value
    }

    fun setUniformMatrix4(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf()
    }

    fun setUniformVec4(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf()
    }
}

class ShaderManager {
    fun loadShader(renderer: MpPixiRenderer, path: String, defines: List<String>): Shader = Shader(path)
}

class VertexBuffer {
    private val attributeSizes = ArrayList<Int>()
    var vertices: FloatArray? = null
        private set
    var indices: ShortArray? = null
        private set

    fun attributeSizes(): MutableList<Int> = attributeSizes

    fun draw(vertices: FloatArray?, indices: ShortArray?, mode: Int) {
        this.vertices = vertices
        this.indices = indices
    }

    fun dispose() {
        vertices = null
        indices = null
    }
}
