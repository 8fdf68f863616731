package rs.lib.mp.pixi

/** A sprite that shows one of its frames' textures. */
class FrameSprite(private val frames: Array<Texture>) : Sprite(frames[0]) {
    fun setFrame(index: Int) {
        // An out-of-range index clamps to the first or last frame. An empty array already throws
        // in the constructor.
        texture = frames[index.coerceIn(0, frames.size - 1)]
    }
}
