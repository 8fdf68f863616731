/*
 * Stretches the sky part's sphere view to fill the landscape. Layout sets the pixel ratio from
 * screen density. Then, once the size is known and the landscape is visible, it scales the dome to
 * the landscape width and to the horizon height. Landscape changes rescale it.
 */
package landscape.sky

import device.DeviceInfo
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart

class SkyPart(landscape: Landscape) : LandscapePart(landscape) {

    private fun applyHorizonTransform() {
        val landscapeView = checkNotNull(this.partView)
        val landscapeWidth = landscape.getLandscapeWidth()
        var landscapeHeight = landscape.getLandscapeHeight()
        // A size of -1 means it is not known yet, so nothing is scaled.
        if (landscapeWidth == -1f || landscapeHeight == -1f) {
            return
        }
        val horizonLevel = getLandscapeInfo().manifest.horizonLevel
        // When the manifest gives a horizon level, that level replaces the full height for the
        // vertical scale.
        if (horizonLevel != -1f) {
            landscapeHeight = horizonLevel
        }
        val sphereView = checkNotNull(landscapeView.getContent().getSphereView())
        val dome = sphereView.getDomeSize()
        sphereView.setOrigin(0f, 0f)
        // A width of 800 and a dome of 400 give an x scale of 2, and a horizon level of 300 gives
        // a y scale of 0.75.
        sphereView.setScale(landscapeWidth / dome, landscapeHeight / dome)
        sphereView.setWidthScale(landscapeWidth / dome)
    }


    override fun doLayout() {
        val landscapeView = checkNotNull(this.partView)
        // At 320 dpi the ratio is 320 / 160 * 1.2 = 2.4.
        landscapeView.getContent().getSphereView()!!.setPixelRatio(DeviceInfo.getDpi() / 160 * 1.2f)
        val landscapeWidth = landscape.getLandscapeWidth()
        val landscapeHeight = landscape.getLandscapeHeight()
        if (landscapeWidth == -1f || landscapeHeight == -1f) {
            return
        }

        if (!landscape.isVisible) {
            return
        }
        applyHorizonTransform()
    }


    override fun getParallax(scrollRange: Float, x: Float, y: Float): Float {
        return 1f
    }

    override fun onLandscapeChanged() {
        applyHorizonTransform()
    }

}
