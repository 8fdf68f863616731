/*
 * Builds the loading page that a wait screen shows: a location title, an optional temperature and
 * weather icon, an app-name label, and a progress bar with its label that follow the screen's
 * loading task. doStart subscribes to the moment model, the location and the current task, then
 * refreshes every part. doStop removes those listeners and disables the moment model. doTaskChange
 * moves the task listeners when the screen swaps tasks. The update methods only set text and
 * visibility, some calling invalidate, and doLayout then stacks the title and weather from the
 * upper middle downward and the bar and its labels from the bottom up.
 */
package wait

import core.Callback
import core.Logger
import device.Display
import i18n.I18n
import icon.WeatherIcon
import rs.lib.mp.event.ChangeEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.TextureUtil
import rs.lib.mp.task.Task
import stage.WeatherStage
import text.TextField
import text.TextFieldFactory
import widget.ProgressBar
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.WeatherUtil
import kotlin.math.floor
import kotlin.math.max

class WaitPage(
    screen: WaitScreen,
    locationManager: LocationManager,
) : Page(screen) {
    private var weatherIcon: WeatherIcon? = null

    private var titleKey: String = ""

    /**
     * Owned by this page and disposed in doDispose, together with the moment model that reads from
     * it.
     */
    private var location: Location = Location(locationManager, "progressWaitPage")

    private var momentModel: MomentModel = MomentModel(location, "WaitScreen")

    private val titleLabel: TextField = TextFieldFactory.create(screen.mediumFontStyle)

    private val weatherGroup: Container

    private val temperatureLabel: TextField = TextFieldFactory.create(screen.temperatureFontStyle)

    private val appNameLabel: TextField = TextFieldFactory.create(screen.mediumFontStyle)

    private val progressLabel: TextField = TextFieldFactory.create(screen.mediumFontStyle)

    private val progressBar: ProgressBar = ProgressBar()

    private val momentChangeListener: EventListener<ChangeEvent?> =
        object : EventListener<ChangeEvent?> {
            override fun onEvent(event: ChangeEvent?) {
                updateWeather()
            }
        }

    private val locationChangeListener: EventListener<Event?> =
        object : EventListener<Event?> {
            override fun onEvent(event: Event?) {
                updateTitle()
            }
        }

    private val progressListener: EventListener<Event?> =
        object : EventListener<Event?> {
            override fun onEvent(event: Event?) {
                updateProgress()
            }
        }

    /**
     * The label is re-centred at once because its width changes with its text.
     */
    private val labelListener: EventListener<Event?> =
        object : EventListener<Event?> {
            override fun onEvent(event: Event?) {
                updateLabel()
                positionLabel()
            }
        }

    /**
     * The final updateLabel needs the screen to already hold a loading task; without one,
     * checkNotNull throws during construction.
     */
    init {
        this.weatherGroup = Container()
        titleLabel.setMaxWidth(250.0f * Display.density())
        addChild(titleLabel)
        this.temperatureLabel.setText("?")

        addChild(weatherGroup)
        weatherGroup.addChild(temperatureLabel)

        appNameLabel.setText(I18n.get("YoWindow Weather"))
        appNameLabel.setAlpha(0.7f)
        addChild(appNameLabel)

        progressLabel.setAlpha(0.7f)
        addChild(progressLabel)

        progressBar.setColor(4820169)
        progressBar.setBackgroundColor(2055572)
        progressBar.setMinValue(0.0f)
        addChild(progressBar)

        setInteractive(true)

        updateLabel()
    }

    /**
     * Centres the progress label and places it one 8-dp gap above the bar, flooring to whole
     * pixels. For example, page width 400 and label width 101 give x = floor(200 - 50.5) = 149. A
     * stage is required.
     */
    private fun positionLabel() {
        val stage = checkNotNull(stage)
        val density = stage.getUiManager().getDensity()
        val offset = 8.0f * density

        val progressLabel = this.progressLabel

        val x = floor((width / 2 - progressLabel.width / 2).toDouble()).toFloat()
        val y =
            floor((progressBar.y - offset - progressLabel.height).toDouble()).toFloat()

        progressLabel.x = x
        progressLabel.y = y
    }

    private fun updateLabel() {
        // Used whenever the task has no label of its own.
        val defaultLabel: String = I18n.get("Loading") + "..."

        val task = checkNotNull(screen.getLoadingTask())
        val label = task.label

        progressLabel.setText(label ?: defaultLabel)
    }

    private fun updateProgress() {
        // Example: 30 of 120 units gives 0.25, so the bar gets 25; 150 of 120 is logged and
        // clamped to 120, so the bar gets 100.
        val task = screen.getLoadingTask()
        // The bar shows only when a task exists and has a known total (an unknown one is -1), which
        // also keeps the division below from dividing by zero or going negative.
        val showBar = task != null && task.totalUnits > 0
        progressBar.setVisible(showBar)
        if (!showBar) {
            return
        }

        val t = checkNotNull(task)
        var units = t.units.toFloat()
        if (units > t.totalUnits && t.totalUnits != -1L) {
            Logger.error("units > totalUnits, units=" + units + ", totalUnits=" + t.totalUnits + ", task=" + t)
            units = t.totalUnits.toFloat()
        }

        val progress = units / t.totalUnits
        progressBar.setProgress(progress * 100)
    }

    /**
     * Without a location id, the temperature is blanked and the icon hidden. Otherwise weather
     * counts only if the temperature is a number and the weather has not expired. The icon is
     * created once, on the first call that reaches it, from the stage's large weather-icon frames.
     */
    private fun updateWeather() {
        if (location.getId() == null) {
            temperatureLabel.setText("")
            weatherIcon?.setVisible(false)
            invalidate()
            return
        }

        val hasWeather =
            !momentModel.weather.temperature
                .getValue()
                .isNaN() && !momentModel.weather.isExpired()
        temperatureLabel.setVisible(hasWeather)
        if (hasWeather) {
            temperatureLabel.setText(" " + WeatherUtil.formatTemperature(momentModel.weather, false, false))
        }

        var weatherIcon = this.weatherIcon
        if (weatherIcon == null) {
            val iconAtlas = WeatherStage.getInstance().support.getIconAtlas()
            val weatherIconTextures = TextureUtil.getFrames(iconAtlas, "weather_icons_large")

            weatherIcon = WeatherIcon(weatherIconTextures)
            this.weatherIcon = weatherIcon

            weatherGroup.addChild(weatherIcon)
        }

        weatherIcon.setVisible(hasWeather)
        if (hasWeather) {
            weatherIcon.update(momentModel.weather, momentModel.isNight())
        }

        invalidate()
    }

    /**
     * Before the location has info, the title is the translation of titleKey. A stub location gets
     * an empty title.
     */
    private fun updateTitle() {
        val info = location.getInfo()
        if (info == null) {
            titleLabel.setText(I18n.get(titleKey))
            return
        }
        var title = info.formatTitleWithSubtitle()
        if (location.isStubLocation()) {
            title = ""
        }
        titleLabel.setText(title)
    }

    /**
     * Listeners are added before the three refreshes, so the page starts from current values and
     * then follows changes.
     */
    override fun doStart() {
        invalidate()
        momentModel.setEnabled(true)
        momentModel.onChange.add(momentChangeListener)
        location.onChange.add(locationChangeListener)
        val task = screen.getLoadingTask()
        if (task != null) {
            task.onProgressSignal.add(progressListener)
            task.onLabelChangeSignal.add(labelListener)
        }
        updateProgress()
        updateTitle()
        updateWeather()
    }

    /**
     * Removes the task listeners from whatever task is current now; doTaskChange keeps them
     * attached to that task.
     */
    override fun doStop() {
        momentModel.onChange.remove(this.momentChangeListener)
        location.onChange.remove(this.locationChangeListener)
        momentModel.setEnabled(false)
        val task = screen.getLoadingTask()
        if (task != null) {
            task.onProgressSignal.remove(this.progressListener)
            task.onLabelChangeSignal.remove(this.labelListener)
        }
    }

    override fun doTaskChange(
        newTask: Task?,
        oldTask: Task?,
    ) {
        // Moves the progress and label listeners from the old task to the new one, then refreshes
        // the bar and the label.
        oldTask?.onProgressSignal?.remove(progressListener)
        oldTask?.onLabelChangeSignal?.remove(labelListener)

        newTask?.onProgressSignal?.add(progressListener)
        newTask?.onLabelChangeSignal?.add(labelListener)

        updateProgress()
        updateLabel()
        invalidate()
    }

    /**
     * Selection is asynchronous; the title and weather are refreshed in the completion callback.
     */
    fun selectLocation(id: String) {
        location.select(
            id,
            object : Callback {
                override fun run() {
                    updateTitle()
                    updateWeather()
                }
            },
        )
    }

    override fun doDispose() {
        momentModel.dispose()
        location.dispose()
        super.doDispose()
    }

    /**
     * Example with height 800 and density 2: dp = 16, and the title with height 40 gets y =
     * max(16, 400 - 40 - 16 - 128) = 216. Temperature and icon follow below it, each after a dp
     * gap.
     */
    override fun doLayout() {
        val stage = requireStage()
        val density = stage.getUiManager().getDensity()
        val dp = 8.0f * density

        val titleLabel = this.titleLabel

        titleLabel.x = floor((width / 2 - titleLabel.width / 2).toDouble()).toFloat()
        var y = dp
        y = max(y, (height / 2 - titleLabel.height - dp) - 64.0f * density)
        titleLabel.y = floor(y.toDouble()).toFloat()

        y += titleLabel.height

        // On touch devices in portrait the weather group is hidden and skipped in the stack.
        val hideWeather = Display.Settings.hasTouch() && !stage.isLandscape()
        weatherGroup.setVisible(!hideWeather)

        if (weatherGroup.isVisible) {
            var t = temperatureLabel
            if (t.getText() != "") {
                t.x = floor((width / 2 - t.width / 2).toDouble()).toFloat()
                y += dp
                t.y = floor(y.toDouble()).toFloat()
                y += t.height
            }

            val wi = weatherIcon
            if (wi != null && wi.isVisible) {
                // x is computed from the width times 1.4, the scale applied just below.
                wi.x = floor((width / 2 - wi.width * 1.4f / 2).toDouble()).toFloat()

                y = floor((y + dp).toDouble()).toFloat()
                wi.y = y
                wi.scaleX = 1.4f
                wi.scaleY = 1.4f
                wi.setAlpha(0.8f)
                y += wi.getHeight()
            }
        }

        var x: Float

        val pb = progressBar
        x = width / 4.0f
        // Example: height 800 and density 2 put the bar at y = 770. With width 400 it starts at x
        // = 100 and is 200 wide, so it is centred.
        y = height - 15 * density
        pb.x = x
        pb.y = y
        pb.setSize(width / 2.0f, dp)

        // The progress label and then the app name are stacked upward from the bar, each one dp
        // above the item below it.
        var label = progressLabel
        y -= label.height
        y -= dp
        label.x = floor((width / 2 - label.width / 2).toDouble()).toFloat()
        label.y = floor(y.toDouble()).toFloat()

        label = appNameLabel
        y -= label.height
        y -= dp
        label.x = floor((width / 2 - label.width / 2).toDouble()).toFloat()
        label.y = floor(y.toDouble()).toFloat()
    }

    fun reset() {
        location.reset()
    }
}
