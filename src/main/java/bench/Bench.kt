package bench

import app.street.Road
import app.street.RoadLocation
import app.street.Street
import app.street.WelriVex
import random.Random
import rs.lib.mp.pixi.DisplayObject
import script.Script
import util.RandomTimer
import welrivex.man.Man
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A bench by a street: a part drawn from the art of its name, with seatCount places spread over its
 * x range. A man sent to a free place walks there and sits (SitScript) for a while.
 */
open class Bench(
    private val welriVex: WelriVex,
    @JvmField val street: Street,
    name: String,
    distance: Float,
    private val seatCount: Int
) : LandscapePart(name) {
    /** The depth men sit at: a seated man stays on the ground line of his seat. */
    @JvmField
    var seatZ = Float.NaN
    /** The pseudo depth the station gives its seated men (a depth order, not a place on the ground). */
    @JvmField
    var manZ = Float.NaN
    private var depthFactor = 1f
    /**
     * Until setRange is called, min and max are both 0, so every place sits at x 0.
     */
    private var range = RandomTimer(0f, 0f)
    private var decorated = true
    private var enabled = true
    @JvmField
    val places: Array<Place> = Array(seatCount) { Place(this, it) }

    init {
        setDistance(distance)
    }

    /** A place to sit, with an item that may lie on it (a bag, a newspaper). */
    class Place(@JvmField val bench: Bench, @JvmField val index: Int) {
        @JvmField
        var occupant: Man? = null
        @JvmField
        var sprite: DisplayObject? = null
        @JvmField
        var disposable = true

        /** The man on the place: its occupant. */
        val man: Man?
            get() = occupant

        /** The x of the place, within the bench's range. */
        fun positionX(): Float = bench.placeX(index)
    }

    /** Hears a seated man who gets up from a place: it sends him on instead of the men controller. */
    interface SeatListener {
        fun onSeat(seat: Place, man: Man)
    }

    @JvmField
    var seatListener: SeatListener? = null

    /** The depth men sit at, under the name a house's bench is given it. */
    var depth: Float
        get() = seatZ
        set(value) {
            seatZ = value
        }

    /** The x its house area gives it; the art stands where the art draws it, under its places. */
    var x = Float.NaN

    fun isAvailable(): Boolean = isEnabled()

    fun hasSeats(): Boolean = hasFreeSeat()

    /** Takes a free place for the man, or null when none is free. */
    fun reserveSeat(man: Man): Place? {
        // findPlace only picks a free place. Setting its occupant here is what takes it, so
        // hasFreeSeat and later finds skip it.
        val place = findPlace(man)?.place ?: return null
        place.occupant = man
        return place
    }

    fun setDepthFactor(depthFactor: Float) {
        this.depthFactor = depthFactor
    }

    fun setRange(range: RandomTimer) {
        this.range = range
    }

    fun setDecorated(decorated: Boolean) {
        this.decorated = decorated
    }

    fun setVisible(visible: Boolean) {
        // Hiding the bench also makes isAvailable false. With no container yet, only the flag
        // changes.
        enabled = visible
        container?.isVisible = visible
    }

    fun isEnabled(): Boolean = enabled

    fun seatCount(): Int = seatCount

    /** How likely a seat is taken at full daylight. */
    fun sitChance(): Float = 0.5f

    fun hasFreeSeat(): Boolean = places.any { it.occupant == null }

    internal fun placeX(index: Int): Float {
        val min = range.getMin()
        val max = range.getMax()
        // One seat stands in the middle, which also keeps the divisor off zero. More seats spread
        // from min to max, e.g. range 100..200 with 3 seats gives 100, 150 and 200.
        return if (seatCount == 1) (min + max) / 2 else min + (max - min) * index / (seatCount - 1)
    }

    private fun locationOf(place: Place): BenchLocation {
        val location = BenchLocation(place)
        location.road = street
        location.positionX = placeX(place.index)
        location.positionZ = seatZ
        return location
    }

    /** A free place for the man, or null. */
    fun findPlace(man: Man): BenchLocation? {
        // Finding leaves the place free; reserveSeat or SitScript takes it by setting its
        // occupant.
        val free = places.filter { it.occupant == null }
        if (free.isEmpty()) return null
        // coerceAtMost keeps the index inside the list should the draw reach 1.
        return locationOf(free[(Random.nextFloat() * free.size).toInt().coerceAtMost(free.size - 1)])
    }

    fun findSpot(man: Man): BenchLocation? = findPlace(man)

    /** Seats the man at the index's place at once, or null when it is taken. */
    fun takeSeat(man: Man, index: Int): BenchLocation? {
        // An index outside 0 until seatCount throws.
        val place = places[index]
        if (place.occupant != null) return null
        place.occupant = man
        return locationOf(place)
    }
}

/** A bench's place as a route point: a man who reaches it sits down. */
class BenchLocation(@JvmField val place: Bench.Place) : RoadLocation() {
    @JvmField
    val seat: Bench.Place = place

    /** The place's own point, on the given road: its x on the bench, at the bench's seat depth. */
    constructor(road: Road?, place: Bench.Place) : this(place) {
        // The road is the caller's and may differ from the bench's street.
        this.road = road
        positionX = place.positionX()
        positionZ = place.bench.seatZ
    }

    fun seat(): Bench.Place = place

    /**
     * SitScript's three-argument constructor makes the man the place's occupant before the script
     * is built.
     */
    override fun createManBehavior(man: Man): Script = SitScript(place.bench, this, man)
}
