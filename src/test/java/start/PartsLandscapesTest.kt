/*
 * Builds each plain start landscape (seaside, runway, scenery, cars, sky-layers) with a chosen UTC
 * hour and weather, loads it through loadThroughStart, and ticks it with 40 ms frames. The checks
 * cover how its parts animate, spawn, react to taps and weather, and cope with missing art. Scene
 * bundles the landscape, renderer, stage and context, and finds display objects by type with a
 * depth-first walk from the stage. withoutSymbol strips a symbol from the loaded sprite tree by
 * reflection, and drift wraps a cloud's movement across the sky's width.
 */
package start

import beacon.BeaconLight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import runway.PlanePart
import sound.SoundManager
import java.io.File
import rs.lib.mp.gl.actor.ActorBase
import rs.lib.mp.gl.actor.ActorEvent
import app.streets.ManWalkToSpot
import app.streets.StreetLocations
import welrivex.man.ManRouteScript
import app.town.car.Car
import app.town.car.FordBunnySymbol
import app.town.car.LaneArea
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.PixiPoint
import welrivex.CarActor
import welrivex.man.Man
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.Landscape
import java.time.LocalDateTime
import java.time.ZoneOffset

/** The plain landscapes of the start that hold the parts no landscape holds, built, loaded and ticked. */
class PartsLandscapesTest {
    class Scene(val landscape: Landscape, val renderer: MpPixiRenderer, val stage: WeatherStage, val context: LandscapeContext) {
        /**
         * Each frame is 40 ms, so 25 frames make one second.
         */
        fun frames(n: Int) = repeat(n) { renderer.frame(40) }
        /**
         * Parents come before their children in the result, and Class.isInstance also matches
         * subclasses.
         */
        fun <T : DisplayObject> all(type: Class<T>): List<T> {
            val result = mutableListOf<T>()
            fun walk(d: DisplayObject) {
                if (type.isInstance(d)) result.add(type.cast(d))
                if (d is DisplayObjectContainer) d.children.forEach { walk(it) }
            }
            walk(stage)
            return result
        }
    }

    private fun build(id: String, hour: Int = 12, wind: Float = 2f, setup: (LandscapeContext) -> Unit = {}): Scene {
        val renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        val context = LandscapeContext(renderer)
        // The hour is taken in UTC on 21 June 2026.
        context.moment.setTimeMs(LocalDateTime.of(2026, 6, 21, hour, 0).toInstant(ZoneOffset.UTC).toEpochMilli())
        context.weather.temperature.value = 20f
        context.weather.wind.speed.value = wind
        // Setup runs before apply and load, so parts see its sound manager, play state or wind
        // direction on their first read.
        setup(context)
        context.apply(LandscapeContextDelta.everything())
        val landscape = loadThroughStart(id, context, stage, renderer)
        return Scene(landscape, renderer, stage, context)
    }

    @Test
    fun seasideBoatsSailByMastsSwayAndTheBeaconTurnsAtNight() {
        // Hour 0 is night, which the beacon needs, and a wind of 6 is strong enough for the masts
        // to sway.
        val scene = build("seaside", hour = 0, wind = 6f)
        val boats = scene.all(ActorBase::class.java).filter { it.name == "boat" }
        assertEquals(2, boats.size)
        val x = boats.map { it.worldX }
        // The mast is the first child of "masts_mc" in the second child of the view's content.
        val mast = scene.landscape.view.content.getChildAt(1).let { it as DisplayObjectContainer }
            .getChildByName("masts_mc").let { (it as DisplayObjectContainer).getChildAt(0) }
        val light = scene.all(BeaconLight::class.java).single()
        val angle = light.angle
        scene.frames(10)
        boats.forEachIndexed { i, boat -> assertNotEquals(x[i], boat.worldX) }
        // The sway starts on its timer: give it a few seconds.
        repeat(25 * 5) { if (mast.rotation == 0f) scene.frames(1) }
        assertNotEquals(0f, mast.rotation)
        // The sway stays within 3 degrees either way.
        assertTrue(Math.toDegrees(Math.abs(mast.rotation).toDouble()) <= 3.0 + 1e-4)
        assertNotEquals(angle, light.angle)
        // Boats that have crossed leave; the timer brings new ones.
        scene.frames(60 * 25)
        assertTrue(scene.all(ActorBase::class.java).none { it.worldX == x[0] || it.worldX == x[1] })
    }

    @Test
    fun runwayCarsDriveWithBeaconsAndAPlaneLandsWithItsSoundAndTaxisAway() {
        val played = mutableListOf<String>()
        val scene = build("runway") {
            // This subclass records each played path instead of playing it.
            it.soundManager = object : SoundManager(File("sounds")) {
                override fun playSound(path: String, volume: Float, pan: Float, loops: Int) {
                    played.add(path)
                }
            }
        }
        val cars = scene.all(ActorBase::class.java).filter { it.name != "plane" }
        assertTrue(cars.isNotEmpty())
        // Each car holds exactly one BeaconLight child.
        val beacons = cars.map { car -> (car as DisplayObjectContainer).children.filterIsInstance<BeaconLight>().single() }
        val carX = cars.map { it.worldX }
        val angles = beacons.map { it.angle }
        val plane = scene.all(ActorBase::class.java).single { it.name == "plane" }
        val part = scene.landscape.rootPart!!.children.filterIsInstance<PlanePart>().single()
        val landing = part.script!!
        scene.frames(5)
        cars.forEachIndexed { i, car -> assertNotEquals(carX[i], car.worldX) }
        beacons.forEachIndexed { i, beacon -> assertNotEquals(angles[i], beacon.angle) }
        // It flies in level, above the runway, then comes down on it with the screech of its tyres.
        assertTrue(plane.worldY < landing.groundY)
        var frames = 0
        // Frames are capped at 500, or 20 seconds, for the descent.
        while (plane.worldY < landing.groundY && frames++ < 500) scene.frames(1)
        // By touchdown exactly one sound has been played.
        assertEquals(listOf("yolib/tire_screech_1"), played)
        val touchdownSpeed = plane.vx
        scene.frames(10)
        // The plane slows on the ground after touchdown.
        assertTrue(plane.vx < touchdownSpeed)
        assertEquals(landing.groundY, plane.worldY)
        // The same counter goes on, so descent and taxiing together stay under 1000 frames.
        while (!plane.isDisposed && frames++ < 1000) scene.frames(1)
        assertTrue("it taxis out of view", plane.isDisposed && plane.worldX > landing.maxX)
        assertTrue(landing.isComplete)
    }

    @Test
    fun runwayCarsWhoseArtIsMissingAreLeftOutAndTheOthersDriveOn() {
        val scene = build("runway")
        // The RunawayCar symbol is removed after load, so the cars already placed keep their art.
        withoutSymbol(scene, "RunawayCar")
        val cars = scene.all(ActorBase::class.java).filter { it.name != "plane" }
        // A car is due within 20 s: it finds no art and is left out.
        scene.frames(25 * 21)
        val part = scene.landscape.rootPart!!.children.filterIsInstance<runway.CarsPart>().single()
        // Every remaining car part has a display object, so no part without art stays in the list.
        assertTrue(part.children.all { (it as runway.RunawayCarPart).dob != null })
        // No actor has been added beyond the cars present at the start.
        assertTrue(cars.containsAll(scene.all(ActorBase::class.java).filter { it.name != "plane" }))
    }

    @Test
    fun runwayPausedHoldsItsCars() {
        // Play is off before the landscape loads.
        val scene = build("runway") { it.setPlay(false) }
        val cars = scene.all(ActorBase::class.java).filter { it.name != "plane" }
        val carX = cars.map { it.worldX }
        // This is one minute of frames.
        scene.frames(25 * 60)
        // No car comes, none moves.
        assertEquals(cars, scene.all(ActorBase::class.java).filter { it.name != "plane" })
        assertEquals(carX, cars.map { it.worldX })
    }

    @Test
    fun sceneryWindSockFollowsTheWindAndLightsAtNightPolesSignsAndLanternsBuildFromTheArt() {
        // At hour 0 with wind from 90 degrees, the east wind should blow the sock toward the left.
        val scene = build("scenery", hour = 0) { it.weather.wind.direction.value = 90f }
        val root = scene.landscape.rootPart!!
        val sock = scene.all(rs.lib.mp.pixi.Sprite::class.java).single { it.name == "Sock" }
        val light = scene.all(DisplayObject::class.java).single { it.name == "poleLight_mc" }
        // An east wind blows the sock to the west, to the left.
        assertTrue(sock.scaleX < 0f)
        assertTrue(light.isVisible)
        scene.context.weather.wind.direction.value = 270f
        // Twelve hours after midnight UTC is noon, when the pole light is off.
        scene.context.moment.setTimeMs(scene.context.moment.timeMs + 12 * 3600_000L)
        scene.context.apply(LandscapeContextDelta.everything())
        assertTrue(sock.scaleX > 0f)
        assertTrue(!light.isVisible)
        val rotation = sock.rotation
        scene.frames(3)
        assertNotEquals(rotation, sock.rotation)
        val names = listOf("pole2_mc", "pole3_mc", "pole4_mc", "pole5_mc", "sign2_mc", "sign5_mc", "sign6_mc", "sign7_mc", "sign8_mc",
            "lantern1_mc", "lantern2_mc", "lantern3_mc", "lantern4_mc", "lantern5_mc")
        // The parts are the grandchildren of the root, in order.
        val parts = root.children.flatMap { it.children }.filterIsInstance<yo.lib.mp.gl.landscape.core.Creature>()
        assertEquals(names, parts.map { it.name })
        // The name is the message, so a failure shows which part has no colour transform.
        parts.forEach { assertNotNull(it.name, it.dob!!.colorTransform) }
    }

    @Test
    fun sceneryWindSockWithoutItsSockArtKeepsItsPoleAndLight() {
        val scene = build("scenery", hour = 0)
        // With the Sock symbol gone, a fresh WindSock replaces the loaded one so that it is built
        // without its sock.
        withoutSymbol(scene, "Sock")
        val parent = scene.landscape.rootPart!!
        parent.remove(parent.children.single { it is app.scenery.WindSock })
        val sock = app.scenery.WindSock()
        parent.add(sock)
        // Without its sock it still plays, takes the light and detaches.
        scene.context.setPlay(false)
        scene.context.moment.setTimeMs(scene.context.moment.timeMs + 12 * 3600_000L)
        scene.context.apply(LandscapeContextDelta.everything())
        assertTrue(!sock.container.getChildByName("poleLight_mc").isVisible)
        parent.remove(sock)
    }

    @Test
    fun carsTrafficBringsTheNineSymbolCarsInTurnBesideAParkedCarAndMenStandAtTheAreasSpots() {
        // At 19:00 the load places 5 cars.
        val scene = build("cars", hour = 19)
        val street = scene.landscape.rootPart as CarsStreet
        val standing = scene.all(Man::class.java).filter { it.script is ManWalkToSpot }
        assertTrue(standing.isNotEmpty())
        val x = standing.map { it.worldX }
        // The standing men are checked over one second.
        scene.frames(25)
        standing.forEachIndexed { i, man ->
            assertEquals(x[i], man.worldX)
            // The men stand within x 400 to 800 and z 565 to 595 of the area.
            assertTrue(man.worldX in 400f..800f && man.worldZ in 565f..595f)
        }
        // The single CarActor is the parked car on the street's parking segment.
        assertTrue(scene.all(CarActor::class.java).single().segment === street.parking)
        // The Ford Bunny comes first; a tap on it finds its three eggs of the hunt.
        val bunny = scene.all(FordBunnySymbol::class.java).single()
        // The sidewalk lies behind the lanes: the men standing there are drawn before the cars.
        val drawn = bunny.parent!!.children
        standing.forEach { assertTrue(drawn.indexOf(it) < drawn.indexOf(bunny)) }
        // The tap point is 40 pixels above the bunny's origin, in stage coordinates.
        val p = bunny.container.localToGlobal(PixiPoint(0f, -40f))
        // Every other object stops taking taps, so only the bunny can get this one.
        takesTapsAlone(bunny)
        scene.stage.onMotion.dispatch(InteractionEvent("down", p.x, p.y))
        // The bunny's three eggs are 8, 9 and 10.
        assertTrue((8..10).all { scene.context.eggHunt.getEgg(it).isFound })
        assertTrue(!(bunny.container.getChildByName("body") as DisplayObjectContainer).getChildByName("egg1").isVisible)
        // The cars of the load (5 at 19:00) are the first of the turn; the traffic brings the others one by one.
        val names = listOf("FordBunny", "FordCrown", "Hippobus", "Kopeika", "Lorry", "MorrisMinor", "Mustang", "Pobeda", "Rover").map { it + "Symbol" }
        // Cars already present are sorted into the order of the name list before later arrivals
        // are added.
        val arrived = scene.all(Car::class.java).map { it.javaClass.simpleName }.sortedBy(names::indexOf).toMutableList()
        street.streets[0].onActorAdded.add { e -> ((e as ActorEvent).actor as? Car)?.let { arrived.add(it.javaClass.simpleName) } }
        // Frames run for up to 180 seconds, stopping once 10 cars have come: all nine, then the
        // Ford Bunny again.
        repeat(25 * 180) { if (arrived.size < 10) scene.frames(1) }
        assertEquals(names + names[0], arrived)
        // A man whose route ends at a free spot of the area waits there (20 to 120 s) and goes on by route.
        val area = street.extraObjects.single() as StreetLocations
        val man = street.menController.createIdleMan()
        val location = area.createLocation()
        man.placeAt(location)
        man.runScript(location.createManBehavior(man)!!)
        // Frames run for up to 125 seconds, enough for the wait of 20 to 120 seconds, and stop
        // once the man is back on a route.
        repeat(25 * 125) { if (man.script !is ManRouteScript) scene.frames(1) }
        assertTrue(man.script is ManRouteScript)
        // The parked car moved onto a lane leaves the street it was on before it joins the lane's: it is there once.
        val parked = scene.all(CarActor::class.java).single()
        // The parked car is moved onto the first lane of the first street.
        parked.randomiseLocation(false, (street.streets[0] as LaneArea).lanes[0])
        // The car appears only once on the parking segment's road.
        assertEquals(1, street.parking.getRoad().getActors().count { it === parked })
    }

    @Test
    fun mastsHoldStillInALightWindAndWhilePaused() {
        // This finds the first display object named "mast1" in tree order.
        fun firstMast(scene: Scene) = scene.all(DisplayObject::class.java).first { it.name == "mast1" }
        // A wind speed of -2 counts as light here, so the masts keep rotation 0.
        val light = build("seaside", wind = -2f)
        light.frames(10)
        assertEquals(0f, firstMast(light).rotation)
        // A strong wind of 8 still moves nothing while play is off.
        val paused = build("seaside", wind = 8f) { it.setPlay(false) }
        paused.frames(10)
        assertEquals(0f, firstMast(paused).rotation)
    }

    /** How far a cloud drifted right in an 800 pixels wide sky, where one that leaves comes back on the left. */
    /** Takes the symbol out of the scene's sprite tree, as art that is missing. */
    private fun withoutSymbol(scene: Scene, name: String) {
        // The sprite tree is present once the landscape has loaded.
        val tree = scene.landscape.spriteTree!!
        // The tree keeps its symbols in a private JsonObject, which is replaced by a copy without
        // the name.
        val symbols = tree.javaClass.getDeclaredField("symbols").apply { isAccessible = true }
        symbols.set(tree, kotlinx.serialization.json.JsonObject((symbols.get(tree) as kotlinx.serialization.json.JsonObject) - name))
    }

    /**
     * This wraps dx into the range 0 up to 800 + width. With width 120, a dx of -5 gives (-5 % 920
     * + 920) % 920 = 915, and a dx of 9 stays 9.
     */
    private fun drift(dx: Float, width: Float) = (dx % (800f + width) + 800f + width) % (800f + width)

    @Test
    fun skyLayersCloudsDriftByTheCloudsModeAndAPlaneCrossesTheSkyOnAStraightLine() {
        val scene = build("sky-layers") { it.weather.sky.clouds.value = "mostlyCloudy" }
        // One frame places the clouds before their positions are taken.
        scene.frames(1)
        val clouds = scene.all(rs.lib.mp.pixi.Sprite::class.java).filter { it.name == "cloud" }
        // 52 per cent of 800 pixels in clouds 120 wide on average.
        assertEquals(4, clouds.size)
        val x = clouds.map { it.x }
        val plane = scene.all(DisplayObject::class.java).single { it.name == "plane" }
        // Three samples of the plane's position are taken one second apart.
        val points = (0..2).map { scene.frames(25); floatArrayOf(plane.x, plane.y) }
        // Speed 1.5 of mostly cloudy at move speed 2: 3 pixels a second.
        clouds.forEachIndexed { i, cloud -> assertEquals(3f * 3, drift(cloud.x - x[i], cloud.width), 1e-2f) }
        val (a, b, c) = points
        // The plane covers 60 pixels between the first and second samples.
        assertEquals(60f, Math.hypot((b[0] - a[0]).toDouble(), (b[1] - a[1]).toDouble()).toFloat(), 1e-2f)
        // A cross product of zero means the three points lie on one line.
        assertEquals(0f, (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]), 1e-1f)
        // Over the horizon, 80 per cent down the sky.
        assertTrue(points.all { plane.parent!!.y + it[1] <= 480f })
        scene.context.weather.sky.clouds.value = "overcast"
        // Only the weather part of the context is applied.
        scene.context.apply(LandscapeContextDelta().also { it.weather = true })
        assertTrue(scene.all(rs.lib.mp.pixi.Sprite::class.java).none { it.name == "cloud" })
    }

    @Test
    fun cloudsModeGivesAmountAndSpeedAndATransitionMixesTheNextModeIn() {
        val scene = build("sky-layers")
        val sky = scene.context.weather.sky
        // Sets the mode, the next mode and the phase, applies the weather, places the clouds with
        // one frame, then measures each cloud's drift over one second.
        fun clouds(mode: String, next: String? = null, phase: Float = 0f): Pair<Int, List<Float>> {
            sky.clouds.value = mode
            sky.cloudsNext.value = next
            sky.cloudsTransitionPhase = phase
            scene.context.apply(LandscapeContextDelta().also { it.weather = true })
            scene.frames(1)
            val clouds = scene.all(rs.lib.mp.pixi.Sprite::class.java).filter { it.name == "cloud" }
            val x = clouds.map { it.x }
            scene.frames(25)
            return clouds.size to clouds.mapIndexed { i, cloud -> drift(cloud.x - x[i], cloud.width) }
        }
        fun assertClouds(count: Int, pixelsASecond: Float, result: Pair<Int, List<Float>>) {
            assertEquals(count, result.first)
            result.second.forEach { assertEquals(pixelsASecond, it, 1e-2f) }
        }
        assertClouds(1, 0.15f, clouds("fair"))
        assertClouds(1, 1.5f, clouds("partlyCloudy"))
        assertClouds(4, 3f, clouds("mostlyCloudy"))
        assertClouds(0, 0f, clouds("clear"))
        // Half way from fair to mostly cloudy: 31 per cent at speed 0.7875.
        assertClouds(3, 1.575f, clouds("fair", "mostlyCloudy", 0.5f))
        // The phase counts only while the next mode differs.
        assertClouds(1, 0.15f, clouds("fair", "fair", 0.5f))
        // Overcast and clear both give no clouds, so neither does the mix between them.
        assertClouds(0, 0f, clouds("overcast", "clear", 0.5f))
    }
}
