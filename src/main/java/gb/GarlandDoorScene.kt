/*
 * Builds a door scene with decoration, a blinking garland light part and a ten-entry house rig
 * whose "w10" settings own the door actor. The constructor adds the light part and decoration
 * once, and createRooms adds the rooms and the door.
 */
package gb

import app.lighting.LightPart
import kd.DecorationFactory
import ke.BaseDoorScene
import house.Door as DoorActor
import rs.lib.mp.pixi.PixiPoint
import light.LightWindow as SettingsTrigger

class GarlandDoorScene(path: String, z: Float) : BaseDoorScene(path, z) {

    lateinit var door: DoorActor

    init {
        DecorationFactory.create(this, 130f, 0f, z)
        val lightPart = LightPart("garland")
        lightPart.setDistance(245f)
        lightPart.period = 2000
        lightPart.threshold = 0.1f
        lightPart.speed = 0.5f
        lightPart.setStyle(1)
        add(lightPart)
    }

    override fun createRooms() {
        val rig = getHouse().createRig()
        val l1 = rig.addLitSettings("w1")
        l1.add(SettingsTrigger(l1, "w2"))
        rig.addLitSettings("w3")
        rig.addSettings("w4")
        rig.addSettings("w5")
        // addTrigger pairs the settings just added with the named trigger, which gives "w7" for
        // "w6" and "w9" for "w8".
        rig.addTrigger(rig.addSettings("w6"), "w7")
        rig.addTrigger(rig.addSettings("w8"), "w9")
        val w10ref = rig.addSettings("w10")
        val door = DoorActor(w10ref)
        this.door = door
        door.openSound = "door_open-02"
        door.closeSound = "door_close-01"
        door.setLocation(PixiPoint(315 * getVectorScale(), 1103 * getVectorScale()))
        // Unlike the other door scenes in this package, the enter offset is 0 rather than 8.
        door.enterOffset = 0
        door.motion().setSpeed(120f)
        door.motion().setDirection(2)
        w10ref.add(door)
    }
}
