/*
 * Builds and drives a street landscape scene. doInit sets up the view, a custom height map, a
 * season book of background and street parts, a wind model and a sound controller, and stores the
 * street part in welriVex. playShot and playTrack use that stored street part: both clear its
 * actors and rebuild a fixed cast. playShot leaves the cast posed and then runs its callback,
 * while playTrack starts vehicles moving and spawns random creatures. doPlayChange forwards the
 * play flag to wind and sound, and doDispose releases both, so doInit must run before any of
 * these.
 */
package americana

import balloon.BalloonsPart
import town.bike.BikeView
import app.town.car.BusCar as Bus
import app.town.car.LaneArea as CarStreet
import welrivex.vehicle.VespaBehavior as Scooter
import app.town.car.YellowCar as Taxi
import app.town.car.TruckCar as Truck
import app.town.car.VanCar as Van
import cat.Cat
import clouds.CloudsPart
import dog.Dog
import houseline.HouseLine
import welrivex.man.Man
import welrivex.man.ActorFactory
import welrivex.man.ManStyle as ManType
import holiday.NewYearTreePart
import parts.BirdsPart
import parts.GroundPart
import parts.SeasonBook as SeasonBookGroup
import parts.FigurePart as SnowmanPart
import welrivex.vehicle.HarleyBehavior as Harley
import rs.lib.mp.pixi.Container
import gb.SeasonalDecorGroup
import app.street.RoadLocation
import app.street.SignsController
import app.street.Street
import app.welrivex.americana.AmericanaWelriVex
import math.MathUtils as DirectionUtils
import util.RandomTimer
import wind.WindModel
import landscape.sky.SkyPart
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.sound.americana.AmericanaSoundController

class AmericanaLandscape : Landscape() {
    lateinit var balloonsPart: BalloonsPart

    /**
     * Decor group tied to street definition 1 of the street part; doInit creates it only after
     * welriVex is assigned, because its constructor reads that field.
     */
    lateinit var houseLine1: SeasonalDecorGroup
    lateinit var houseLine2: HouseLine

    /**
     * Street part that owns every actor, lane, spawner and the cafe; both play methods read it, so
     * it must already be set by doInit.
     */
    lateinit var welriVex: AmericanaWelriVex

    /**
     * Also handed to the sound controller in doInit; doDispose releases it before the landscape
     * itself.
     */
    private lateinit var windModel: WindModel
    private lateinit var soundController: AmericanaSoundController

    /**
     * Moves actors to special positions and performs special actions.
     */
    override fun playShot(shotId: String, callback: Runnable) {
        // Clearing first means a shot always starts from an empty street, whatever a previous shot
        // or track left behind; the men cap is raised to 15 here.
        welriVex.removeAllActors()
        val menController = welriVex.menController
        menController.setMaxCount(15)

        // Only lanes 0 and 1 of street 0 are used below; checkNotNull throws if the street has no
        // lanes.
        val street0 = welriVex.streets[0] as CarStreet
        val lanes = checkNotNull(street0.lanes)
        // Positions below are written in design units and multiplied by this scale, e.g. with the
        // 1.0666667 set in doInit, 180 * scale places the scooter at about 192.
        val scale = getLandscapeView().vectorScale
        run {
            val loc = RoadLocation()
            loc.setGate(lanes[1])
            loc.positionX = 180 * scale
            val car = Scooter(welriVex)
            car.placeAt(loc)
        }

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[0])
            loc.positionX = 520 * scale
            val car = Truck(welriVex)
            car.color = 5733283
            car.placeAt(loc)
        }

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[0])
            loc.positionX = 900 * scale
            val car = Bus(welriVex)
            // The bus is never started, but it gets the engine ticker and play so its animation
            // keeps running while it stands with its doors open.
            car.headlightsOn = true
            car.placeAt(loc)
            car.setTicker(context.engine.ticker)
            car.setPlay(true)
            car.setDoorsOpen(true)
        }

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[1])
            loc.positionX = 1090 * scale
            val car = Van(welriVex)
            car.headlightsOn = false
            car.color = 13727899
            car.placeAt(loc)
        }

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[0])
            loc.positionX = 825 * scale
            val car = Taxi(welriVex)
            car.color = 6660951
            car.placeAt(loc)
        }

        // Half the view scale; the cast to Cat throws if the factory returns another type.
        val cat = ActorFactory.create(welriVex.creatureContext, "cat") as Cat
        cat.vectorScale = scale * 0.5f
        cat.setDirection(1)

        run {
            val road = welriVex.streets[1] as Street
            val profile = cat.getSkeleton()
            cat.setup()
            profile.selectArmature("Profile")
            cat.worldX = 800 * scale
            cat.worldZ = road.z - 0 * scale
            welriVex.addActor(cat)
        }

        // The block returns the gentleman so the dog below can be placed and leashed relative to
        // him.
        val man = run {
            val menController = welriVex.menController
            val man = menController.manFactory.createNamed("gentleman")
            val armature = man.body
            man.walksDog = true
            man.updateLook()

            val road = welriVex.roads[1] as Street
            val loc = RoadLocation()
            loc.road = road
            loc.positionX = 380 * scale
            loc.positionZ = road.z - 0 * scale
            loc.direction = 2

            man.placeAt(loc)

            // Advancing 800 time units after play starts the walk animation partway through
            // instead of on its first frame.
            val animation = armature.getBody().animation
            animation.play("default")
            animation.advanceTime(800L)
            man
        }

        val dog = (ActorFactory.create(welriVex.creatureContext, "dog") as Dog?)!!
        run {
            val dogProfile = dog.getSkeleton()
            dog.setup()
            dogProfile.selectArmature("Profile")
            dog.vectorScale = 0.35f * scale
            // The dog stands 20 units ahead of the man in his facing direction: if directionSign
            // gives +1 for a man at x = 400, the dog lands at 420, and at 380 if it gives -1.
            dog.worldX = man.worldX + 20 * DirectionUtils.directionSign(man.direction)
            dog.worldZ = man.worldZ
            dog.setDirection(man.direction)

            // The leash comes from the man, so the dog must be created after him.
            dog.attachLeash(man.getLeash())

            welriVex.addActor(dog)
        }

        run {
            // The rider is a gentleman made non-interactive and non-walkable, with no projector
            // and the biker style. He plays the Harley sitting animation and has four right-side
            // limb bones hidden before becoming the driver.
            val car = Harley(welriVex)
            car.prepare()
            val man = ActorFactory.create(welriVex.creatureContext, "gentleman") as Man
            man.setInteractive(false)
            man.walkable = false
            man.projector = null
            man.worldZ = car.worldZ
            // The style is changed before updateLook, which applies the new look to the body.
            man.style = ManType.BIKER
            man.updateLook()
            val sitAnimation = man.body.getArmature("Sit")
            sitAnimation.animation.play("harley_driver")
            sitAnimation.requireBone("ShoulderRight").setVisible(false)
            sitAnimation.requireBone("ForearmRight").setVisible(false)
            sitAnimation.requireBone("ThighRight").setVisible(false)
            sitAnimation.requireBone("LegRight").setVisible(false)
            car.setDriver(man)

            val loc = RoadLocation()
            loc.setGate(lanes[1])
            loc.positionX = 680 * scale
            car.placeAt(loc)
        }

        //bike
        run {
            // The cyclist is a Man whose drawing is replaced by a BikeView built from the
            // BikeSymbol sprite; walkable is off so he does not walk on his own.
            val bike = ActorFactory.create(welriVex.creatureContext, "gentleman") as Man
            bike.walkSpeed = 0.35f * scale
            bike.walkable = false
            bike.updateLook()
            bike.setDirection(1)

            val bikeSymbol = welriVex.actorsSpriteTree.createSymbol("BikeSymbol") as Container
            val bikeView = BikeView(welriVex.actorsSpriteTree, welriVex, bike, bikeSymbol)
            bikeView.attach()

            val road = welriVex.roads[4] as Street
            val loc = RoadLocation()
            loc.road = road
            loc.positionX = 590 * scale
            loc.positionZ = road.z - 0 * scale

            // The cyclist is not placed through placeAt: the location only supplies coordinates,
            // which are copied onto him after he is added.
            welriVex.addActor(bike)

            bike.worldZ = loc.positionZ
            bike.worldX = loc.positionX
        }

        // Seats two men on the first two cafe chairs; checkNotNull throws if the street part has
        // no cafe.
        val cafe = checkNotNull(welriVex.cafe)
        val chairs = cafe.getChairs()
        menController.seatOnChair(chairs[0])
        menController.seatOnChair(chairs[1])

        // The callback runs synchronously once every actor is in place, so the caller can capture
        // the finished shot.
        callback.run()
    }

    /**
     * Makes some visually loaded activity.
     */
    override fun playTrack(trackId: String) {
        // Like playShot, starts from an empty street, but with a cap of 10 men and a reset of the
        // motion layer so earlier motion state does not carry over.
        welriVex.removeAllActors()

        val menController = welriVex.menController
        menController.setMaxCount(10)
        checkNotNull(welriVex.motionLayer).reset()
        val street0 = welriVex.streets[0] as CarStreet
        val lanes = checkNotNull(street0.lanes)
        val scale = getLandscapeView().vectorScale

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[1])
            // A negative x puts the scooter left of the street origin when it starts moving.
            loc.positionX = -100 * scale
            val car = Scooter(welriVex)
            car.placeAt(loc)
            car.start()
        }

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[1])
            loc.positionX = 890 * scale
            val car = Van(welriVex)
            car.headlightsOn = false
            car.color = 13727899
            car.placeAt(loc)
            car.start()
        }

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[0])
            loc.positionX = 750 * scale
            val car = Truck(welriVex)
            car.color = 5733283
            car.placeAt(loc)
            car.start()
        }

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[0])
            loc.positionX = 1490 * scale
            val car = Bus(welriVex)
            car.headlightsOn = true
            car.setDoorsOpen(true)
            car.placeAt(loc)
            car.setTicker(context.engine.ticker)
            // Speed is the design value scaled and divided by 1000: 200 * 1.0666667 / 1000 is
            // about 0.2133.
            car.speed = 200 * scale / 1000f
            car.start()
        }

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[0])
            loc.positionX = 800 * scale
            val car = Taxi(welriVex)
            car.color = 6660951
            car.speed = 200 * scale / 1000f
            car.placeAt(loc)
            car.start()
        }

        run {
            val loc = RoadLocation()
            loc.setGate(lanes[1])
            loc.positionX = 100 * scale
            val car = Taxi(welriVex)
            car.color = 7891026
            car.speed = 200 * scale / 1000f
            car.placeAt(loc)
            car.start()
        }

        val motorbikeSpawner = checkNotNull(welriVex.motorbikeSpawner)
        // The motorbike comes from the spawner with the crossing sign, then is given its own speed
        // (350 * scale / 1000), place and start.
        val crossing = motorbikeSpawner.spawn(SignsController.CROSSING)
        run {
            val loc = RoadLocation()
            loc.setGate(lanes[1])
            loc.positionX = 80 * scale
            crossing.speed = 350 * scale / 1000f
            crossing.placeAt(loc)
            crossing.start()
        }

        val bikeSpawner = checkNotNull(welriVex.bikeSpawner)
        // Each spawner is called twice with false, adding two bikes, two dogs and two cats with
        // random placement on top of the fixed cast.
        bikeSpawner.spawnOne(false)
        bikeSpawner.spawnOne(false)

        val dogSpawner = checkNotNull(welriVex.dogSpawner)
        dogSpawner.spawnOne(false)
        dogSpawner.spawnOne(false)

        val catSpawner = checkNotNull(welriVex.catSpawner)
        catSpawner.spawnOne(false)
        catSpawner.spawnOne(false)

        val cafe = checkNotNull(welriVex.cafe)
        val chairs = cafe.getChairs()
        menController.seatOnChair(chairs[0])
        menController.seatOnChair(chairs[1])
    }

    override fun doDispose() {
        // Wind and sound are released before super.doDispose so they are gone before the base
        // landscape tears down.
        windModel.dispose()
        soundController.dispose()
        super.doDispose()
    }

    override fun doInit() {
        val landscapeView = LandscapeView(this)
        // One scale is used for both the view and every height-map coordinate below, so the two
        // stay in step.
        val scale = 1.0666667f
        landscapeView.setVectorScale(scale)
        landscapeView.setParallaxShift(40f, 20f)
        landscapeView.setParallaxFactor(1f)
        landscapeView.setFocalDistance(220f)
        this.setLandscapeView(landscapeView)

        val heightMap = HeightAdjustedGround(landscapeView)
        // Control points are design values scaled, e.g. 1051 * 1.0666667 gives about 1121.1; the
        // horizon ends up at about 810.7.
        heightMap.setControlPoints(1051 * scale, 1097 * scale, 1200 * scale, 775 * scale)
        heightMap.setHorizonY(760 * scale)
        // The depth factor is reused in doInit to set the pseudo depth of the tree and the
        // snowman.
        heightMap.depthFactor = 4.2322583f
        heightMap.setSmooth(false)
        landscapeView.setHeightMap(heightMap)

        val seasonBook = SeasonBookGroup("seasonBook")
        seasonBook.setup(this, 0)
        landscapeView.parts.add(seasonBook)

        windModel = WindModel()
        windModel.attach(context)
        // Wind starts in the landscape's current play state, and doPlayChange keeps it in step
        // afterwards.
        windModel.setPlay(isPlay())

        run {
            val part = MountainsPart()
            seasonBook.add(part)
        }

        run {
            val sky = SkyPart(this)
            sky.setParallaxDistance(700f)
            seasonBook.add(sky)
        }

        run {
            val part = FarHillsPart()
            part.setParallaxDistance(500f)
            seasonBook.add(part)
        }

        run {
            val part = BushesPart()
            seasonBook.add(part)
        }

        run {
            val part = FencePart()
            seasonBook.add(part)
        }

        run {
            val part = CloudsPart()
            part.delay = RandomTimer(500F, 850F)
            part.duration = RandomTimer(500F, 2500F)
            seasonBook.add(part)
        }

        run {
            // Balloons appear at random delays of 350 to 1200 and are kept at or above a scaled y
            // of 865.
            balloonsPart = BalloonsPart("balloons", "trees")
            balloonsPart.delay = RandomTimer(350f, 1200f)
            balloonsPart.setMaxY(865 * landscapeView.vectorScale)
            seasonBook.add(balloonsPart)
        }

        run {
            // The name "secondLine" is what BirdsPart and EggHuntPart use to find this house line.
            this.houseLine2 = HouseLine("secondLine")
            this.houseLine2.setParallaxDistance(275f)
            seasonBook.add(houseLine2)

            val ground = GroundPart("ground2", 250f, 280f)
            ground.fillWidth = true
            houseLine2.add(ground)
        }

        run {
            val part = GroundPart("ground1", 150f, 250f)
            part.fillWidth = true
            part.setParallaxDistance(220f)
            seasonBook.add(part)
        }

        var streetPart: AmericanaWelriVex

        run {
            // The name "welriVex" is what EggHuntPart uses to find the street view.
            streetPart = AmericanaWelriVex("welriVex")
            streetPart.setParallaxDistance(220f)
            seasonBook.add(streetPart)
            this.welriVex = streetPart
        }

        //decor house line on the street
        val street1 = streetPart.streetDefs[1] as Street
        houseLine1 = SeasonalDecorGroup(welriVex, street1)
        streetPart.add(houseLine1)

        run {
            val birds = BirdsPart(300f, "birds", "secondLine")
            // The birds get their minimum y only after they are added to the season book.
            birds.setParallaxDistance(Float.NaN)
            birds.species = "crow"
            seasonBook.add(birds)
            birds.setMinY(150f)
        }

        run {
            val treePart = NewYearTreePart(244f, "newyearTree", "shadow")
            treePart.vectorX = 578F
            treePart.vectorY = 1135F
            // Pseudo depth is depthFactor * 244, about 1032.7, the same value the snowman gets
            // below.
            treePart.setPseudoZ(heightMap.depthFactor * 244f)
            streetPart.add(treePart)
        }

        run {
            val snowman = SnowmanPart("snowman", "shadow")
            snowman.snowmanScale = 0.6f * landscapeView.vectorScale
            snowman.vectorX = 450F
            snowman.vectorY = 1130F
            snowman.setPseudoZ(heightMap.depthFactor * 244f)
            snowman.setDistance(244f)
            streetPart.add(snowman)
        }

        streetPart.add(HolidayPumpkins())
        // The egg hunt part is added only when the context enables it, and last, because it looks
        // up the "welriVex" and "secondLine" views by name.
        if (this.context.eggHunt.isEnabled) {
            seasonBook.add(EggHuntPart())
        }

        // Built after the wind model, which it takes as input, and started in the current play
        // state.
        soundController = AmericanaSoundController(context, windModel)
        soundController.setPlay(isPlay())
        soundController.start()
    }

    override fun doPlayChange(play: Boolean) {
        // Keeps wind and sound in step with the landscape's play flag.
        windModel.setPlay(play)
        soundController.setPlay(play)
    }

}
