package house

import light.BuildingLights
import rs.lib.mp.pixi.Container
import rs.lib.mp.time.Ticker
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A building of the street: a part of the art with walls that hold doors. The doors are made by
 * initDoors when the building attaches, once the view's vector scale is known.
 */
open class Building(path: String, val bitmapScale: Float) : LandscapePart(path) {
    val model = BuildingModel()

    init {
        // The building stands at that distance: its lights and the life in its windows are drawn for it.
        distance = bitmapScale
    }

    /** Where walkers go in (HouseEntrance.add). */
    val entrances = ArrayList<HouseEntrance>()
    private var lights: BuildingLights? = null
    private var lightsBuilt = false
    /**
     * Kept so that a visibility set before attach reaches the container when it attaches.
     */
    private var shown = true

    /** Shows or hides the building. */
    fun setVisible(visible: Boolean) {
        shown = visible
        if (isAttached) container.isVisible = visible
    }

    /** A building the art places in its street's own art (the town's first line) is shown there. */
    override fun doCreateContainer(parentContainer: Container): Container =
        parentContainer.getChildByNameOrNull(name) as? Container ?: super.doCreateContainer(parentContainer)

    override fun doAttach() {
        container.isVisible = shown
        // Doors are made only while no wall exists. Once initDoors adds a wall, re-attaching does
        // not make them again. An initDoors that adds no wall runs again on every attach.
        if (model.walls.isEmpty()) initDoors()
        if (!lightsBuilt) {
            // The flag, not lights, guards this, so buildLights runs once even if it never creates
            // lights.
            lightsBuilt = true
            buildLights()
        }
        // Null when buildLights never called lightController.
        lights?.attach()
    }

    override fun doDetach() {
        lights?.detach()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (delta.colorsChanged || delta.location) lights?.update()
    }

    override fun doPlay(play: Boolean) {
        lights?.setPlay(play)
    }

    protected open fun initDoors() {
    }

    /** Declares the building's rooms, windows and doors (lightController), once, at the first attach. */
    protected open fun buildLights() {
    }

    /**
     * Created on the first call and kept, so every call returns the same controller.
     */
    fun lightController(): BuildingLights = lights ?: BuildingLights(this).also { lights = it }

    fun getTicker(): Ticker = context.stage.ticker
}

/** The walls of a building, by id. */
class BuildingModel {
    val walls = Walls()
}

class Walls {
    private val walls = LinkedHashMap<String, Wall>()

    /**
     * Asking for an unknown id creates and keeps an empty wall, so isEmpty then turns false.
     */
    fun getWall(id: String): Wall = walls.getOrPut(id) { Wall(id) }

    fun isEmpty(): Boolean = walls.isEmpty()
}

/** A wall of a building and the doors in it. */
class Wall(val id: String) {
    val doors = ArrayList<Door>()

    fun addDoor(door: Door) {
        doors.add(door)
    }
}

/** A place where walkers go into a building: x along it and y up from its base line, in vector units, at a distance. */
class HouseEntrance(val building: Building, val x: Float, val y: Float, val distance: Float) {
    companion object {
        @JvmStatic
        fun add(building: Building, x: Float, y: Float, distance: Float): HouseEntrance =
            HouseEntrance(building, x, y, distance).also { building.entrances.add(it) }
    }
}
