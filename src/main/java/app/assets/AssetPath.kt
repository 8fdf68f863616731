package app.assets

/**
 * The path of an asset: "assets://" names a data file that ships with the program (its resources).
 */
class AssetPath(val path: String) {
    val resourcePath: String
        get() = path.removePrefix(PREFIX)

    /**
     * Null when no such resource exists. The bytes are read as UTF-8.
     */
    fun readText(): String? =
        AssetPath::class.java.classLoader.getResourceAsStream(resourcePath)?.use { it.readBytes().decodeToString() }

    override fun toString(): String = path

    companion object {
        const val PREFIX = "assets://"
    }
}
