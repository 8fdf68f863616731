/*
 * Builds a door scene whose house rig mixes lit settings, settings with triggers and plain
 * settings. The door's settings object is built separately as a LightSettings instead of coming
 * from the rig.
 */
package gb

import ke.BaseDoorScene
import house.Door as DoorActor
import rs.lib.mp.pixi.PixiPoint
import light.LightSettings
import light.LightWindow as SettingsTrigger

class DoorStepScene(path: String, z: Float) : BaseDoorScene(path, z) {

    lateinit var door: DoorActor

    override fun createRooms() {
        val rig = getHouse().createRig()

        // The "w2" trigger is built with the lit "w1" settings and added to them, so it belongs to
        // those settings.
        val l1 = rig.addLitSettings("w1")
        l1.add(SettingsTrigger(l1, "w2"))
        rig.addLitSettings("w3")
        rig.addTrigger(rig.addSettings("w4"), "w5")
        rig.addTrigger(rig.addSettings("w6"), "w7")
        rig.addSettings("w8")
        rig.addSettings("w9")
        // Built with this scene and 1, not through rig.
        val w10 = LightSettings(this, 1)
        val door = DoorActor(w10)
        this.door = door
        door.openSound = "door_open-01"
        door.closeSound = "door_close-01"
        door.setLocation(PixiPoint(1103 * getVectorScale(), 1103 * getVectorScale()))
        door.enterOffset = 8
        door.motion().setSpeed(120f)
        door.motion().setDirection(2)
        w10.add(door)
    }
}
