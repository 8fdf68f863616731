package rs.lib.mp.pixi

/**
 * Loads a texture atlas: here its sprite tree data file, whose symbols are the atlas's named images.
 */
class AtlasLoadTask(renderer: MpPixiRenderer, path: String, retryCount: Int) : SpriteTreeLoadTask(renderer, path, retryCount)
