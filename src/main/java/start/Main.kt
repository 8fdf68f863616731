/*
 * Builds the landscape chosen on the command line, runs it frame by frame, and prints the scene as
 * text, returning an exit code. run parses the arguments into Options, which startStage uses to
 * set the platform clock, the stage size and the landscape context. run then picks a factory from
 * landscapes, or a remote load when a server folder is given, and shows the wait screen while the
 * landscape's load task runs. After the screen hides, run adds the moment model, the header and
 * the holiday badge, and starts any shot, track or village scene. It then steps 40 ms frames,
 * calling describe at the start, the middle and the end.
 */
package start

import core.Platform
import device.DeviceInfo
import app.badge.HolidayBadge
import game.GameStage
import landscape.LandscapeModel
import screen.header.HeaderPanel
import screens.Screen
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import text.FontStyle
import wait.WaitScreen
import widget.ProgressBar
import app.clock.widget.ClockWidget
import app.landscape.town.WelriVexLandscape
import americana.AmericanaLandscape
import gb.WindFlagScene
import gb.DoorCornerScene
import gb.DoorStepScene
import gb.GarlandHouse
import gb.ValentineLadybugScene
import halloween.PumpkinDecoration
import app.creature.SeasonalLandscape
import app.station.StationLandscape
import landscape.sky.SkyLandscape
import landscape.sky.SkyPart
import rs.lib.mp.gl.actor.ActorBase
import app.sky.CloudLayer
import app.sky.Sky
import app.sky.planes.HorizonPlane
import rs.lib.mp.pixi.TextureAtlas
import app.scenery.Lanterns
import app.scenery.Poles
import app.scenery.Signs
import app.scenery.WindSock
import runway.CarsPart
import runway.PlanePart
import seaside.BeaconPart
import seaside.CuttersPart
import seaside.MastsPart
import seaside.Sea
import yo.lib.mp.gl.landscape.core.Creature
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.pixi.PixiPoint
import stage.WeatherStage
import telvovo.landscape.DowntownLandscape
import telvovo.landscape.TelvovoLandscape
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.location.EarthPosition
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.moment.MomentModel
import view.LandscapeView
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlin.system.exitProcess

/** The landscapes the start can build, by id. */
val landscapes: Map<String, (LandscapeContext) -> Landscape> = linkedMapOf(
    "sky" to { context -> SkyLandscape().also { it.setupLandscape(context) } },
    "clock" to { context -> ClockWidget("widget/clock").also { it.name = "ClockWidget"; it.bindContext(context, LandscapeInfo("clock")) } },
    "station" to { context ->
        StationLandscape().also {
            // The name set here is the one run's opening line prints as landscape.name.
            it.name = "StationLandscape"
            it.setSpriteTreePath("landscape/station")
            it.bindContext(context, LandscapeInfo("station"))
        }
    },
    "town" to { context ->
        WelriVexLandscape().also {
            it.name = "WelriVexLandscape"
            it.setSpriteTreePath("landscape/town")
            it.bindContext(context, LandscapeInfo("town"))
        }
    },
    "village" to { context ->
        SeasonalLandscape().also {
            it.name = "SeasonalLandscape"
            it.setSpriteTreePath("landscape/village")
            it.bindContext(context, LandscapeInfo("village"))
        }
    },
    "telvovo" to { context -> PlainLandscape("telvovo", "landscape/skyline", context) { TelvovoLandscape() } },
    "downtown" to { context -> PlainLandscape("downtown", "landscape/skyline", context) { DowntownLandscape() } },
    "seaside" to { context ->
        PlainLandscape("seaside", "parts/seaside", context) {
            Creature().also { it.add(Sea().also { sea -> sea.add(CuttersPart()) }); it.add(MastsPart()); it.add(BeaconPart()) }
        }
    },
    "runway" to { context ->
        PlainLandscape("runway", "parts/runway", context) {
            Creature().also { it.add(Creature("runway")); it.add(CarsPart("cars", null)); it.add(PlanePart()) }
        }
    },
    "scenery" to { context ->
        PlainLandscape("scenery", "parts/scenery", context) {
            Creature().also { it.add(Poles()); it.add(Signs()); it.add(WindSock()); it.add(Lanterns()) }
        }
    },
    "americana" to { context ->
        AmericanaLandscape().also {
            it.name = "AmericanaLandscape"
            it.setSpriteTreePath("landscape/americana")
            it.bindContext(context, LandscapeInfo("americana"))
        }
    },
    "decor" to { context ->
        PlainLandscape("decor", "parts/decor", context) {
            Creature().also {
                it.add(WindFlagScene("postbox", 245f))
                // Every decor scene gets the same 245f argument; only the pumpkin is also placed
                // by hand, at world (380, 570) with scale 1.
                listOf(DoorCornerScene("corner_house", 245f), DoorStepScene("step_house", 245f), ValentineLadybugScene("ladybug_house", 245f),
                    GarlandHouse("garland_house", 245f), PumpkinDecoration(245f).also { p -> p.worldX = 380f; p.worldY = 570f; p.scale = 1f }).forEach(it::add)
            }
        }
    },
    "cars" to { context -> PlainLandscape("cars", "parts/cars", context) { CarsStreet() } },
    "sky-layers" to { context ->
        lateinit var landscape: Landscape
        // PlainLandscape's constructor never calls createRoot; only its doInit does. So the also
        // below assigns the lateinit landscape before the root that reads it is built. Reading it
        // earlier would throw.
        PlainLandscape("sky-layers", "parts/sky-layers", context) {
            // The sky part fits the dome under the sky's layers to the view.
            Sky { sky -> listOf(CloudLayer(sky, TextureAtlas("parts/sky-layers")), HorizonPlane(sky)) }.also { it.add(SkyPart(landscape)) }
        }.also { landscape = it }
    },
)

/** The clouds modes of `--clouds`. */
val cloudsModes = listOf("clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast")

/** What the host gives the landscape context, read from the command line. */
class Options(args: List<String>) {
    // Taken from the first bare argument, or empty when there is none. No key of landscapes is
    // empty.
    var id = ""
    var seconds = 10
    // The moment is in the location's local time. --date and --time each replace only their half,
    // so they can come in either order.
    var moment: LocalDateTime = LocalDateTime.of(2026, 6, 21, 12, 0)
    var latitude = 51.48f
    var longitude = 0f
    // Hours east of UTC, which may be fractional; timeMs turns it into a zone offset in whole
    // seconds.
    var timeZone = 0f
    var temperature = 20f
    var wind = 2f
    var windDirection = 180f
    var clouds = "fair"
    var precipitation = "no"
    var play = true
    var live = false
    var country: String? = null
    var width = 800f
    var height = 600f
    var server: String? = null
    var image: String? = null
    var cutout: String? = null
    var shot: String? = null
    var track: String? = null
    var scene: String? = null
    var eggHunt = false
    var holiday = false

    init {
        val rest = mutableListOf<String>()
        var i = 0
        while (i < args.size) {
            val arg = args[i]
            // Calling value moves i onto the option's value before reading it, so the i++ at the
            // end of the loop skips past it. For ["--temp", "5"], i goes 0 to 1 inside value and
            // then to 2. A missing value throws, and run turns that into the usage message.
            val value = { args.getOrNull(++i) ?: throw IllegalArgumentException("$arg needs a value") }
            when (arg) {
                "--date" -> moment = java.time.LocalDate.parse(value()).atTime(moment.toLocalTime())
                "--time" -> moment = moment.toLocalDate().atTime(java.time.LocalTime.parse(value()))
                "--location" -> value().split(",").map { it.trim().toFloat() }.let {
                    latitude = it[0]
                    longitude = it[1]
                    // With no third number, the zone is the longitude over 15, rounded. For
                    // example, -122.4 gives -8.16 and so -8.
                    timeZone = it.getOrElse(2) { Math.round(longitude / 15f).toFloat() }
                    // A latitude, longitude and time zone (as far as a zone offset goes: 18 hours) on earth.
                    require(latitude in -90f..90f && longitude in -180f..180f && timeZone in -18f..18f) { "no location $latitude,$longitude,$timeZone" }
                }
                "--temp" -> temperature = value().toFloat()
                "--wind" -> wind = value().toFloat().also { require(it >= 0f) { "a negative wind speed" } }
                "--wind-dir" -> windDirection = value().toFloat()
                "--clouds" -> clouds = value().also { require(it in cloudsModes) { "unknown clouds mode $it" } }
                "--precipitation" -> precipitation = value().also { require(it in listOf("no", "rain", "snow", "hail")) { "unknown precipitation $it" } }
                "--pause" -> play = false
                "--live" -> live = true
                "--country" -> country = value()
                "--image" -> image = value()
                "--cutout" -> cutout = value()
                "--size" -> value().split("x").let {
                    width = it[0].toFloat()
                    height = it[1].toFloat()
                    require(width > 0f && height > 0f) { "a size of no area" }
                }
                "--server" -> server = value()
                "--shot" -> shot = value()
                "--track" -> track = value()
                "--scene" -> scene = value()
                "--egg-hunt" -> eggHunt = true
                "--holiday" -> holiday = true
                else -> rest.add(arg.also { require(!it.startsWith("--")) { "unknown option $it" } })
            }
            i++
        }
        id = rest.getOrElse(0) { "" }
        // A second bare argument that is not an integer throws here, still inside the constructor,
        // so run prints the usage.
        seconds = rest.getOrNull(1)?.toInt() ?: seconds
    }

    /** The moment as UTC milliseconds: the date and time are the location's local ones. */
    fun timeMs(): Long = moment.toInstant(ZoneOffset.ofTotalSeconds((timeZone * 3600).toInt())).toEpochMilli()

    // Sets the location, the moment, the weather and the flags, then applies them all in one call
    // with a delta that covers everything.
    fun applyTo(context: LandscapeContext) {
        context.setLocation(LocationInfo("local", "$latitude,$longitude", EarthPosition(latitude, longitude), timeZone).also { it.countryCode = country })
        // timeMs reads the local moment at the zone offset. For example, noon at zone 5.5 is an
        // offset of 19800 s, which is 06:30 UTC.
        context.moment.setTimeMs(timeMs())
        if (live) context.moment.setLive(true)
        context.weather.temperature.value = temperature
        // The host gives the feels-like temperature with the weather: the wind chill (wind in km/h) at 10 C or colder in a wind, else the temperature.
        val chill = Math.pow(wind * 3.6, 0.16).toFloat()
        // With the default 2 m/s (7.2 km/h, above 4.8), the chill applies at 10 C or below. At 5
        // m/s (18 km/h), chill is 18^0.16 ≈ 1.588, so 0 C feels like 13.12 − 11.37 × 1.588 ≈ −4.9
        // C.
        context.weather.feelsLikeTemperature.value = if (temperature > 10f || wind * 3.6f <= 4.8f) temperature else 13.12f + 0.6215f * temperature - 11.37f * chill + 0.3965f * temperature * chill
        context.weather.sky.precipitation.mode = precipitation
        context.weather.wind.speed.value = wind
        context.weather.wind.direction.value = windDirection
        context.weather.sky.clouds.value = clouds
        context.setPlay(play)
        context.eggHunt.isEnabled = eggHunt
        context.decorations.isEnabled = holiday
        context.apply(LandscapeContextDelta.everything())
    }
}

/** The scene as text: the parts tree, the display tree of the view, and every actor on stage. */
fun describe(landscape: Landscape, stage: WeatherStage): String {
    val out = StringBuilder()
    // Prints each part indented two spaces per level, one deeper than its parent. The distance is
    // left out when it is NaN.
    fun part(p: LandscapePart, depth: Int) {
        out.append("  ".repeat(depth + 1)).append(p).append(" play=").append(p.isPlay)
        if (!p.distance.isNaN()) out.append(" distance=").append(p.distance)
        out.append('\n')
        p.children.forEach { part(it, depth + 1) }
    }
    // Actors are skipped here because collect lists them apart. Containers are opened only while
    // depth is below 4, so at most five levels print. Rotation is stored in radians and shown in
    // degrees.
    fun dob(d: DisplayObject, depth: Int) {
        if (d is ActorBase) return
        out.append("  ".repeat(depth + 1)).append(d)
            .append(" at (%.1f, %.1f) size %.1f x %.1f scale (%.2f, %.2f)%s%s\n".format(
                d.x, d.y, d.width, d.height, d.scaleX, d.scaleY, if (d.rotation != 0f) " rotation %.1f°".format(Math.toDegrees(d.rotation.toDouble())) else "", if (d.isVisible) "" else " hidden"))
        if (depth < 4 && d is DisplayObjectContainer) d.children.forEach { dob(it, depth + 1) }
    }
    val actors = mutableListOf<ActorBase>()
    // Unlike dob, collect walks the whole stage with no depth limit.
    fun collect(d: DisplayObject) {
        if (d is ActorBase) actors.add(d)
        if (d is DisplayObjectContainer) d.children.forEach { collect(it) }
    }
    out.append("parts:\n")
    landscape.rootPart?.let { part(it, 0) }
    out.append("view:\n")
    dob(landscape.view, 0)
    out.append("ui:\n")
    dob(stage.layers.ui, 0)
    collect(stage)
    out.append("actors: ").append(actors.size).append('\n')
    actors.forEach {
        // The stage position is the actor's x and y passed through its parent's localToGlobal. An
        // actor with no parent uses its own x and y. The clip is the animation on track 0 of a
        // Spine content, if there is one.
        val at = it.parent?.localToGlobal(PixiPoint(it.x, it.y)) ?: PixiPoint(it.x, it.y)
        out.append("  %s \"%s\" world (%.1f, %.1f, %.1f) screen (%.1f, %.1f) stage (%.1f, %.1f)%s\n".format(
            it.javaClass.simpleName, it.name ?: "", it.worldX, it.worldY, it.worldZ, it.x, it.y, at.x, at.y,
            (it.content as? SpineObject)?.state?.getCurrent(0)?.let { clip -> " clip " + clip.animationName } ?: ""))
    }
    return out.toString()
}

/** Shows the wait screen, then starts the loading task; prints its page's text and progress as they change. */
fun showWaitScreen(stage: WeatherStage, locations: LocationManager, task: Task, locationId: String): WaitScreen {
    val screen = WaitScreen()
    screen.locationManager = locations
    screen.mediumFontStyle = FontStyle("SansSerif", 16f)
    screen.bodyFontStyle = FontStyle("SansSerif", 14f)
    screen.temperatureFontStyle = FontStyle("SansSerif", 40f)
    screen.setFillsStage(true)
    // The screen starts hidden and fully transparent, so showWithCallback begins from nothing on
    // screen.
    screen.isVisible = false
    screen.alpha = 0f
    stage.layers.top.addChild(screen)
    screen.setLoadingTask(task)
    val page = screen.getOrCreateWaitPage()
    page.selectLocation(locationId)
    screen.setCurrentPage(page)
    // The listener prints the page's visible pieces. It opens one level of containers but keeps a
    // progress bar as a single piece. It runs on each change of visibility, alpha, progress,
    // label, finish or page readiness.
    val print = EventListener<Any?> {
        val parts = page.children.flatMap { if (it is DisplayObjectContainer && it !is ProgressBar) it.children else listOf(it) }
        println("wait screen%s alpha %.2f: %s".format(if (screen.isVisible) "" else " hidden", screen.alpha,
            parts.filter { it.isVisible }.joinToString(", ") { it.debugName }))
    }
    listOf(screen.visibilityChanged, screen.alphaChanged, task.onProgressSignal, task.onLabelChangeSignal, task.onFinishSignal).forEach { it.add(print) }
    page.onReadyChange.add(print)
    // Loading starts once the screen has faded in.
    screen.showWithCallback(object : WaitScreen.Callback { override fun onComplete(success: Boolean) { task.start() } })
    return screen
}

/** The moment, the screen density, the renderer stand-in's stage of the options' size and the landscape context the options give. */
fun startStage(options: Options): Triple<MpPixiRenderer, WeatherStage, LandscapeContext> {
    // The platform clock is set before the renderer and context are made, so they start at the
    // options' moment.
    Platform.setTimeMs(options.timeMs())
    DeviceInfo.setDpi(160f)
    val renderer = MpPixiRenderer()
    val stage = WeatherStage(renderer)
    stage.setStageSize(options.width, options.height)
    val context = LandscapeContext(renderer)
    // applyTo needs the context constructed with the renderer first.
    options.applyTo(context)
    return Triple(renderer, stage, context)
}

fun main(args: Array<String>) {
    // The process exits with run's code: 0 when it ran, 1 when the landscape failed to load or
    // sign-in failed, and 2 for usage errors.
    exitProcess(run(args.toList()))
}

/** Builds the landscape, runs its frames and prints the scene; returns the exit code. */
fun run(args: List<String>): Int {
    // Sign-in is sent on before Options parses anything, so its --id-token is never refused as an
    // unknown option.
    if (args.firstOrNull() == "sign-in") return runSignIn(args.drop(1))
    val options = try {
        Options(args)
    } catch (e: RuntimeException) {
        System.err.println("usage: <landscape id> [seconds] [--date YYYY-MM-DD] [--time HH:MM] " +
            "[--location lat,lon[,tz]] [--temp C] [--wind m/s] [--wind-dir deg] [--clouds ${cloudsModes.joinToString("|")}] [--precipitation no|rain|snow|hail] [--pause] [--live] " +
            "[--country CC] [--size WxH] [--server folder] [--image file] [--cutout file|back] [--shot id] [--track id] [--scene name] [--egg-hunt] [--holiday] (${e.message})")
        return 2
    }
    // The editor id is handled before the lookup, so it is not in landscapes and is added by hand
    // to the known ids below.
    if (options.id == "editor") return runEditor(options)
    // A built-in id comes first. Otherwise, a server folder together with a remote id gives a
    // factory that loads from that server. Anything else leaves factory null.
    val factory = landscapes[options.id] ?: options.server?.takeIf { LandscapeInfo.Companion.isRemote(options.id) }
        ?.let { folder -> { context: LandscapeContext -> loadRemoteLandscape(options.id, folder, context) } }
    if (factory == null) {
        System.err.println("unknown landscape id '${options.id}'; known ids: ${(landscapes.keys + "editor").joinToString(", ")}")
        return 2
    }
    val (renderer, stage, context) = startStage(options)
    // The landscape's view joins the landscape layer before init, and setSize comes after init.
    val landscape = factory(context)
    stage.layers.landscape.addChild(landscape.view)
    landscape.init()
    landscape.setSize(options.width, options.height)
    val loadTask = landscape.createLoadTask()
    // The location manager holds the context's location and weather, and both the wait screen and
    // the moment model read from it.
    val locations = LocationManager().also { it.add(context.location, context.weather) }
    val waitScreen = showWaitScreen(stage, locations, loadTask, context.location.id)
    // Frames of 40 ms are rendered until the load task ends, whether it succeeds or fails.
    while (!loadTask.isFinished) renderer.frame(40)
    var hidden = false
    // The screen is hidden, and its fade is run to the end, before the load result is checked. So
    // a failure message prints after the wait screen is gone.
    waitScreen.hideWithCallback(object : WaitScreen.Callback { override fun onComplete(success: Boolean) { hidden = true } })
    while (!hidden) renderer.frame(40)
    if (!loadTask.isSuccess) {
        System.err.println("landscape ${options.id} failed to load: ${loadTask.error}")
        return 1
    }
    // The moment model selects the context's location. Pending main-thread tasks are run before
    // the model is enabled.
    val momentModel = MomentModel(Location(locations, "start"), "start")
    momentModel.location.select(context.location.id, null)
    Platform.getMainThread().processTasks()
    momentModel.setEnabled(true)
    val screen = Screen(GameStage(stage, LandscapeModel().also { it.setMainInfo(landscape.info) })).also { it.name = "screen" }
    stage.layers.ui.addChild(screen)
    screen.setSize(options.width, options.height)
    val header = HeaderPanel(screen)
    screen.addChild(header)
    header.setSize(options.width, 48f)
    header.validate()
    val badge = HolidayBadge(LandscapeView(landscape.view, LandscapeView.Model(momentModel)))
    stage.layers.ui.addChild(badge)
    badge.validate()
    // The badge sits 16 px from the right edge and 64 px down, which is the header's 48 px height
    // plus 16.
    badge.setPosition(options.width - badge.width - 16f, 64f)
    println("landscape ${options.id}: ${landscape.name} at ${options.moment} (${options.latitude}, ${options.longitude}), " +
        "${options.temperature} C, wind ${options.wind} m/s, clouds ${options.clouds}, play ${options.play}, " +
        "night ${context.isNight}, holiday badge ${badge.isHolidayToday()}")
    options.shot?.let { shot -> landscape.playShot(shot) { println("shot $shot ready") } }
    options.track?.let { track ->
        landscape.playTrack(track)
        println("track $track started")
    }
    // Only the village follows its villager. An unknown --scene makes followVillager return false,
    // and run exits with 2.
    if (landscape is SeasonalLandscape && !followVillager(landscape, renderer.ticker, options.scene)) return 2
    val frameMs = 40L
    // For example, 10 s gives 250 frames. The loop runs 251 times and renders 250 frames, skipping
    // the last. It prints at frames 0, 125 and 250, which are t=0.0, 5.0 and 10.0 s.
    val frames = options.seconds * 1000 / frameMs
    val moments = setOf(0L, frames / 2, frames)
    for (frame in 0..frames) {
        if (frame in moments) {
            // localTimeMs read at UTC shows the location's clock time rather than the machine's.
            println("-- t=%.1fs, %s, night %s, daylight %.3f".format(frame * frameMs / 1000f,
                java.time.Instant.ofEpochMilli(context.moment.localTimeMs).atOffset(ZoneOffset.UTC).toLocalDateTime(), context.isNight, context.daylight))
            print(describe(landscape, stage))
        }
        if (frame < frames) renderer.frame(frameMs)
    }
    // The landscape is disposed before the renderer it was built on.
    landscape.dispose()
    renderer.dispose()
    return 0
}
