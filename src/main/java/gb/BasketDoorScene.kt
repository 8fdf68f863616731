/*
 * Sets up a door scene with decoration, a blinking garland light part and a house rig whose "w4"
 * settings hold the single door actor. The constructor adds the decoration and the light part, and
 * createRooms builds the rig, the door and a "basket" landscape part.
 */
package gb

import app.lighting.LightPart
import kd.DecorationFactory
import parts.StaticLandscapePart as SimplePart
import ke.BaseDoorScene
import house.Door as DoorActor
import rs.lib.mp.pixi.PixiPoint

class BasketDoorScene(path: String, z: Float) : BaseDoorScene(path, z) {

    /**
     * Set only in createRooms, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var door: DoorActor

    init {
        DecorationFactory.create(this, 15f, 17f, z)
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
        rig.addDimSettings("w1")
        rig.addDimSettings("w2")
        rig.addSettings("w3")
        val sw4 = rig.addSettings("w4")
        val door = DoorActor(sw4)
        this.door = door
        door.openSound = "door_open-03"
        door.closeSound = "door_close-01"
        // Coordinates are in design units multiplied by the vector scale, so at a scale of 2 the
        // door sits at 1794, 2210.
        door.setLocation(PixiPoint(897 * getVectorScale(), 1105 * getVectorScale()))
        door.enterOffset = 8
        door.motion().setSpeed(120f)
        door.motion().setDirection(2)
        sw4.add(door)
        rig.addLitSettings("w5")
        add(SimplePart("basket", 245f))
    }
}
