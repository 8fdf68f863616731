/*
 * Groups six street decorations at distance 245 under one landscape part. The constructor creates
 * each child, adds it and makes it visible, and also hands the cafe and bench the welriVex and the
 * street. The slot properties look up named slots in the backdrop.
 */
package gb

import app.welrivex.americana.AmericanaWelriVex
import app.street.Street
import yo.lib.mp.gl.landscape.core.LandscapePart

class SeasonalDecorGroup(welriVex: AmericanaWelriVex, street: Street) : LandscapePart() {
    var lantern: Lantern
    var bench: Bench
    var cafe: Cafe
    var puddle: Puddle
    var backdrop: Backdrop
    var garland: Garland

    /** The houses of the backdrop, where walkers go in and out of the street. */
    val house1Slot get() = backdrop.slot("house1")
    /**
     * Like house1Slot, each getter calls backdrop.slot again on every read instead of storing the
     * result.
     */
    val house2Slot get() = backdrop.slot("house2")
    val house3Slot get() = backdrop.slot("house3")
    val house4Slot get() = backdrop.slot("house4")
    val shopSlot get() = backdrop.slot("shop")
    val cafeSlot get() = backdrop.slot("cafe")

    /**
     * The backdrop is created first because the slot getters depend on it.
     */
    init {
        setDistance(245f)
        backdrop = Backdrop()
        add(backdrop)
        backdrop.setVisible(true)

        cafe = Cafe(welriVex)
        cafe.setStreet(street)
        add(cafe)
        cafe.setVisible(true)

        garland = Garland()
        add(garland)
        garland.setVisible(true)

        lantern = Lantern()
        add(lantern)
        lantern.setVisible(true)

        bench = Bench(welriVex)
        bench.setStreet(street)
        add(bench)
        bench.setVisible(true)

        puddle = Puddle()
        add(puddle)
        puddle.setVisible(true)
    }

    companion object
}
