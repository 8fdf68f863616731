/*
 * Describes a place on the road network: the road it belongs to (a Street or an Avenue), an X or Z
 * position along it, a direction, an anchor and an id under which the street registers it. The
 * alias members bindName, x, z, setGate and getGate read and write the same fields as locationId,
 * positionX, positionZ and gate. Subclasses hook into attach and detach and may give a man a
 * script through createManBehavior.
 */
package app.street

import script.Script
import welrivex.man.Man

public open class RoadLocation {
    companion object

    @JvmField
    public var locationId: String? = null
    @JvmField
    public var road: Road? = null
    /**
     * The JVM names keep the property accessors from clashing with the explicit setGate and
     * getGate functions declared below.
     */
    @set:JvmName("assignGate") @get:JvmName("gateSegment")
    public var gate: RoadSegment? = null
    @JvmField
    public var positionX: Float = Float.NaN
    @JvmField
    public var positionZ: Float = Float.NaN
    @JvmField
    public var direction: Int = 0
    /**
     * -1 means no anchor; getPosition treats 1 as the street's start and 2 as its end.
     */
    public var anchor: Int = -1
    public var fixed: Boolean = false
    public var offset: Float = Float.NaN
        private set

    /** The location's id under the name door spawners give it: locationId. */
    public var bindName: String?
        get() = locationId
        set(value) {
            locationId = value
        }

    /** positionX and positionZ under their short names. */
    public var x: Float
        get() = positionX
        set(value) {
            positionX = value
        }

    public var z: Float
        get() = positionZ
        set(value) {
            positionZ = value
        }

    /** The lane it lies on, under the call form the vehicles use. */
    public fun setGate(value: RoadSegment?) {
        gate = value
    }

    public fun getGate(): RoadSegment? = gate

    public open fun onAttached() {
    }

    public open fun onDetached() {
    }

    /**
     * On a Street, anchor 1 gives startX, anchor 2 gives endX and any other anchor gives
     * positionX. For an Avenue or a null road the result is positionZ.
     */
    public fun getPosition(): Float {
        val road = road
        return if (road is Street) {
            if (anchor == 1) {
                (road as Street).startX
            } else if (anchor == 2) {
                (road as Street).endX
            } else {
                positionX
            }
        } else {
            positionZ
        }
    }

    override fun toString(): String {
        // Stays empty when the road is neither a Street nor an Avenue, including when it is null.
        var result = ""
        val road = road
        if (road is Street) {
            result = "street, id=" + (road as Street).id
            result += ", x=" + positionX + ", anchor=" + anchor + ", direction=" + direction
        } else if (road is Avenue) {
            result = "avenue, id=" + (road as Avenue).id
            result += ", z=" + positionZ + ", anchor=" + anchor + ", direction=" + direction
        }
        return result
    }

    /**
     * The base returns null, meaning the location gives the man no script.
     */
    public open fun createManBehavior(man: Man): Script? {
        return null
    }
}
