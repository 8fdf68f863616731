/*
 * Builds a diesel locomotive from a named display tree, placing the engineer behind the body and a
 * headlight on top, and supplies the engine and horn sounds that LocomotiveBase plays.
 * updateColors works like the carriage's: a depth-based body transform, then a glass tint blended
 * with the light transform, then a headlight that is shown and lit only while the context's lights
 * are on. It does nothing while the locomotive is off stage.
 */
package train

import color.ColorUtils as ColorMatrix
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform as ColorTransforms
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Rectangle
import sound.SoundSettings
import welrivex.man.Man
import yo.lib.mp.gl.landscape.core.LandscapeView

class DieselLocomotive(train: Train, landscapeView: LandscapeView, private val locoContainer: DisplayObjectContainer, engineer: Man, private val headlight: DisplayObject) : LocomotiveBase(train, landscapeView, locoContainer) {
	private val body: DisplayObjectContainer
	private val glass: DisplayObjectContainer
	private val color1: DisplayObjectContainer
	private val color2: DisplayObjectContainer
	private val top: DisplayObjectContainer
	private val bodyTransform = ColorMatrix.identity()
	private val lightTransform = ColorMatrix.identity()
	override val engineSoundName: String = "train/diesel_engine_loop.ogg"
	override val hornSoundName: String = "train/diesel_horn"
	override val hornDelay: Float = 2.0f
	/**
	 * Read once when the object is built, so later changes to the volume setting do not reach this
	 * locomotive. LocomotiveBase scales it by speed and by screen position.
	 */
	override val engineVolume: Float = SoundSettings.getVolume() * 0.1f
	private val glassTransform = ColorMatrix.identity()

	init {
		body = locoContainer.getChildByNameOrNull("body") as DisplayObjectContainer
		glass = locoContainer.getChildByNameOrNull("glass") as DisplayObjectContainer
		color1 = body.getChildByNameOrNull("color1") as DisplayObjectContainer
		color2 = body.getChildByNameOrNull("color2") as DisplayObjectContainer
		top = body.getChildByNameOrNull("top") as DisplayObjectContainer
		val scale = landscapeView.vectorScale
		setWidth(456.7f * scale)
		top.setColorLight(0x888888)
		color1.setColorLight(0x95392C)
		color2.setAlpha(0.5f)
		engineer.autodispose = true
		// Index 0 puts the engineer beneath every other part of the locomotive, while the
		// headlight, added last, draws above them.
		locoContainer.addChildAt(engineer, 0)
		engineer.setX(45*scale)
		engineer.setY(-64*scale)
		headlight.setX(17 * scale)
		headlight.setY(-47 * scale)
		headlight.name =  "head_light"
		headlight.setHitRect(Rectangle(0f, 0f, 0f, 0f))
		locoContainer.addChild(headlight)
	}

	override fun updateColors() {
		if (stage == null) return
		val context = context
		val index = worldZ/landscapeView.vectorScale
		ColorTransforms.transform(context, bodyTransform, index)
		body.setColorTransform(bodyTransform)
		ColorTransforms.transform(context, lightTransform, index, "light")
		val glassColorTransform = glass.requestColorTransform()
		if (!context.isNight()) {
			// The glass tints are stronger than the carriage's: 0.5 by day and 0.8 at night,
			// against 0.1 and 0.3.
			ColorMatrix.lightTint(glassTransform, 0x8C7F41, 0.5f)
			ColorMatrix.blend(glassTransform, lightTransform, glassColorTransform)
		}
		else {
			ColorMatrix.darkTint(glassTransform, 0x73898C, 0.8f)
			ColorMatrix.blend(glassTransform, lightTransform, glassColorTransform)
		}
		glass.applyColorTransform()
		// The headlight shows while the lights are on; its light transform is computed only
		// while it is shown.
		headlight.setVisible(context.lightState.isLightOn())
		if (headlight.isVisible()) {
			val headlightTransform = headlight.requestColorTransform()
			ColorTransforms.transform(context, headlightTransform, index, "light")
			headlight.applyColorTransform()
		}
	}

}
