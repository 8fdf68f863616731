/*
 * Shows a holiday icon with a day counter beside it around a December holiday, using the time zone
 * of the current moment. The init builds the icon and a shadowed label and scales the icon to the
 * label's height. It then subscribes to moment-model and day changes and computes the countdown
 * once. Both listeners rerun updateCountdown, which sets the holiday flag, the icon and label
 * visibility and the label text. doDispose removes both subscriptions.
 */
package app.badge

import java.util.Calendar
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Sprite
import stage.WeatherStage
import text.TextField
import text.TextFieldFactory
import timing.Calendars
import timing.TimeUtils
import ui.TextShadow
import view.LandscapeView
import yo.lib.mp.model.location.moment.MomentModelDelta

class HolidayBadge(private val view: LandscapeView) : Badge() {
    private val holidayIcon: Sprite
    private val countLabel: TextField
    private var holiday = false
    private val labelSize: Float

    private val modelListener = EventListener<DeltaEvent> {
        // Only full-model deltas trigger a recompute; partial changes are ignored.
        if ((it.delta as MomentModelDelta).all) {
            updateCountdown()
        }
    }

    private val dayListener = EventListener<Event> {
        updateCountdown()
    }

    init {
        val support = WeatherStage.getInstance().support
        holidayIcon = Sprite(support.icons.getTexture("holy"))
        addChild(holidayIcon)

        val label = TextFieldFactory.create(view.stageHolder.requireStage().getUiManager().getTheme().getFontStyle())
        label.setText("?")
        label.alignment = 0

        val shadow = TextShadow(0x888888, 0.8f)
        shadow.offsetX = 2f
        shadow.offsetY = 2f
        label.setShadow(shadow)

        addChild(label)
        countLabel = label

        // The icon is scaled so that 80% of its height equals 89% of the label height. For
        // example, a label height of 20 gives 17.8, and an icon height of 50 gives a scale of 17.8
        // / 40 = 0.445.
        labelSize = countLabel.height * 0.89f
        val scale = labelSize / (holidayIcon.height * 0.8f)
        holidayIcon.scaleX = scale
        holidayIcon.scaleY = scale

        val momentModel = view.model.getMomentModel()
        momentModel.onChange.add(modelListener)
        momentModel.day.onChange.add(dayListener)

        updateCountdown()
    }

    private fun updateCountdown() {
        val momentModel = view.model.getMomentModel()
        val zone = momentModel.moment.timeZone
        val now = TimeUtils.currentLocalTime(zone)
        val calendar = Calendars.create()
        calendar.clear()
        calendar.setTime(TimeUtils.currentLocalTime(zone))
        // This is checked before the month and day are overwritten below, since the CIS branch
        // needs it.
        val newYearsDay = calendar.get(Calendar.DAY_OF_YEAR) == 1
        // December 24, or December 31 for CIS locations
        calendar.set(Calendar.MONTH, 11)
        calendar.set(Calendar.DAY_OF_MONTH, 24)
        if (momentModel.location.requireInfo().isCis) {
            // On Jan 1 the holiday of one day ago is Dec 31 of the year before.
            if (newYearsDay) calendar.add(Calendar.YEAR, -1)
            calendar.set(Calendar.MONTH, 11)
            calendar.set(Calendar.DAY_OF_MONTH, 31)
        }

        // The signed day count between the holiday date and the current local time drives both
        // visibility ranges below.
        val dayDiff = TimeUtils.daysBetween(calendar.toMillis(), now)
        // The icon shows for nine day values, -1 through 7 inclusive. The count shows only for 1
        // through 7, so at -1 and 0 the icon appears without a number.
        holiday = dayDiff in -1L..7L
        holidayIcon.isVisible = holiday

        val showCount = dayDiff in 1L..7L
        countLabel.isVisible = showCount
        if(showCount) countLabel.setText(dayDiff.toString())
        // Invalidating lets layoutChildren re-center the label after its text width changes.
        invalidate()
    }

    override fun doDispose() {
        val momentModel = view.model.getMomentModel()
        momentModel.day.onChange.remove(dayListener)
        momentModel.onChange.remove(modelListener)
        super.doDispose()
    }

    override fun layoutChildren() {
        holidayIcon.x = 0f
        holidayIcon.y = 0f

        // The label is centered at 45% of the icon width and raised by 20% of the icon height. The
        // badge size follows the icon alone.
        countLabel.x = holidayIcon.width * 0.45f - countLabel.width / 2
        countLabel.y = -holidayIcon.height * 0.2f

        setSize(holidayIcon.width, holidayIcon.height)
    }

    override fun isHolidayToday(): Boolean {
        return holiday
    }

    companion object
}
