/*
 * Keeps a street crowd filled to a target size. The target is the daylight factor times maxMen,
 * doubled on a notable date and raised by 2 during a festival. start() seeds benches, cafe chairs,
 * extra areas and walkers. It then sets a random delay timer, and each timeout of that timer
 * launches one more man on a route. Changes of the moment and of the festival re-arm the timer or
 * toggle the Santa controller. Men built here get exitListener, so an exit detaches and disposes
 * them, while addMan/removeMan keep the men list and the count metric in step. dispose() must
 * detach the listeners and is a no-op on repeat calls.
 */
package app.street

import java.util.ArrayList

import bench.BenchLocation as BenchSpot
import bench.SitScript
import app.cafe.CafeChairLocation
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import core.Logger
import util.RandomUtils
import random.Random
import telemetry.Telemetry
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent as Actor2dEvent
import welrivex.man.Man
import welrivex.man.ManFactory
import welrivex.man.ManRouteScript
import welrivex.man.RiderScript
import welrivex.man.StreetRouter
import app.streets.ManWalkToSpot
import app.streets.StreetLocations as RouteObjectBase

open class MenController(val welriVex: WelriVex) {
    /**
     * Created by updateSantaController the first time the festival is active, and released and
     * cleared in dispose.
     */
    var santaController: SantaController? = null
        private set
    val daylightCurve = DaylightCurve(welriVex.context)

    /** The crowd's density: the daylight factor, which a shot pins. */
    val density: DaylightCurve
        get() = daylightCurve
    /**
     * Scales the daylight factor. For example, a factor of 7/12 gives (12 * 7/12).toInt() = 7 men.
     */
    var maxMen = 12
    private var disposed: Boolean = false

    val streetRouter = StreetRouter(welriVex)
    private val clock = welriVex.context.engine.ticker

    private val randomDelayTimer: RandomDelayTimer = RandomDelayTimer(clock)
    val manFactory = ManFactory(welriVex.creatureContext)

    /**
     * Clock time after which the next populating tick sends a man to the cafe. updateNextTime sets
     * it and leaves it unchanged when there is no cafe.
     */
    private var nextUpdateTime = -1.0f

    private val contextListener = object : EventListener<DeltaEvent> {
        // Only deltas in which the moment changed re-evaluate the target count. Other context
        // changes are ignored.
        override fun onEvent(value: DeltaEvent) {
            val delta = value.delta as ContextDelta
            if (delta.momentModelDelta?.moment == true) {
                updateCrowd()
            }
        }
    }


    private val festivalListener = object: EventListener<Any?> {
        override fun onEvent(value: Any?) {
            updateSantaController()
        }
    }

    private val tickListener = object : EventListener<Any?> {
        // Each timeout launches exactly one man with populate = true, then hands the timer a fresh
        // threshold.
        override fun onEvent(value: Any?) {
            updateFromTick(true)
            updateCrowd()
        }
    }

    private val exitListener = object : EventListener<Actor2dEvent> {
        // The listener is removed before dispose, so the man's onExit keeps no reference to it.
        // The man is removed from the scene only if he is still attached.
        override fun onEvent(value: Actor2dEvent) {
            val man = value.actor as Man
            man.onExit.remove(this)
            if (welriVex.isActorAttached(man)) {
                welriVex.removeActor(man)
            }
            man.dispose()
        }
    }

    private val men = ArrayList<Man>()

    /**
     * Builds a type 6 walker that may sit but not run. The flags are set before setup(), and
     * exitListener is attached.
     */
    private fun createWalker(): Man {
        val man = manFactory.create(6)
        with(man) {
            canSit = true
            canRun = false
            setup()
        }
        man.onExit.add(exitListener)
        return man
    }

    private fun randomEntranceLocation(): WalkerBase {
        val index: Int  = (welriVex.locations.size * Random.nextFloat()).toInt()
        return welriVex.locations[index] as WalkerBase
    }

    /**
     * Men with profileProjection always start at a random street point. Others start on a street
     * or an avenue with even odds, and on a street when there are no avenues.
     */
    private fun chooseAvenueStart(man: Man): RoadLocation {
        if (man.profileProjection) {
            return randomPointOnStreet(null)
        }

        return if (Random.nextFloat() < 0.5 || man.profileProjection || welriVex.avenues.size == 0) {
            randomPointOnStreet(null)
        }
        else {
            avenueLocation()
        }
    }


    /**
     * A 20% chance applies on a notable date. Failing that, a 10% chance applies while the
     * festival is active. Otherwise null is returned, so createMan falls back to the factory.
     */
    private fun createFestivalMan(): Man? {
        val context = welriVex.context
        val isNotableDate = context.calendar().isNotableDate(3)
        if (isNotableDate && Random.nextFloat() < 0.2 ||
                context.festival.isActive() && Random.nextFloat() < 0.1) {
            val man = manFactory.create(5)
            man.setup()
            return man
        }
        return null
    }

    /**
     * Only in the open windows 8 < hour < 9 and 14 < hour < 16 is there a 50% chance of a type 4
     * man. Otherwise the result is null.
     */
    private fun createRainShelterMan(): Man? {
        val morning = isMorning()
        if (morning) {
            if (Random.nextFloat() < 0.5) {
                val man = manFactory.create(4)
                man.setup()
                return man
            }
        } else {
            if (isAfternoon()) {
                if (Random.nextFloat() < 0.5) {
                    val man = manFactory.create(4)
                    man.setup()
                    return man
                }
            }

        }
        return null
    }

    private fun updateNextTime() {
        val cafe = welriVex.cafe ?: return
        // The cafe's spawn interval is divided by curveValue and by the chair count. For example,
        // an interval of 60, a curveValue of 0.5 and 10 chairs give 60 / 0.5 / 10 = 12.
        val period = (1 / cafe.curveValue)*cafe.spawnTimer.getInterval() / cafe.getChairCount()
        nextUpdateTime = clock.time + period
    }

    private fun updateCrowd() {
        val count = targetMenCount()
        // The timer gets the target count as its threshold. updateCountMetric supplies the current
        // count separately.
        randomDelayTimer.periodMs = 20000.0f
        randomDelayTimer.setThreshold(count)
        randomDelayTimer.refresh()
    }

    private fun updateSantaController() {
        val context = welriVex.context
        val festive = context.festival.isActive()
        // The controller is created only once the festival is on. After that it is kept and only toggled.
        if (festive  && santaController == null) santaController = SantaController(this)
        santaController?.setEnabled(festive)
    }

    private fun startCafeRoute() {
        val cafe = welriVex.cafe
        // A closed cafe, bad weather or no free chair returns without creating a man.
        if (cafe == null || !cafe.isOpen || !(cafe.isWeatherOk())) return
        val chair = cafe.chooseChair(true) ?: return

        val man = createWalker()
        val routeStart = welriVex.menController.randomRouteStart(man)
        val route = welriVex.menController.streetRouter.findRoute(routeStart, chair)
        val script = ManRouteScript(man, route)
        man.runScript(script)
    }

    private fun targetMenCount(): Int {
        val context = welriVex.context
        // The result is zero while men are switched off or no temperature is provided.
        if (!WelriVex.startMenu || !context.weather().temperature.isProvided()) {
            return 0
        }

        // Example: a factor of 7/12 with maxMen 12 gives 7; a notable date raises it to 14, and an
        // active festival adds 2 for 16.
        val f = daylightCurve.daylightFactor
        var count = (maxMen * f).toInt()
        if (context.calendar().isNotableDate(3)) {
            count *= 2
        }
        if (context.festival.isActive()) {
            count += 2
        }
        return count
    }

    private fun isAfternoon(): Boolean {
        val localTime = welriVex.context.moment.localRealHour
        return localTime > 14 && localTime < 16
    }

    private fun isMorning(): Boolean {
        val t = welriVex.context.moment.localRealHour
        return t > 8 && t < 9
    }

    private fun updateCountMetric() {
        // Called after every add and remove, so the timer and the monitor both see the live size
        // of men.
        val count = men.size
        randomDelayTimer.setCount(count)
        welriVex.context.monitor.setMenCount(count)
    }

    /**
     * Each seat of an enabled bench is tried independently, with the chance sitChance times the
     * daylight factor. For example, 0.5 × 0.5 gives a 25% chance for each seat.
     */
    private fun seatBenchMen() {
        val f = daylightCurve.daylightFactor
        val benches = welriVex.benches
        for (i in benches.indices) {
            val bench = benches[i]
            if (bench.isEnabled()) {
                val benchSeatCount = bench.seatCount()
                for (j in 0 until benchSeatCount) {
                    if (Random.nextFloat() > bench.sitChance() * f) continue
                    if (!bench.hasFreeSeat()) {
                        continue
                    }

                    // Type 6 makes createMan set canSit and clear canRun before setup.
                    val man = createMan(6)

                    man.onExit.add(exitListener)
                    val l = bench.takeSeat(man, j)
                    if (l == null) {
                        Telemetry.reportError(IllegalStateException("seat not found"))
                        continue
                    }
                    val sitScript = SitScript(bench, l)
                    // The man starts already seated instead of walking to the bench.
                    sitScript.setStartSeated(true)
                    man.runScript(sitScript)
                }
            }
        }
    }

    private fun seatPassengers() {

        val cafe = welriVex.cafe
        if (cafe == null || !cafe.isOpen || !cafe.isWeatherOk()) return
        val cafeCurve = cafe.curveValue
        val chairCount = cafe.getChairCount().toFloat()

        // sit 0.5 more
        var tableCount = cafeCurve*chairCount
        tableCount = RandomUtils.randomFloat(tableCount - 0.75f, tableCount + 0.75f) + 0.5f
        // The count is clamped to the range 0 to the chair count before flooring.
        tableCount = Math.floor(Math.min(cafe.getChairCount().toFloat(), Math.max(0f, tableCount)).toDouble()).toFloat()


        var remaining = tableCount.toInt()
        // Two or more fill the first two special chairs, which must exist. Any remainder then
        // seats just one more man on a chosen chair, so at most three are seated.
        if (remaining >= 2) {
            val specialChairs = cafe.specialChairs
            startPath(specialChairs[0])
            startPath(specialChairs[1])
            remaining -= 2
        }

        if (remaining == 0) return

        val chair = cafe.chooseChair(true)
        startPath(chair)
    }

    /**
     * Returns null if the street life is not attached
     */
    fun createAvenueEntrance(avenue: Avenue? = null): RoadLocation? {
        if (!welriVex.attached) return null
        // With no avenue given, one is picked at random. The entrance is anchor 2, direction 3, at
        // the avenue's minZ.
        val streetAvenue = avenue ?: welriVex.avenues[(Random.nextFloat() * welriVex.avenues.size).toInt()] as Avenue
        val loc = RoadLocation()
        loc.road = streetAvenue
        loc.anchor = 2
        loc.direction = 3
        loc.positionZ = streetAvenue.minZ
        loc.positionX = streetAvenue.findX(loc.positionZ, loc.direction)
        return loc
    }

    fun avenueLocation(avenue: Avenue? = null, direction_: Int = 0): RoadLocation {
        val direction = direction_
        val streetAvenue = avenue ?: welriVex.avenues[(Random.nextFloat() * welriVex.avenues.size).toInt()] as Avenue
        val r = Random
        var loc = RoadLocation()
        loc.road = streetAvenue
        // Z is uniform over the avenue's length. If it falls inside a street, it moves 1 past that
        // street's maxZ or minZ, with even odds.
        loc.positionZ = streetAvenue.minZ + (streetAvenue.maxZ - streetAvenue.minZ) * r.nextFloat()
        val street = welriVex.findStreetAt(loc.positionZ)
        if (street != null) {
            // z lies on a street - move it just outside the street
            loc.positionZ = if (r.nextFloat() < 0.5) (street.maxZ + 1) else (street.minZ - 1)
        }
        // With direction 0, as chooseAvenueStart passes it, direction and X keep RoadLocation's
        // defaults.
        if (direction != 0) {
            loc.direction = direction
            loc.positionX = streetAvenue.findX(loc.positionZ, loc.direction)
        }
        return loc
    }

    fun findRoute(start: RoadLocation, finish: RoadLocation): ArrayList<RoadLocation> {
        return streetRouter.findRoute(start, finish)
    }

    fun chooseRouteFinish(man: Man, start: RoadLocation, avenueBias: Boolean=false): RoadLocation {
        // Men with profileProjection finish at the other end of their own street. A start anchor
        // of 1 gives 2, -1 gives a random end, and any other anchor gives 1. check throws
        // IllegalStateException if the start road is not a Street.
        return if (man.profileProjection) {
            check(start.road is Street) { "start.road is not Street for profileProjection" }
            var anchor = 1
            when (start.anchor) {
                1 -> anchor = 2
                -1 -> anchor = if (Random.nextFloat() < 0.5) 1 else 2
            }
            if (start.road !is Street) {
                Logger.error("road is not Street")
            }
            streetEntrance(start.road as Street, anchor)
        } else chooseRoute(man, start, avenueBias)
    }

    fun randomStreet(): Street {
        // Only streets listed in manStreetIndices can be chosen.
        val index = welriVex.manStreetIndices[(Random.nextFloat() * welriVex.manStreetIndices.size).toInt()]
        return welriVex.streets[index] as Street
    }

    fun streetEntrance(street_: Street? = null, anchor_: Int = -1): RoadLocation {
        val street = street_ ?: randomStreet()
        val loc = RoadLocation()
        loc.road = street
        var anchor = anchor_
        if (anchor == -1) {
            anchor = if (Random.nextFloat() < 0.5) 1 else 2
        }
        loc.anchor = anchor

        // Anchor 1 enters at minX heading in direction 2. Any other anchor enters at maxX heading
        // in direction 1.
        if (loc.anchor == 1) {
            loc.positionX = street.minX
            loc.direction = 2
        }
        else {
            loc.positionX = street.maxX
            loc.direction = 1
        }

        // choose position along z
        loc.positionZ = street.minZ + (street.maxZ - street.minZ) * (1 - Random.nextFloat())
        return loc
    }

    fun randomPointOnStreet(street: Street?): RoadLocation {
        val streetReal = street ?: randomStreet()

        val loc = RoadLocation()
        loc.road = streetReal
        loc.positionX = streetReal.interpolateX()
        loc.positionZ = streetReal.interpolateZ()
        loc.direction = if (Random.nextFloat() < 0.5) 1 else 2
        return loc
    }

    /** The most men the street holds: maxMen. */
    fun setMaxCount(count: Int) {
        maxMen = count
    }

    /** Seats a new man at the chair (startPath). */
    fun seatOnChair(chair: CafeChairLocation?) = startPath(chair)

    fun startPath(chair: CafeChairLocation?) {
        val man = createWalker()
        // The walker is placed at the chair first, and then the chair is told of him. With a null
        // chair, onManEnter is skipped.
        man.placeAt(chair)
        chair?.onManEnter(man)
    }

    fun startRider() {
        val rider = createManOfType(1)
        val gates = welriVex.gateLocations
        // The rider script starts only when the picked gate is a DoorLocation. It is managed and
        // driven by the engine ticker.
        val gate = gates[(Random.nextFloat() * gates.size).toInt()] as? DoorLocation
        if (gate != null) {
            val anchor = if (Random.nextFloat() < 0.5) 1 else 2
            val riderScript = RiderScript(rider, gate, anchor)
            riderScript.setManaged(true)
            riderScript.setTicker(welriVex.context.engine.ticker)
            riderScript.start()
        }
    }

    fun start() {
        // The timeout listener is attached before seeding, and the threshold is set after seeding.
        // The context and festival listeners are added last.
        randomDelayTimer.onTimeout.add(tickListener)
        populateTo()
        updateCrowd()
        updateNextTime()
        updateSantaController()

        welriVex.context.onChange.add( contextListener)
        welriVex.context.festival.onChange.add(festivalListener)
    }

    fun addMan(man: Man) {
        men.add(man)
        updateCountMetric()
    }

    fun removeMan(man: Man) {
        val i = men.indexOf(man)
        // An unknown man is logged and ignored, so the count metric is left unchanged.
        if (i == -1) {
            Logger.error("Man.dispose(), man not found in WelriVex.men")
            return
        }
        men.removeAt(i)
        updateCountMetric()
    }

    fun createIdleMan(): Man {
        val man = manFactory.createDefault()
        man.setup()
        man.onExit.add(exitListener)
        return man
    }

    fun dispose() {
        // The disposed flag makes repeat calls return at once. Men themselves are disposed only by
        // disposeAllMen.
        if (disposed) return
        disposed = true
        welriVex.context.onChange.remove( contextListener)
        welriVex.context.festival.onChange.remove(festivalListener)
        manFactory.dispose()
        randomDelayTimer.onTimeout.remove(tickListener)
        randomDelayTimer.cancel()
        santaController?.release()
        santaController = null
    }

    open fun createMan(type: Int): Man {
        val peopleOut = isPeopleOutdoors()
        var man: Man? = null
        var type_ = type
        // A type of -1 picks by time and weather. Outdoors, a type 4 man is tried first, then the
        // festival man; if neither is made, the factory builds type 1 outdoors or type 3 indoors.
        // Example: at hour 8.5 outdoors, half of calls give type 4.
        if (type_ == -1) {
            if (peopleOut) {
                man = createRainShelterMan()
            }
            if (man == null) {
                man = createFallbackMan()
            }
            type_ = if (!peopleOut) 3 else 1
        }
        if (man == null) {
            man = manFactory.create(type_)
            if (type_ == 6) {
                man.canSit = true
                man.canRun = false
            }
            man.setup()
        }
        return man
    }

    protected open fun chooseRoute(man: Man, start: RoadLocation?, avenueBias: Boolean): RoadLocation {
        val areas: ArrayList<RouteObjectBase> = welriVex.extraObjects
        val r = Random
        val f = r.nextFloat().toDouble()
        // The chance is 0.2 per extra area. With 2 areas a finish is an area 40% of the time, and
        // with 5 or more it always is.
        if (f < 0.2 * areas.size) {
            val idx = RandomUtils.randomInt(0, areas.size - 1)
            return areas[idx].createLocation()
        }
        if (ManFactory.isType(man, 6)) {
            val benches = welriVex.sideBenches
            if (r.nextFloat() < 0.2 * benches.size) {
                val idx = RandomUtils.randomInt(0, benches.size - 1)
                val spot = benches[idx].findSpot(man)
                // A bench finish is taken only when the man starts at a BenchSpot on a different
                // bench. Otherwise the choice falls through.
                if (spot != null && start is BenchSpot && start.seat().bench != spot.seat().bench) {

                    return spot
                }
            }
        }

        val gateBias = !avenueBias && welriVex.hasGateLocations()
        // With gates and no avenue bias, an attached normal man goes to a street below 0.5, an
        // avenue below 0.75 and a gate otherwise. Without gates, the split is 0.7 street and 0.3
        // avenue. If the street is detached or the man has profileProjection, p is streetProb, so
        // no avenue is chosen.
        val avenueProb = if (gateBias) 0.5f else 0.7f
        val streetProb = if (gateBias) 0.75f else 1.0f
        val p = if (!welriVex.attached || man.profileProjection) {
            streetProb
        } else {
            avenueProb
        }
        var finish: RoadLocation? = null
        val f2 = r.nextFloat()
        if (f2 < p) {
            val idx = (r.nextFloat() * welriVex.manStreetIndices.size).toInt()
            val index = welriVex.manStreetIndices[idx]
            val street = welriVex.roads[index] as Street
            var anchor = if (r.nextFloat() < 0.5) 1 else 2
            // This keeps a man from finishing at the same street end he started from.
            if (start != null && start.road === street && start.anchor == anchor) {
                anchor = if (start.anchor == 1) 2 else 1
            }
            finish = streetEntrance(street, anchor)
        } else if (f2 < streetProb) {
            var idx = ((r.nextFloat()) * welriVex.avenues.size).toInt()
            var avenue = welriVex.avenues[idx] as Avenue
            // A different avenue is taken by moving to the next index. With only one avenue, the
            // same one is returned again.
            if (start != null && start.road === avenue) {
                idx = (idx + 1) % welriVex.avenues.size
                avenue = welriVex.avenues[idx] as Avenue
            }
            finish = createAvenueEntrance(avenue)
        } else if (f2 < 1.0f) {
            val prev = start as? WalkerBase
            finish = welriVex.randomiseGate(prev)
        }
        return checkNotNull(finish)
    }

    protected fun startRoute(populate: Boolean) {
        // The cafe route runs only on populating ticks, and only once nextUpdateTime has passed.
        // It then schedules the next one.
        val cafeLine = populate && welriVex.cafe != null && nextUpdateTime < clock.time
        if (cafeLine) {
            startCafeRoute()
            updateNextTime()
            return
        }

        // 10% of populating ticks send a rider instead, when vehicles are on and gates exist.
        if (populate && Random.nextFloat() < 0.1 && WelriVex.startVehicles && welriVex.vehiclesController != null && welriVex.hasGateLocations()) {
            startRider()
            return
        }

        val man = createMan(-1)
        man.onExit.add(exitListener)

        var needSkipAvenue = false
        var afternoonRush = false
        // A type 4 man in the morning finishes with avenueBias set, which turns off the gate split
        // in chooseRoute. In the afternoon he skips the entrance start.
        if (man.type == 4) {
            if (isMorning()) needSkipAvenue = true else if (isAfternoon()) afternoonRush = true
        }

        if (populate && !afternoonRush && Random.nextFloat() < 0.25) {
            val loc = randomEntranceLocation()
            // An inactive entrance takes the man through onManLeave and no street route is
            // started.
            if (!loc.isActive) {
                // Out of a house door, he would sit on its area's bench.
                man.canSit = true
                loc.onManLeave(man)
                return
            }
        }

        // Populating ticks start at a street or avenue entrance. Initial fill starts at a street
        // point or a mid-avenue location.
        val start = if (populate) {
            randomRouteStart(man)
        } else {
            chooseAvenueStart(man)
        }
        val finish = chooseRouteFinish(man, start, needSkipAvenue)
        val route = streetRouter.findRoute(start, finish)
        val script = ManRouteScript(man, route)
        man.runScript(script)
    }

    protected fun isPeopleOutdoors(): Boolean {
        val context = welriVex.context
        val t = context.moment.localRealHour
        val wt = context.weather().feelsLikeTemperature.safeValue
        var peopleOut = true
        // People are indoors before hour 7, after hour 21, or when the feels-like temperature is
        // below -30. A NaN feels-like temperature is ignored.
        peopleOut = if (t < 7) false else peopleOut
        peopleOut = if (t > 21) false else peopleOut
        peopleOut = if (!java.lang.Float.isNaN(wt) && wt < -30) false else peopleOut
        return peopleOut
    }

    fun populate() = populateTo()

    fun populateTo(i: Int = -1) {
        if (!WelriVex.startMenu) return
        if (!welriVex.context.weather().temperature.isProvided()) {
            return
        }

        seatBenchMen()
        seatPassengers()
        populateAreas()

        // With i = -1, the target count is used. One non-populating route is started for each man
        // missing from men, and none when men already meets the count.
        val count = if (i == -1) targetMenCount() else i
        val toCreate = count - men.size
        var j = 0
        while (j < toCreate) {
            updateFromTick(false)
            j++
        }
    }

    fun populateAreas() {
        for (obj in welriVex.extraObjects) {
            val f = daylightCurve.daylightFactor
            // The fractional part is rounded up at random. For example, menCount*f = 2.3 gives 3
            // about 30% of the time and 2 otherwise.
            val count = (obj.menCount * f + 1 - Random.nextFloat()).toInt()
            for (i in 0 until count) {
                val loc = obj.createSpareLocation()
                val man = createMan(-1)
                man.onExit.add(exitListener)
                man.placeAt(loc)
                val script = ManWalkToSpot(obj, man)
                man.runScript(script)
            }
        }
    }

    /** Men made ahead of need, taken first when a man is wanted. */
    private val pendingMen = ArrayList<Man>()

    /**
     * Pending men are taken in the order they were added.
     */
    protected fun takePendingMan(): Man? = if (pendingMen.isEmpty()) null else pendingMen.removeAt(0)

    /** Windy from a fresh breeze on, 8 m/s. */
    protected fun isWindy(): Boolean = welriVex.context.getWindSpeed() >= 8f

    /** A man picked by time and weather, who leaves the street when he exits. */
    fun spawnMan(): Man {
        val man = createMan(-1)
        man.onExit.add(exitListener)
        return man
    }

    fun disposeAllMen() {
        // Iterating a copy keeps the loop unaffected by changes made to men while each man is
        // disposed.
        for (man in ArrayList(men)) {
            if (welriVex.isActorAttached(man)) {
                welriVex.removeActor(man)
            }
            man.dispose()
        }
    }

    /**
     * Unlike spawnMan and createWalker, no exitListener is attached here.
     */
    fun createManOfType(type: Int): Man {
        val man = manFactory.create(type)
        man.setup()
        return man
    }

    protected fun createFallbackMan(): Man? {
        return createFestivalMan()
    }

    fun updateFromTick(launchFull: Boolean) {
        startRoute(launchFull)
    }

    fun randomRouteStart(man: Man): RoadLocation {
        if (man.profileProjection) {
            return randomPointOnStreet(null)
        }
        // An attached street gives a street entrance 70% of the time and an avenue entrance
        // otherwise. A detached one always gives a street entrance.
        var p = 0.7f
        if (!welriVex.attached) {
            p = 1f
        }
        val d = Random.nextFloat()
        var start: RoadLocation? = null
        if (d < p) {
            // start along a street
            start = streetEntrance()
        } else if (d < 1.0f) {
            // start along an avenue
            start = createAvenueEntrance()
            // createAvenueEntrance returns null when the street life is detached, so a street
            // entrance is used instead.
            if (start == null) {
                start = streetEntrance()
            }
        }
        return checkNotNull(start)
    }

    companion object {
    }
}
