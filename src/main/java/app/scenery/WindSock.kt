package app.scenery

import color.ColorTransformUtil
import rs.lib.mp.pixi.DisplayObjectUtil
import rs.lib.mp.pixi.Sprite
import scene.ColorTransforms
import scene.ContextDelta
import windsock.WindSockAnimation
import yo.lib.mp.gl.landscape.core.Creature

class WindSock : Creature("windSock_mc") {

    private lateinit var windSock: WindSockAnimation

    override fun doAttach() {
        val vectorScale = vectorScale
        // Without a "Sock" sprite the animation is never created, so the later calls on windSock
        // would fail on the uninitialized property.
        val sock = buildDobForKeyOrNull("Sock") as Sprite? ?: return
        // Pivot and position are in vector units and multiplied by vectorScale so they follow the
        // scene's scaling.
        sock.setPivotX(0.toFloat() * vectorScale)
        sock.setPivotY(6f * vectorScale)
        sock.setX(0F * vectorScale)
        sock.setY(-112f * vectorScale)
        windSock = WindSockAnimation(container, sock)
        windSock.setPlay(this.isPlay)
        update()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // A wind change needs the animation updated; a light change alone only needs the colors
        // redone.
        if (delta.all || delta.wind) {
            update()
        }
        else if (delta.light) {
            updateSock()
        }
    }

    private fun update() {
        val windVectorDirection = context.windDirection()
        windSock.updateWind(windVectorDirection)
        updateSock()
    }

    override fun doDetach() {
        windSock.dispose()
    }

    override fun doPlay(play: Boolean) {
        windSock.setPlay(play)
    }

    private fun updateSock() {
        val container = container
        val sockMc = container.getChildByNameOrNull("sock_mc")
        val poleMc = container.getChildByNameOrNull("pole_mc")
        // Unlike the other parts, the pole light must exist; the lookup is not the null-tolerant
        // one.
        val lightDob = container.getChildByName("poleLight_mc")
        val grassMc = container.getChildByNameOrNull("grass_mc")
        val night = context.daylight.isNight()
        lightDob.visible = night
        val sockColorTransform = stage.tempColorTransform()
        ColorTransforms.applyColorTransform(context, sockColorTransform, 100f)
        // By day the pole shares the sock's transform; at night it is replaced by a tint combined
        // with the light transform.
        var poleColorTransform = sockColorTransform
        if (night) {
            val bitmap = stage.tempTintTransform()
            ColorTransformUtil.fillBitmap(bitmap, 0xEEFFBB)
            val lightBitmap = stage.tempLightTransform()
            ColorTransforms.applyColorTransform(context, lightBitmap, 100f, "light")
            poleColorTransform = ColorTransformUtil.colorTransformOf(bitmap, lightBitmap)
            // The pole light's transform is only set at night, when it is visible.
            DisplayObjectUtil.setColorTransform(lightDob, poleColorTransform)
        }
        DisplayObjectUtil.setColorTransform(sockMc, sockColorTransform)
        DisplayObjectUtil.setColorTransform(poleMc, poleColorTransform)
        if (grassMc != null) DisplayObjectUtil.setColorTransform(grassMc, sockColorTransform)
    }
}
