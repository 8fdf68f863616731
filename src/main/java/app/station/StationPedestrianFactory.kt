/*
 * Supplies the station's pedestrians and their routes as a MenController capped at 20 men.
 * createMan reuses a pending man or builds a new one, gives gentlemen and women a weighted
 * body-variant chooser, and prepares the man. chooseRoute sends some men for which
 * ManTraits.has(man, 6) holds to a random bench, and everyone else to a random point in a wait
 * area.
 */
package app.station

import app.street.MenController
import app.street.RoadLocation
import bench.BenchLocation
import welrivex.man.GentlemanActor
import welrivex.man.GentlemanBody
import welrivex.man.Man
import welrivex.man.ManFactory as ManTraits
import welrivex.man.WomanActor
import welrivex.man.WomanBody
import util.WeightedChoice
import util.randomInt

class StationPedestrianFactory(welriVex: WelriVex) : MenController(welriVex) {
    init {
        maxMen = 20
    }

    override fun createMan(index: Int): Man {
        val windy = isWindy()
        var man: Man? = null
        var indexLocal = index
        // -1 reuses a pending man, otherwise picks a set depending on the weather
        if (indexLocal == -1) {
            man = takePendingMan()
            // Calm weather picks set 3, windy weather set 1.
            if (man == null) indexLocal = if (!windy) 3 else 1
        }
        if (man == null) {
            man = manFactory.createMan(indexLocal)
        }
        if (man is GentlemanActor) {
            val body = man.body as GentlemanBody
            // Gentleman weights total 1.0, and variant 0 carries twice the weight of each named
            // variant.
            body.setVariantChooser(
                WeightedChoice(
                    arrayOf(
                        Pair(0.4f, 0),
                        Pair(0.2f, GentlemanBody.classicVariant),
                        Pair(0.2f, GentlemanBody.sportVariant),
                        Pair(0.2f, GentlemanBody.formalVariant)
                    )
                )
            )
        } else if (man is WomanActor) {
            val body = man.body as WomanBody
            // Woman weights are equal at 0.2 each and total 0.6.
            body.setVariantChooser(
                WeightedChoice(
                    arrayOf(
                        Pair(0.2f, 0),
                        Pair(0.2f, WomanBody.casualVariant),
                        Pair(0.2f, WomanBody.elegantVariant)
                    )
                )
            )
        }
        man.prepare()
        return man
    }

    override fun chooseRoute(
        man: Man,
        currentLocation: RoadLocation?,
        isSubRoute: Boolean
    ): RoadLocation {
        val welriVex = this.welriVex
        var location: RoadLocation? = null
        if (ManTraits.has(man, 6)) {
            val benches = welriVex.benches
            // A bench is tried 60% of the time. The attempt is skipped when the man already sits
            // at the chosen bench or when findPlace returns null, and the code then falls through
            // to a wait area.
            if (Math.random() < 0.6) {
                val bench = benches[randomInt(0, benches.size - 1)]
                if (currentLocation == null || currentLocation !is BenchLocation || currentLocation.seat.bench !== bench) {
                    location = bench.findPlace(man)
                    if (location != null) {
                        return location
                    }
                }
            }
        }

        val waitAreas = welriVex.waitAreas
        val waitArea = waitAreas[randomInt(0, waitAreas.size - 1)]
        return waitArea.randomLocation()
    }
}
