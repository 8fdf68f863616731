package rs.lib.mp.pixi

object TextureUtil {
    /** The frames of a sequence in the atlas. */
    @JvmStatic
    fun getFrames(atlas: TextureAtlas, name: String): List<Texture> = atlas.getFrames(name)
}
