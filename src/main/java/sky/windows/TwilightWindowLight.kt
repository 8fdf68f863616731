/*
 * Decides how many rooms of a WindowSheet show lit windows and keeps that count current as time
 * passes. Setting moment or location, the slow timer and the renderer's render signal all lead
 * into updateWindowLighting. It multiplies a civil-twilight ramp by a room-occupancy ramp and
 * writes the rounded share of sheet.roomCount to sheet.litRoomCount. A new local day, seen in
 * updateSun, first recomputes solarHour and the TwilightCalculator. While play is true, a randomly
 * delayed fast timer also steps sheet.roomIndexOffset by one per tick, and lighting waits until
 * both a location and a moment are set.
 */
package sky.windows

import astro.TwilightCalculator
import kotlin.math.max
import kotlin.math.min
import errors.ErrorReporter
import math.MathUtils as MathUtil
import random.Random
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.time.Moment
import rs.lib.mp.time.Timer
import time.TimeUtil
import yo.lib.mp.model.location.LocationInfo

/**
 * Container that sets how many rooms of its WindowSheet are lit, from the moment's hour, the
 * location's civil twilight and the hours its rooms are in use.
 */
internal class TwilightWindowLight(roomCapacity: Int) : Container() {
    var moment: Moment? = null
        set(value) {
            // The identity check keeps a repeated assignment from adding momentListener twice.
            if (field === value) {
                return
            }

            // The listener moves from the old moment to the new one, so only the current moment's
            // changes trigger refresh.
            field?.onChange?.remove(momentListener)
            field = value
            value?.onChange?.add(momentListener)

            // This also runs when the moment is set to null; updateSun then returns at once.
            refresh()
        }

    var location: LocationInfo? = null
        set(value) {
            // Locations are compared by id, so another object with the same id, or null replacing
            // null, changes nothing.
            if (field?.id == value?.id) {
                return
            }
            field = value
            // updateSun rebuilds twilight only on a new day, so updateTwilight runs again here to
            // give a new location on the same day its own calculator.
            updateSun()
            updateTwilight()
            updateWindowLighting()
        }

    private var twilight: TwilightCalculator? = null

    var play = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            updatePlay()
        }

    /**
     * Drives the room offset and live relighting; updateTimer replaces its delay after every tick
     * and on each updateSun.
     */
    private val fastTimer = Timer(1000, 1)

    /**
     * Only calls updateSun, which relights and notices the start of a new day.
     */
    private val slowTimer = Timer(60000, 1)

    /**
     * Mode 2 takes occupancy hours from solarHour; every other mode uses 8 to 22.5, and mode 1
     * also caps the occupancy ramp at 0.4.
     */
    @JvmField
    var mode = 1

    @JvmField
    val sheet = WindowSheet(roomCapacity)

    /**
     * Stays NaN until updateSun sees a new day; it is compared with 1 to pick the mode-2 occupancy
     * hours.
     */
    private var solarHour = Float.NaN

    /**
     * A non-NaN value replaces the computed end of the occupancy hours, and the start override
     * below works the same way.
     */
    private var occupancyEndOverride = Float.NaN

    private var occupancyStartOverride = Float.NaN

    // when updateSun() is called first time, solarHour is calculated
    private var lastDate = 0L

    @Suppress("PrivatePropertyName")
    private val tickListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            val moment = moment ?: return
            // A moment that is not live is still relit through its change events and the render
            // signal; the offset step and timer restart run either way.
            if (moment.isLive()) {
                updateWindowLighting()
            }
            advanceTime(1)
            updateTimer()
        }
    }

    @Suppress("PrivatePropertyName")
    private val dateListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            updateSun()
        }
    }

    init {
        addChild(sheet)
        fastTimer.onTick.add(tickListener)
        slowTimer.onTick.add(dateListener)
        // Syncs both timers with play's initial false value.
        updatePlay()
    }

    private val hourOfDay: Float
        get() {
            // Throws if no moment is set; updateWindowLighting checks for one before reading this.
            val moment = checkNotNull(moment)
            return TimeUtil.hourOfDay(moment.getLocalTimeMs())
        }

    /**
     * In mode 2, occupancy ends at 17 when solarHour is exactly 1 and at 18 otherwise; the start
     * below is 11 or 9 on the same test.
     */
    private val occupancyEndHour: Float
        get() = if (!occupancyEndOverride.isNaN()) {
            occupancyEndOverride
        }
        else if (mode != 2) {
            22.5f
        }
        else {
            if (solarHour == 1f) 17f else 18f
        }

    private val occupancyStartHour: Float
        get() =
            if (!occupancyStartOverride.isNaN()) {
                occupancyStartOverride
            }
            else if (mode != 2) {
                8f
            }
            else {
                if (solarHour == 1f) 11f else 9f
            }

    /**
     * Fade width in hours applied on each side of civil twilight.
     */
    private val twilightDepth: Float
        get() = 1.8333333f

    /**
     * Attached only while on a stage, so the lit count is recomputed on every render signal.
     */
    private val renderListener = object : EventListener<Any> {
        override fun onEvent(event: Any) {
            updateWindowLighting()
        }
    }

    private val momentListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            refresh()
        }
    }

    private fun updateSun() {
        if (null == location) return
        val moment = moment ?: return
        val t = moment.getTimeMs()
        // A zero timestamp is reported and stops the update, leaving lastDate, the lighting and
        // the timer untouched.
        if (t == 0L) {
            ErrorReporter.Companion.report(IllegalStateException("date is NaN"))
            return
        }
        // solarHour and twilight are rebuilt only when t falls on a different day than lastDate,
        // so time changes within one day reuse them.
        if (TimeUtil.dayOf(lastDate) != TimeUtil.dayOf(t)) {
            lastDate = t
            solarHour = TimeUtil.solarHour(t)
            updateTwilight()
        }
        updateWindowLighting()
        // Each sun update also restarts the fast timer with a fresh random delay.
        updateTimer()
    }

    private fun updateTimer() {
        // The delay is a random number of ms below 600000 / lit rooms, so more lit rooms step the
        // offset more often; with 20 lit rooms it stays below 30000. No lit rooms, or a zero draw,
        // gives 300000.
        var delay = 0L
        val housesLit = sheet.litRoomCount
        if (housesLit != 0) {
            val maxDelay = (600000f / housesLit).toLong()
            delay = (Random.nextFloat() * maxDelay).toLong()
        }
        if (delay == 0L) delay = 300000

        fastTimer.setDelay(delay)
        fastTimer.reset()
        fastTimer.start()
    }

    private fun updateTwilight() {
        val location = location
        if (location != null) {
            // Built for lastDate's day from the location's position and time zone.
            twilight = TwilightCalculator(location.earthPosition, lastDate, location.timeZone, "civilianTwilight")
        }
    }

    private fun updateWindowLighting() {
        // No twilight exists until a location has been set.
        val twilight = twilight ?: return
        // A location given before any moment has no hour to light by yet.
        if (moment == null) return
        val hour: Float = hourOfDay
        // factor fades in across the twilight window widened by twilightDepth hours. windowLight
        // is a second ramp over the rooms' hours in use, with 2-hour fades.
        val factor = computeLightFactor(hour, twilight.startHour().toFloat(), twilight.endHour().toFloat(), twilightDepth)
        var windowLight = computeLightFactor(hour, occupancyStartHour, occupancyEndHour, 2f)
        // The 0.1 floor keeps some windows lit outside occupancy hours whenever the twilight
        // factor is above zero.
        windowLight = max(0.1f, windowLight)

        if (mode == 1) {
            windowLight = min(windowLight, 0.4f)
        }
        // For example, 100 rooms, factor 0.5 and windowLight 0.4 give 20 lit rooms.
        val litRoomCount = MathUtil.roundToInt(sheet.roomCount * (factor * windowLight))
        sheet.litRoomCount = litRoomCount
    }

    private fun updatePlay() {
        fastTimer.setTicking(play)
        slowTimer.setTicking(play)
    }

    /**
     * Setting moment to null runs its setter, whose refresh ends at once because no moment is
     * left.
     */
    override fun doDispose() {
        moment?.onChange?.remove(momentListener)
        moment = null
        fastTimer.dispose()
        fastTimer.onTick.remove(tickListener)
        slowTimer.dispose()
        slowTimer.onTick.remove(dateListener)
    }

    fun setRoomTransform(transform: FloatArray) {
        sheet.setRoomTransform(transform)
    }

    /**
     * Calculates what the illumination factor is for the time moment, having a solar event with start time = startHour
     * and end time = endHour.
     * @param hour hour of day
     */
    private fun computeLightFactor(hour: Float, startHour: Float, endHour: Float, lightFadingHours: Float): Float {
        var factor = 0f

        // The window is widened by lightFadingHours on both sides, and factor ramps linearly over
        // 2 * lightFadingHours from each widened edge. It reaches 1 at startHour +
        // lightFadingHours and starts falling at endHour - lightFadingHours. With 8, 22.5 and 2,
        // startTime is 6 and endTime 24.5: hour 7 gives 1/4 = 0.25, hour 23 gives 1.5/4 = 0.375,
        // and hour 12 gives 1.
        var startTime = startHour - lightFadingHours
        var endTime = endHour + lightFadingHours
        var time = hour

        // Times are moved onto one span starting at startTime so windows crossing midnight work:
        // hour 3 becomes 27, past 24.5, so factor stays 0.
        if (startTime < 0) startTime += 24f
        if (endTime < startTime) endTime += 24f
        if (time < startTime) time += 24f
        if (startTime < time && time < endTime) {
            factor = 1f
            // The end ramp is tested first, so where both fades overlap in a short window the end
            // fade decides.
            if (endTime - time < 2 * lightFadingHours) {
                factor = 1 * (endTime - time) / (2 * lightFadingHours)
            }
            else if (time - startTime < 2 * lightFadingHours) {
                factor = 1 * (time - startTime) / (2 * lightFadingHours)
            }
        }
        return factor
    }

    private fun advanceTime(step: Int) {
        // This only changes the offset the sheet passes to its shader; the room data stays put.
        sheet.roomIndexOffset += step
    }

    private fun refresh() {
        updateSun()
    }

    override fun doBeforeChildrenDispose() {
        sheet.dispose()
    }

    override fun doStageAdded() {
        // The render listener is attached only while the container is on a stage.
        requireStage().renderer.renderSignal().add(renderListener)
    }

    override fun doStageRemoved() {
        requireStage().renderer.renderSignal().remove(renderListener)
    }

    override fun toString(): String {
        return super.toString() + ", lit " + sheet.litRoomCount + " of " + sheet.roomCount + " rooms, offset " + sheet.roomIndexOffset
    }

    companion object {
    }
}
