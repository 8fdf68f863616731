package rs.lib.mp.file

import java.io.File

/**
 * The storage roots: the primary one is the setting `files.primary`, else a folder in the system's
 * temporary folder; the secondary one (a second storage) is the setting `files.secondary`, else none.
 */
object FileSystem {
    /**
     * The properties are read on each call, so a later change takes effect.
     */
    fun getPrimaryPath(): String =
        System.getProperty("files.primary") ?: File(System.getProperty("java.io.tmpdir"), "landscape-files").path

    fun getSecondaryPath(): String? = System.getProperty("files.secondary")
}
