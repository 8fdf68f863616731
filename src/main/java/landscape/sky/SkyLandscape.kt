/*
 * Builds a landscape whose info has a fixed id and a manifest named Sky. setupLandscape binds that
 * info with the given context and applies it, and doInit makes a SkyPart the root part.
 */
package landscape.sky

import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest

class SkyLandscape : Landscape() {


    fun setupLandscape(context: LandscapeContext) {
        val info = LandscapeInfo("com.yowindow.sky")
        val manifest = LandscapeManifest()
        manifest.name = "Sky"
        info.manifest = manifest
        name = "SkyLandscape"
        bindContext(context, info)
        applyInfo(info)
    }

    override fun doInit() {
// create landscape view part
        val part = SkyPart(this)
        setRootPart(part)
    }

    override fun toString(): String {
        return "SkyLandscape"
    }

    companion object {
    }
}
