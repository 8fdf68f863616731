/*
 * Keeps the cafe's open flag in step with the context's local real hour, and fires changeEvent
 * only when that flag flips. The open and close hours are also pushed into any light settings. The
 * controller also holds the chairs and tables, and offers several helpers: picking a chair, a busy
 * level from per-weekday curves, a weather check, and hiding vases. The constructor subscribes to
 * context changes, and stop() unsubscribes, so the two must be paired.
 */
package app.cafe

import core.Logger
import util.RandomTimer
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import curve.Curve
import curve.CurvePoint
import curve.CurveTable
import light.LightSettings
import random.Random
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import app.street.WelriVex
import time.HourRange

class CafeController(private val welriVex: WelriVex) {
    var containerName: String? = null

    var changeEvent = EventDispatcher<Any>()
    private var light: LightSettings? = null
    /**
     * The drink script draws each sitter's stay length from this range.
     */
    var spawnTimer = RandomTimer(30000f, 60000f)
    private var openHour = 9f
    /**
     * closeHour is lower than openHour, and both go unchanged to HourRange.isInRange and to the
     * light's endHour and startHour.
     */
    private var closeHour = 1f

    private val tables = ArrayList<CafeTable>()
    private val chairs = ArrayList<CafeChairLocation>()

    private val deltaListener: EventListener<DeltaEvent> = object : EventListener<DeltaEvent> {
        override fun onEvent(event: DeltaEvent?) {
            val delta = (event as DeltaEvent).delta as LandscapeContextDelta
            // Only a full change re-pushes the hours into the light; the open check below runs on
            // every change.
            if (delta.all) refreshLight()
            val isOpenNow = isOpenAtHour
            // Drink scripts listen on changeEvent, and it fires with a null payload only on an
            // open/closed transition, never every frame.
            if (isOpen != isOpenNow) {
                isOpen = isOpenNow
                changeEvent.dispatch(null)
            }
        }
    }

    /**
     * Returns true if the cafe is open depending on local real time
     */
    var isOpen: Boolean = false
        private set

    init {
        welriVex.getContext().onChange.add(deltaListener)
        // The initial state is set silently, with no event dispatched.
        isOpen = isOpenAtHour
    }

    private val isOpenAtHour: Boolean
        get() {
            val hour = welriVex.getContext().moment.localRealHour
            return HourRange.isInRange(hour, openHour, closeHour)
        }

    private val occupiedChairCount: Int
        get() {
            var count = 0
            for (i in chairs.indices) {
                val chair = chairs[i]
                if (chair.occupant == null) continue
                count++
            }
            return count
        }

    private fun refreshLight() {
        // refreshLight tolerates a missing light, whereas applyLight throws if none is set.
        if (light == null) return
        applyLight()
    }

    private fun applyLight() {
        val light = light ?: throw IllegalStateException("Required value was null.")
        light.endHour = closeHour
        light.startHour = openHour
    }

    fun addChair(chair: CafeChairLocation) {
        chairs.add(chair)
        welriVex.registerLocation(chair)
    }

    fun addTable(table: CafeTable) {
        tables.add(table)
    }

    /**
     * Hides the vases on the tables out of season, and some others at random.
     */
    fun updateVases() {
        // The local copy lets the null check smart-cast. With no name, tables are looked up
        // directly in the root container.
        val containerName = containerName
        var container: DisplayObjectContainer
        container = welriVex.getContainer()
        if (containerName != null) {
            container = container.getChildByName(containerName) as DisplayObjectContainer
        }
        val seasonId = welriVex.getContext().getSeasonInfo().getSeasonId()
        // In the "winter" and "naked" seasons every vase is hidden; otherwise each vase has a 10%
        // chance. This code only ever sets vases invisible.
        val withVases = seasonId != "winter" && seasonId != "naked"
        for (i in tables.indices) {
            val table = tables[i]
            // Each table's name must match a child container that holds a child named "vase", or
            // the cast fails.
            val tableContainer = container.getChildByName(table.name) as DisplayObjectContainer
            val vase = tableContainer.getChildByName("vase")
            if (!withVases || Random.instance.nextFloat() < 0.1) {
                vase.setVisible(false)
            }
        }
    }

    /**
     * Lets other mans sit here
     */
    fun releaseChairs() {
        for (i in 0 until chairs.size) {
            val chair = chairs[i]
            // Only the active flag is cleared; occupants are left as they are.
            chair.active = false
        }
    }

    val curveValue: Float
        /**
         * Returns 0..1 interpolated value indicating how busy the cafe should be. 0 is
         * none, 1 is completely busy.
         * Reflects busy hours during the day, plus each weekday has its own busy hours pattern.
         */
        get() {
            val momentModel = welriVex.getContext()

            val day = momentModel.calendar()
            var curve: Curve
            // Days are numbered 0 for Sunday, 5 for Friday and 6 for Saturday; all other days use
            // the weekday curve.
            when (day.weekDay) {
                0 -> curve = sundayCurve
                5 -> curve = fridayCurve
                6 -> curve = saturdayCurve
                else -> curve = weekdayCurve
            }

            // For example, at 14h on a Tuesday the weekday curve lies between (13, 0.7) and (15,
            // 0.7), so the result is 0.7.
            return curve.valueAt(momentModel.moment.localRealHour) as Float
        }

    val specialChairs: Array<CafeChairLocation>
        get() = arrayOf(chairs.get(1), chairs.get(2))

    /**
     * Determines if the weather is good enough so some mans want to sit out.
     */
    fun isWeatherOk(): Boolean {
        val weather = welriVex.getContext().getWeather()
        val temp = weather.feelsLikeTemperature.safeValue
        val precipitation = weather.sky.precipitation
        // The felt temperature must be at least -5 and there must be no rain or hail, so -5 passes
        // and -6 fails.
        return !precipitation.isRain() && !precipitation.isHail() && temp >= -5f
    }

    fun chooseChair(internal: Boolean): CafeChairLocation? {
        // In the non-internal case any chair may be picked, occupied or not. With an empty list,
        // get(0) throws.
        if (!internal) {
            val index = (chairs.size * Random.instance.nextFloat()).toInt()
            return chairs.get(index)
        }
        val occupiedCount = occupiedChairCount
        var count = chairs.size - occupiedCount
        // Returns null when every chair is occupied or the list is empty.
        if (count == 0) return null
        // For example, with 5 chairs and 2 occupied, count is 3. A nextFloat of 0.7 gives index 2,
        // so the loop returns the third free chair in list order.
        val index = (count * Random.instance.nextFloat()).toInt()
        count = index
        for (i in chairs.indices) {
            val chair = chairs.get(i)
            if (chair.occupant != null) continue
            if (count == 0) return chair
            count--
        }
        // This is reached only if free chairs change between the count above and the loop.
        Logger.warn("randomiseChair(), unexpected code reach")
        return null
    }

    fun setLight(value: LightSettings) {
        // The same instance is ignored. A new one immediately receives the open and close hours.
        if (light == value) return
        light = value
        applyLight()
    }

    fun stop() {
        // After this the open flag is frozen and no more change events fire.
        welriVex.getContext().onChange.remove(deltaListener)
    }

    fun getChairCount(): Int {
        return chairs.size
    }

    fun getChairs(): ArrayList<CafeChairLocation> {
        // This is the live list, so callers that modify it also change the controller's chairs.
        return chairs
    }

    companion object {
        /**
         * Each point maps an hour to a busy level from 0 to 1; curveValue reads it at the local
         * real hour.
         */
        private val weekdayCurve = CurveTable(
            CurvePoint(0f, 0f), CurvePoint(7f, 0f),
            CurvePoint(8f, 0.2f), CurvePoint(12f, 0.2f),
            CurvePoint(13f, 0.7f), CurvePoint(15f, 0.7f),
            CurvePoint(16f, 0.2f),
            CurvePoint(18f, 0.5f), CurvePoint(20f, 0.7f),
            CurvePoint(23f, 0.2f)
        )

        private val fridayCurve = CurveTable(
            CurvePoint(2f, 0f), CurvePoint(8f, 0.2f),
            CurvePoint(12f, 0.2f), CurvePoint(13f, 0.7f),
            CurvePoint(15f, 0.7f), CurvePoint(16f, 0.2f),
            CurvePoint(17f, 0.2f), CurvePoint(18f, 0.7f),
            CurvePoint(20f, 1f), CurvePoint(22f, 1f),
            CurvePoint(23f, 0.5f)
        )

        private val saturdayCurve = CurveTable(
            CurvePoint(2f, 0f), CurvePoint(7f, 0f),
            CurvePoint(8f, 0.2f), CurvePoint(12f, 0.5f),
            CurvePoint(18f, 0.7f), CurvePoint(20f, 1f),
            CurvePoint(22f, 1f), CurvePoint(23f, 0.5f)
        )

        private val sundayCurve = CurveTable(
            CurvePoint(0f, 0f), CurvePoint(7f, 0f),
            CurvePoint(8f, 0.2f), CurvePoint(12f, 0.5f),
            CurvePoint(18f, 0.5f), CurvePoint(20f, 0.2f)
        )
    }
}
