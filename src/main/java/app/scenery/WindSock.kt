/*
 * Animates the wind sock from the landscape's wind direction and recolors the sock, pole, pole
 * light and optional grass for day or night. doAttach builds the sock sprite and a
 * WindSockAnimation. Later, wind changes push a new direction, while light-only changes just
 * recolor. The pole light is shown only at night, when the pole and light take a 0xEEFFBB tint
 * combined with the landscape's light transform. By day, the pole uses the sock's transform.
 */
package app.scenery

import color.ColorUtils as ColorTransformUtil
import rs.lib.mp.pixi.DisplayObjectUtil
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform as ColorTransforms
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import windsock.WindSockAnimation
import yo.lib.mp.gl.landscape.core.Creature

class WindSock : Creature("windSock_mc") {

    private var windSock: WindSockAnimation? = null

    override fun doAttach() {
        val vectorScale = vectorScale
        // Without a "Sock" sprite there is no animation; the pole and its light are still shown.
        val sock = buildDobForKeyOrNull("Sock") as Sprite? ?: return
        // Pivot and position are given in vector units and multiplied by vectorScale.
        sock.setPivotX(0.toFloat() * vectorScale)
        sock.setPivotY(6f * vectorScale)
        sock.setX(0F * vectorScale)
        sock.setY(-112f * vectorScale)
        // The animation starts in the creature's current play state.
        windSock = WindSockAnimation(container, sock).also { it.setPlay(this.isPlay) }
        update()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.wind) {
            update()
        }
        else if (delta.light) {
            updateSock()
        }
    }

    /**
     * Pushes the wind direction before recoloring. With no sock, only the recolor has an effect.
     */
    private fun update() {
        val windVectorDirection = context.windDirection()
        windSock?.updateWind(windVectorDirection)
        updateSock()
    }

    override fun doDetach() {
        windSock?.dispose()
        windSock = null
    }

    override fun doPlay(play: Boolean) {
        windSock?.setPlay(play)
    }

    private fun updateSock() {
        val container = container
        val sockMc = container.getChildByNameOrNull("sock_mc")
        val poleMc = container.getChildByNameOrNull("pole_mc")
        // This is the only lookup without OrNull, and its result is used without a null check, so
        // poleLight_mc must exist.
        val lightDob = container.getChildByName("poleLight_mc")
        val grassMc = container.getChildByNameOrNull("grass_mc")
        val night = context.isNight()
        lightDob.visible = night
        // The sock, the grass and, by day, the pole all share this one transform.
        val sockColorTransform = stage.tempColorTransform()
        ColorTransforms.applyColorTransform(context, sockColorTransform, 100f)
        var poleColorTransform = sockColorTransform
        if (night) {
            val bitmap = stage.tempTintTransform()
            ColorTransformUtil.setColor(bitmap, 0xEEFFBB)
            val lightBitmap = stage.tempLightTransform()
            ColorTransforms.applyColorTransform(context, lightBitmap, 100f, "light")
            poleColorTransform = ColorTransformUtil.colorTransformOf(bitmap, lightBitmap)
            // The light's transform is set only at night. By day the light is hidden instead.
            DisplayObjectUtil.setColorTransform(lightDob, poleColorTransform)
        }
        DisplayObjectUtil.setColorTransform(sockMc, sockColorTransform)
        DisplayObjectUtil.setColorTransform(poleMc, poleColorTransform)
        if (grassMc != null) DisplayObjectUtil.setColorTransform(grassMc, sockColorTransform)
    }
}
