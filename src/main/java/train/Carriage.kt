/*
 * Builds a passenger carriage from a named display tree and keeps its look in step with the train
 * and the landscape. updateCarriage tints the wall with the train's body color, sets doorway
 * visibility from the door flags and seats random passengers. updateColors recomputes the
 * depth-based body, light and glass transforms. tick turns the wheels before the base tick. The
 * door setters only take effect at the next updateCarriage, which should follow
 * PassengerTrain.updatePassengerLoad, since that method sets the color and load read there.
 */
package train

import color.ColorUtils as ColorMatrix
import kotlin.random.Random
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform as ColorTransforms
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import yo.lib.mp.gl.landscape.core.LandscapeView

class Carriage(train: PassengerTrain, private val spriteTree: SpriteTree, landscapeView: LandscapeView, dob: DisplayObject, private val passengerFactory: PassengerFactory) : TrainCar(train, landscapeView, dob) {
	private var leftDoorOpen = false
	private var rightDoorOpen = false
	/**
	 * Each part lookup casts to a non-null type, so a display tree missing any named child fails
	 * here, at construction.
	 */
	private val body: DisplayObjectContainer = container.getChildByNameOrNull("body") as DisplayObjectContainer
	private val leftDoorway: DisplayObject
	private val rightDoorway: DisplayObject
	private val glass: DisplayObject
	private val backGlass: DisplayObject
	private val backWall: DisplayObject
	private val wall: DisplayObject
	private val top: DisplayObject
	private val label: DisplayObject
	private val bodyTransform = ColorMatrix.identity()
	private val lightTransform = ColorMatrix.identity()
	private val glassTransform = ColorMatrix.identity()

	init {
		leftDoorway = body.getChildByNameOrNull("leftDoorway") as DisplayObject
		rightDoorway = body.getChildByNameOrNull("rightDoorway") as DisplayObject
		glass = container.getChildByNameOrNull("glass") as DisplayObject
		backGlass = container.getChildByNameOrNull("backGlass") as DisplayObject
		backWall = container.getChildByNameOrNull("backWall") as DisplayObject
		wall = body.getChildByNameOrNull("wall") as DisplayObject
		top = body.getChildByNameOrNull("top") as DisplayObject
		label = body.getChildByNameOrNull("label") as DisplayObject
		val vectorScale = landscapeView.vectorScale
		// Size is given in unscaled vector units and multiplied by vectorScale, so the carriage is
		// always 349.55 by 14.5 units before scaling.
		setWidth(349.55f * vectorScale)
		setHeight(14.5f * vectorScale)
		top.setColorLight(0x888888)
		label.setAlpha(0.8f)
		initContainer(container)
	}

	private fun addPassenger(x: Float, y: Float, direction: Int) {
		val man = passengerFactory.createPassenger()
		man.autodispose = true
		// need to attach passenger as child on the background before the glass child
		val index = container.getChildIndexByName("glass")
		if (index == -1) throw kotlin.IllegalStateException("glass not found in the Carriage")
		man.setX(x)
		man.setY(y)
		man.setDirection(direction)
		container.addChildAt(man, index)
	}

	/**
	 * Five seat pairs spaced 47 units apart, each seat filled with probability 0.9 × passengerLoad;
	 * at passengerLoad 1 that is 0.9, at 0 no one boards. Seat 0 sits at 85.65..89.65 facing 2 and
	 * at 110..114 facing 1.
	 */
	private fun addPassengers() {
		val scale = landscapeView.vectorScale
		val factor = (train as PassengerTrain).passengerLoad
		val y = -48f * scale
		for (i in 0 until 5) {
			// With passengerLoad 0.5, each of the ten seats fills with chance 0.45, about 4.5
			// passengers on average. At load 0 nobody boards, since nextFloat never returns a
			// value below 0.
			var random = 0.9f * factor
			if (Random.nextFloat() < random) {
				addPassenger((47f * i + 85.65f + 4 * Random.nextFloat()) * scale, y, 2)
			}
			if (Random.nextFloat() < random) {
				addPassenger((47f * i + 114f - 4 * Random.nextFloat()) * scale, y, 1)
			}
		}
	}

	fun updateCarriage() {
		val colorTransform = wall.requestColorTransform()
		val train = train as PassengerTrain
		ColorMatrix.tint(colorTransform, train.bodyColor)
		wall.applyColorTransform()
		// A doorway is drawn only when its door is closed and the train has brightPassenger set,
		// so an open door always hides it.
		leftDoorway.setVisible(!leftDoorOpen && train.brightPassenger)
		rightDoorway.setVisible(!rightDoorOpen && train.brightPassenger)
		// Each call seats a new random set of passengers in addition to any already added.
		addPassengers()
	}

	override fun playReaction() {
		// A passenger train's carriage gets applause; any other gets the ouch sound.
		if (train.trainType != "passenger") {
			playReactionSound("bus_ouch", 10f)
		}
		else {
			playReactionSound("bus_applause", 10f)
		}
	}

	override fun updateColors() {
		val context = context
		// Depth is divided by vectorScale so that the color lookup uses the same unscaled depth at
		// every scale.
		val index = worldZ/landscapeView.vectorScale
		bodyTransform.let { ColorTransforms.transform(context, it, index) }
		ColorTransforms.transform(context, lightTransform, index, "light")
		body.setColorTransform(bodyTransform)
		(bogieFront as DisplayObject?)?.setColorTransform(bodyTransform)
		(bogieBack as DisplayObject?)?.setColorTransform(bodyTransform)
		backGlass.setAlpha(0.5f)
		backGlass.setColor(0x555555)
		backWall.setColor(0x555555)
		// This local shadows the glassTransform field. The field takes the day or night tint and
		// is then blended with the light transform into the glass's requested transform, which is
		// why the field is written as this.glassTransform.
		val glassTransform = glass.requestColorTransform()
		if (!context.isNight()) {
			ColorMatrix.lightTint(this.glassTransform, 0x8C7F41, 0.1f)
			ColorMatrix.blend(this.glassTransform, lightTransform, glassTransform)
		}
		else {
			ColorMatrix.darkTint(this.glassTransform, 0x73898C, 0.3f)
			ColorMatrix.blend(this.glassTransform, lightTransform, glassTransform)
		}
		glass.applyColorTransform()
	}

	override fun tick(deltaTime: Long) {
		val d = train.vx * deltaTime
		// Wheels turn by the distance covered this frame. At vx 0.1 and deltaTime 16, d is 1.6, so
		// each wheel rotates by -1.6 times distanceScale.
		val spin = - d * distanceScale
		frontWheel?.let { it.setRotation(it.getRotation() + spin) }
		backWheel?.let { it.setRotation(it.getRotation() + spin) }
		super.tick(deltaTime)
	}

	fun setLeftDoorOpen(value: Boolean) {
		leftDoorOpen = value
	}

	fun setRightDoorOpen(value: Boolean) {
		rightDoorOpen = value
	}
}
