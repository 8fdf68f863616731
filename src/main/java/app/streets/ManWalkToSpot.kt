/*
 * Adds a man to the area, showing the Front armature's default animation. After a random wait, or
 * on an interaction, it removes him from the area and runs a route script from his current world
 * position.
 */
package app.streets

import script.ScriptBase
import util.RandomUtils
import rs.lib.mp.pixi.InteractionEvent
import welrivex.man.Man
import welrivex.man.ManRouteScript
import welrivex.man.ManScriptBase

class ManWalkToSpot(private val area: StreetLocations, man: Man) : ManScriptBase(man) {
	override fun doStart() {
		val switcher = man.getArmatureSwitcher()
		switcher.selectArmature("Front")
		val armature = switcher.requireArmature()
		val skin = armature.animation
		skin.play("default")
		area.addMan(man)
		val wait = DelayedAction(man)
		// RandomUtils picks a number from 20 to 120, which is then scaled by 1000.
		val time = RandomUtils.nextLong(20, 120) * 1000
		wait.setDelay(time)
		wait.onFinished.add { event: script.Script.ScriptEvent? ->
			checkNotNull(event)
			// Skips the walk if the finished script has been disposed.
			if (event.script.isDisposed) return@add
			walkToLocation()
		}
		addBehavior(wait)
	}

	override fun handleEvent(e: InteractionEvent) {
		walkToLocation()
	}

	private fun walkToLocation() {
		val life = area.welriVex
		val menController = life.menController
		// Removing the man first takes him out of the area's men list before the route is planned.
		area.removeMan(man)
		val route = StreetLocation(area)
		route.positionX = man.worldX
		route.positionZ = man.worldZ
		val walkStart = route
		val walkFinish = menController.chooseRouteFinish(man, walkStart)
		val positions = menController.streetRouter.findRoute(walkStart, walkFinish)
		val script = ManRouteScript(man, positions)
		man.runScript(script)
	}
}
