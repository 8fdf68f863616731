/*
 * Assembles the station scene in doInit: a view with a projector, a season book that holds the
 * parts, a wind model, the WelriVex street layer with its house line and decorations, background
 * parts, trains and a sound controller. Play-state changes go to the wind model and the sound
 * controller, and dispose releases both before the base class. prepareShot and prepareTrack reset
 * WelriVex and refill it with men at density 1 so a capture starts from a known crowd; prepareShot
 * also spawns or restarts a train.
 */
package app.station

import app.street.Street
import balloon.BalloonsPart
import flight.FlightPart
import holiday.NewYearTreePart
import parts.BirdsPart
import parts.FigurePart
import parts.SeasonBook
import parts.StaticLandscapePart
import projection.Projector
import util.RandomTimer
import wind.WindModel
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.sound.station.StationSoundController

class StationLandscape : Landscape() {
    lateinit var welriVex: WelriVex
    lateinit var houseLine: HouseLine
    lateinit var balloons: BalloonsPart
    lateinit var windModel: WindModel

    private var soundController: StationSoundController? = null
    lateinit var trainsPart: TrainsPart

    override fun doInit() {
        val view = LandscapeView(this)
        view.setContentScale(1.0666667f)
        view.setMargins(30f, 10f)
        view.setZoom(1f)
        view.setDefaultParallaxDistance(700f)
        setMainView(view)
        val projector = Projector()
        projector.setPoints(1240.5334f, 842.6667f, 1250.1334f, 829.8667f)
        // Projector scale follows the view's vector scale, e.g. a vector scale of 2 gives
        // 14.4705886.
        projector.scale = 7.2352943f * view.getVectorScale()
        projector.setBaseY(810.6667f)
        projector.setFlipped(false)
        view.projector = projector
        val season = SeasonBook("seasonBook")
        season.bind(this, 0)
        view.rootParts.add(season)
        // windModel must be assigned before WelriVex.doStart runs, because doStart reads
        // landscape.windModel for its lanterns, and reading an unassigned lateinit field throws.
        windModel = WindModel()
        windModel.attachContext(context)
        windModel.setPlaying(isPlay)



        welriVex = WelriVex("welriVex")
        // streetSegments is created with WelriVex itself, so index 0 always exists here, before
        // doStart runs.
        val street = welriVex.streetSegments[0] as Street
        // HouseLine must exist before WelriVex.doStart, which reads its doors to build the
        // gates.
        houseLine = HouseLine(welriVex, street)
        welriVex.add(houseLine)
        welriVex.setParallaxDistance(700f)
        season.add(welriVex)

        val birds = BirdsPart(300f, "birds", "welriVex")
        birds.setParallaxDistance(Float.NaN)
        birds.birdType = "crow"
        season.add(birds)
        birds.setMaxHeight(150f)


        val bird = FlightPart()
        bird.delayRange = RandomTimer(500f, 980f)
        bird.pauseRange = RandomTimer(500f, 2500f)
        season.add(bird)
        val balloons = BalloonsPart("balloons", "welriVex")
        balloons.delayRange = RandomTimer(350f, 1200f)
        // The ceiling scales with the view, so a vector scale of 0.5 caps balloons at 495.
        balloons.setMaxAltitude(990f * view.getVectorScale())
        season.add(balloons)
        this.balloons = balloons

        val newYearTree = NewYearTreePart(169f, "newyearTree", null)
        newYearTree.vectorX = 325f
        newYearTree.vectorY = 1155.1f
        welriVex.add(newYearTree)
        val snowman = FigurePart("snowman")
        snowman.vectorX = 709f
        snowman.vectorY = 1161.1f
        snowman.setDistance(169f)
        // Snowman scale follows vector scale, e.g. 0.6 × 2 = 1.2.
        snowman.scale = 0.6f * view.getVectorScale()
        welriVex.add(snowman)
        val roadCrossing = RoadCrossing()
        welriVex.add(roadCrossing)
        // Checked once here, so street decorations exist only if they were enabled when doInit
        // ran.
        if (context.decorations.isEnabled) {
            welriVex.add(StreetDecorations())
        }

        // Street-level parts share parallax distance 700, the wind turbines 1000 and the river
        // layers 2000.
        var part: LandscapePart = StaticLandscapePart("tunnelFront", 10f)
        part.setParallaxDistance(700f)
        part.setForeground(true)
        season.add(part)

        part = StaticLandscapePart("asphalt", 170f)
        part.setParallaxDistance(700f)
        season.add(part)

        part = StaticLandscapePart("rails", 10f)
        part.setParallaxDistance(700f)
        season.add(part)

        part = StaticLandscapePart("tunnelBack", 10f)
        part.setParallaxDistance(700f)
        season.add(part)

        trainsPart = TrainsPart()
        trainsPart.setParallaxDistance(700f)
        season.add(trainsPart)

        part = RotatingWheel("windTurbineBig", 1500f)
        part.setParallaxDistance(1000f)
        season.add(part)

        part = RotatingWheel("windTurbineSmall", 2000f)
        part.setParallaxDistance(1000f)
        season.add(part)

        part = StaticLandscapePart("riverValley", 1000f)
        part.setParallaxDistance(2000f)
        part.isTransparent =true
        season.add(part)

        part = StaticLandscapePart("river", 2000f)
        part.setParallaxDistance(2000f)
        part.isTransparent =true
        season.add(part)


        val lightPool = LightPool()
        season.add(lightPool)

        // isPlay is copied before start so the controller starts in the landscape's current play
        // state.
        val soundController = StationSoundController(context, windModel)
        soundController.isPlay = isPlay
        soundController.start()
        this.soundController = soundController
    }

    override fun doPlayChange(isPlay: Boolean) {
        windModel.setPlaying(isPlay)
        soundController?.isPlay = isPlay
    }

    /**
     * soundController is set to null so the ?. call in doPlayChange skips it after disposal.
     */
    override fun doDispose() {
        windModel.dispose()
        soundController?.dispose()
        soundController = null
        super.doDispose()
    }

    /**
     * Density is set to 1 before populate, so each shot starts from the same value. The callback
     * runs synchronously once the men are populated and the train is spawned or restarted.
     */
    override fun prepareShot(shotId: String, callback: Runnable) {
        welriVex.reset()
        // Throws IllegalStateException when WelriVex has no men controller.
        val menController = checkNotNull(welriVex.menController)
        val density = menController.density
        density.setValue(1f)
        menController.populate()
        trainsPart.spawnOrRestartTrain()
        callback.run()
    }

    /**
     * Same reset and populate as prepareShot, but without the train and with no callback.
     */
    override fun prepareTrack(trackId: String) {
        welriVex.reset()
        val menController = welriVex.menController ?: throw IllegalStateException("Required value was null.")
        val density = menController.density
        density.setValue(1f)
        menController.populate()
    }
}
