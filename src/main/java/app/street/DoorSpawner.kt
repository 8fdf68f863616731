package app.street

import app.town.car.LaneArea
import house.Door
import welrivex.man.Man

/**
 * Exposes a door as a walker location. It takes x from the door's location and z by projecting
 * that location's y. A man entering goes through the door and opens it. A man leaving is passed to
 * spawnHandler, which must be set before any leave.
 */
open class DoorSpawner(welriVex: WelriVex, door: Door, entrance: String?) : WalkerBase() {
    lateinit var spawnHandler: SpawnHandler
    var laneArea: LaneArea? = null
    val door: Door

    init {
        this.door = door
        bindName = entrance
        x = door.getLocation().x
        z = welriVex.getView().getProjector().project(this.door.getLocation().y)
    }

    override fun onManEnter(man: Man) {
        door.enter(man)
        isActive = true
    }

    /**
     * Every change of the active flag also opens or closes the door.
     */
    override var isActive: Boolean
        get() = super.isActive
        set(active) {
            super.isActive = active
            door.setOpen(active)
        }

    override fun onManLeave(man: Man) {
        spawnHandler.onSpawn(this, man)
    }

    fun interface SpawnHandler {
        fun onSpawn(spawner: DoorSpawner, man: Man)
    }
}
