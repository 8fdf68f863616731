/*
 * Fills a TwilightWindowLight's sheet with grid blocks of window pairs and keeps its lighting in
 * step with the landscape context. On attach the light object is created and added to the
 * container, and its sheet is stored. Each add*Tiles method then registers one id per room, with
 * one or two windows under that id. The sheet is rebuilt, and update pushes the moment, location
 * and color transforms into the light. Context deltas re-run all of update or only the color step;
 * play state is forwarded, and detach removes and disposes the light.
 */
package telvovo.landscape

import kotlin.math.ceil
import sky.windows.TwilightWindowLight
import windows.WindowIds
import sky.windows.WindowSheet
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform as ColorTransforms
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart
import color.ColorTransformUtil
import rs.lib.mp.pixi.Container

class TelvovoLandscape : LandscapePart("telvovo_mc") {

	/**
	 * Set in doAttach from lights.sheet, and every add*Tiles method writes to it, so calling them
	 * before doAttach throws for an uninitialized lateinit property.
	 */
	private lateinit var sheet: WindowSheet


	private lateinit var lights: TwilightWindowLight

	init {
		// The same distance of 1500 is passed to every color transform in applyColorTransforms.
		parallaxDistance = 1500f
	}




	/**
	 * Builds 21 rows of 3 rooms. The last room in a row (j == 2) gets only one window, giving 63
	 * rooms and 105 windows. Unlike most other blocks, sizes are not rounded up here.
	 */
	private fun addFirstTiles() {
		val scale = vectorScale
		var y: Float = 35.9f * scale
		val width: Float = 3.5f * scale
		val height: Float = 2f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		for (i in 0..20) {
			var x: Float = 308.9f * scale
			for (j in 0..2) {
				// Both windows of a pair share this id, and roomCount grows once per id, so it
				// counts rooms, not windows.
				val id: Int = WindowIds.nextId()
				sheet.roomCount++
				sheet.addWindow(id, x, y, width, height)
				if (j != 2) sheet.addWindow(id, x + width + hspace, y, width, height)
				// The room step is two window slots. At scale 1 that is (3.5 + 1) * 2 = 9, so
				// rooms start at 308.9, 317.9 and 326.9.
				x += (width + hspace) * 2f
			}
			// Row pitch is window height plus vertical gap, 2 + 2.1 = 4.1 at scale 1.
			y += height + vspace
		}
	}

	private fun addSecondTiles() {
		val scale = vectorScale
		var y: Float = 152f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale

		for (i in 0..15) {
			var x: Float = 1058.95f * scale
			for (j in 0..8) {
				val id: Int = WindowIds.nextId()
				sheet.roomCount++

				sheet.addWindow(id, x, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				// Only the ninth room in each row gets a single window, so 16 rows give 144 rooms
				// and 272 windows.
				if (j != 8) sheet.addWindow(id, x + width + hspace, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				x += (width + hspace) * 2
			}
			y += height + vspace
		}
	}

	private fun addThirdTiles() {
		val scale = vectorScale
		var y: Float = 24.55f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		// the second block of each row has narrower windows and gaps
		val narrowWidth: Float = width * 2 / 5f
		// At scale 1 the narrow window is 3.5 * 2 / 5 = 1.4 wide and the narrow gap is 0.4.
		val narrowHspace: Float = hspace * 2 / 5f
		for (i in 0..34) {
			var x: Float = 1003f * scale
			// j is a Float counter, but the loop still runs five times, for j = 0 through 4.
			var j = 0f
			while (j < 5) {

				val id: Int = WindowIds.nextId()
				sheet.roomCount++

				sheet.addWindow(id, x, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())

				sheet.addWindow(id, x + width + hspace, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())

				x += (width + hspace) * 2
				j++
			}
			// One extra gap separates the wide block from the narrow block in the same row.
			x += hspace
			j = 0f
			while (j < 5) {
				val id: Int = WindowIds.nextId()
				sheet.roomCount++
				sheet.addWindow(id, x, y, ceil(narrowWidth.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				sheet.addWindow(id, x + narrowWidth + narrowHspace, y, ceil(narrowWidth.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				// The narrow room step is (1.4 + 0.4) * 2 = 3.6 at scale 1. Each of the 35 rows
				// therefore holds 10 rooms, giving 350 rooms in this block.
				x += (narrowWidth + narrowHspace) * 2
				j++
			}
			y += height + vspace
		}
	}

	private fun addFourthTiles() {
		val scale = vectorScale
		var y: Float = 160f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		for (i in 0..14) {
			var x: Float = 1136.95f * scale
			for (j in 0..3) {
				val id: Int = WindowIds.nextId()
				sheet.roomCount++

				sheet.addWindow(id, x, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				// Every room in this block gets two windows, so 15 rows of 4 give 60 rooms and 120
				// windows.
				sheet.addWindow(id, x + width + hspace, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				x += (width + hspace) * 2
			}
			y += height + vspace
		}
	}

	private fun addFifthTiles() {
		val scale = vectorScale
		var y: Float = 138.4f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		for (i in 0..21) {
			var x: Float = 1190.8f * scale
			for (j in 0..5) {
				val id: Int = WindowIds.nextId()
				sheet.roomCount++

				sheet.addWindow(id, x, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				// The sixth room per row gets one window, giving 22 * 11 = 242 windows.
				if (j != 5) sheet.addWindow(id, x + width + hspace, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				x += (width + hspace) * 2
			}
			y += height + vspace
		}
	}

	private fun addSixthTiles() {
		val scale = vectorScale
		var y: Float = 149.7f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		for (i in 0..20) {
			var x: Float = 1245.15f * scale
			for (j in 0..2) {
				val id: Int = WindowIds.nextId()
				sheet.roomCount++

				sheet.addWindow(id, x, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				sheet.addWindow(id, x + width + hspace, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				x += (width + hspace) * 2
			}
			y += height + vspace
		}
	}

	private fun addSeventhTiles() {
		val scale = vectorScale
		var y: Float = 76.65f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		for (i in 0..11) {
			var x: Float = 458.05f * scale
			for (j in 0..2) {
				sheet.roomCount++
				val id: Int = WindowIds.nextId()

				sheet.addWindow(id, x, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				if (j != 2) sheet.addWindow(id, x + width + hspace, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				x += (width + hspace) * 2
			}
			y += height + vspace
		}
	}

	private fun addEighthTiles() {
		val scale = vectorScale
		var y: Float = 131.85f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		for (i in 0..4) {
			var x: Float = 774.1f * scale
			for (j in 0..5) {
				val id: Int = WindowIds.nextId()
				sheet.roomCount++

				sheet.addWindow(id, x, y, width, ceil(height.toDouble()).toFloat())
				sheet.addWindow(id, x + width + hspace, y, width, ceil(height.toDouble()).toFloat())

				x += (width + hspace) * 2
			}
			y += height + vspace
		}
	}

	private fun addNinthTiles() {
		val scale = vectorScale
		var y: Float = 123.5f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		for (i in 0..17) {
			var x: Float = 951.4f * scale
			for (j in 0..1) {
				val id: Int = WindowIds.nextId()
				sheet.roomCount++

				sheet.addWindow(id, x, y, width, ceil(height.toDouble()).toFloat())
				// The second room per row gets only its first window.
				if (j != 1) sheet.addWindow(id, x + width + hspace, y, width, ceil(height.toDouble()).toFloat())
				x += (width + hspace) * 2
			}
			y += height + vspace
		}
	}

	private fun addTenthTiles() {
		val scale = vectorScale
		var y: Float = 114.55f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		for (i in 0..20) {
			// x is fixed, so this block is a single column of 21 two-window rooms.
			val x: Float = 965.6f * scale
			val id: Int = WindowIds.nextId()
			sheet.roomCount++

			sheet.addWindow(id, x, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
			sheet.addWindow(id, x + width + hspace, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())

			y += height + vspace

		}

	}

	private fun addEleventhTiles() {
		val scale = vectorScale
		var y: Float = 114.55f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale
		for (i in 0..9) {
			var x: Float = 975.9f * scale
			for (j in 0..2) {
				val id: Int = WindowIds.nextId()
				sheet.roomCount++

				sheet.addWindow(id, x, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				sheet.addWindow(id, x + width + hspace, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				x += (width + hspace) * 2
			}
			y += height + vspace
		}
	}

	private fun addTwelfthTiles() {
		val scale = vectorScale
		var y: Float = 152f * scale
		val width: Float = 3.5f * scale
		val height: Float = 1.5f * scale
		val hspace: Float = 1f * scale
		val vspace: Float = 2.1f * scale

		for (i in 0..15) {
			var x: Float = 975.8f * scale
			for (j in 0..8) {
				val id: Int = WindowIds.nextId()
				sheet.roomCount++

				sheet.addWindow(id, x, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				sheet.addWindow(id, x + width + hspace, y, ceil(width.toDouble()).toFloat(), ceil(height.toDouble()).toFloat())
				x += (width + hspace) * 2
			}
			y += height + vspace
		}
	}



	/**
	 * If a child named body_mc exists, it gets the plain distance transform and snow_mc, if
	 * present, gets the "snow" variant. Otherwise the whole container gets the plain transform. A
	 * fresh transform is then filled with the "light" variant and handed to the window light as
	 * its room transform.
	 */
	private fun applyColorTransforms() {
		val content: Container = container
		var mc = content.getChildByNameOrNull("body_mc")
		if (mc != null) {
			val snowMc = content.getChildByNameOrNull("snow_mc")
			if (snowMc != null) {
				setDistanceColorTransform(snowMc, 1500f, "snow")
			}
		} else {
			mc = content
		}
		setDistanceColorTransform(mc, 1500f)
		val airVector = ColorTransformUtil.create()
		ColorTransforms.updateColorTransform(context, airVector, 1500f, "light")
		lights.setRoomTransform(airVector)
	}

	/**
	 * Moment and location are set before the transforms are applied.
	 */
	private fun update() {
		lights.moment = context.moment
		lights.location = context.getLocation()
		applyColorTransforms()
	}

	override fun doAttach() {
		lights = TwilightWindowLight(2154)
		lights.name = "Telvovo"
		container.addChild(lights)
		sheet = lights.sheet
		sheet.name = lights.name
		// The call order fixes the order in which ids are drawn from WindowIds. In total 1109
		// rooms and 2129 windows are added.
		addFirstTiles()
		addSeventhTiles()
		addEighthTiles()
		addNinthTiles()
		addTenthTiles()
		addEleventhTiles()
		addTwelfthTiles()
		addSecondTiles()
		addThirdTiles()
		addFourthTiles()
		addFifthTiles()
		addSixthTiles()
		// Runs once, after every window has been added.
		sheet.rebuild()

		update()
	}

	override fun doDetach() {
		// The light is taken out of the display tree before it is disposed.
		container.removeChild(lights)
		lights.dispose()
	}

	override fun doLandscapeContextChange(delta: ContextDelta) {
		// A full change already includes the color step through update, so the light branch is
		// only needed when delta.all is false.
		if (delta.all) {
			update()
		} else if (delta.light) {
			applyColorTransforms()
		}
	}

	override fun doPlay(play: Boolean) {
		// Forwards play state unchanged.
		lights.play = play
	}

	companion object {

	}
}
