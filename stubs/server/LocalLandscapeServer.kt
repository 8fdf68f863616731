// Stands in for the landscape server: it serves the files of the folder it is given, at
// /landscape/<short id>/<file> from <folder>/<short id>/<file>; a zip asked for that is no file
// there is made from the folder of the same name. The paths it served are kept, in order.
package server

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LocalLandscapeServer(private val folder: File) : LoopbackServer() {
    val requests: MutableList<String> = CopyOnWriteArrayList()

    init {
        handle("/landscape/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/landscape/")
            requests.add(path)
            val file = File(folder, path)
            val zipFolder = File(folder, path.removeSuffix(".zip"))
            when {
                file.isFile -> send(exchange, 200, file.readBytes(), "application/octet-stream")
                path.endsWith(".zip") && zipFolder.isDirectory -> send(exchange, 200, zip(zipFolder), "application/zip")
                else -> send(exchange, 404, ByteArray(0), "text/plain")
            }
        }
    }

    private fun zip(dir: File): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { out ->
            dir.listFiles { f -> f.isFile }!!.sortedBy { it.name }.forEach {
                out.putNextEntry(ZipEntry(it.name))
                out.write(it.readBytes())
                out.closeEntry()
            }
        }
        return bytes.toByteArray()
    }
}
