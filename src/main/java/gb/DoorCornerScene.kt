/*
 * Builds a door scene with decoration and a house rig of five plain settings, where the one named
 * "w4" owns the door actor.
 */
package gb

import kd.DecorationFactory
import ke.BaseDoorScene
import house.Door as DoorActor
import rs.lib.mp.pixi.PixiPoint

class DoorCornerScene(path: String, z: Float) : BaseDoorScene(path, z) {

    /**
     * Assigned in createRooms, so any read before that throws.
     */
    lateinit var door: DoorActor

    init {
        DecorationFactory.create(this, 100f, 5f, z)
    }

    override fun createRooms() {
        val rig = getHouse().createRig()

        rig.addSettings("w1")
        rig.addSettings("w2")
        rig.addSettings("w3")
        rig.addSettings("w5")
        val w4SettingsRef = rig.addSettings("w4")
        val door = DoorActor(w4SettingsRef)
        this.door = door
        door.openSound = "door_open-02"
        door.closeSound = "door_close-02"
        // Both coordinates are design units; with a vector scale of 1.5 the point becomes 85.5,
        // 1650.
        door.setLocation(PixiPoint(57 * getVectorScale(), 1100 * getVectorScale()))
        door.enterOffset = 8
        door.motion().setSpeed(120f)
        door.motion().setDirection(2)
        w4SettingsRef.add(door)
    }
}
