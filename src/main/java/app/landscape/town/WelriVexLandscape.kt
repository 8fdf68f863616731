package app.landscape.town

import app.evnorex.FirstLineStreet
import parts.SeasonBook
import projection.Projector
import yo.lib.mp.gl.landscape.core.Landscape
import town.carstreet.TownScene

/**
 * The town: a street of an old town in its seasons. Its season book holds the tree lines, the
 * first line of houses with their lit windows and doors, the street with its men and cars, the
 * street's decorations (sweeper, poster, season lights, garlands) and the notable-date part.
 */
class WelriVexLandscape : Landscape() {
    lateinit var seasonBook: SeasonBook
    lateinit var houseLine1: FirstLineStreet
    lateinit var welriVex: TownScene

    override fun doInit() {
        val season = SeasonBook("seasonBook")
        season.bind(this, 0)
        view.rootParts.add(season)
        seasonBook = season
        // The street's perspective: the depth of its men and cars, and of its doors. Its ground
        // passes through two of its ghost points, which stand on its streets at depths 805 and 940.
        val s = view.getVectorScale()
        // The points are scaled as the art is. At vector scale 2, for example, the ground's depths
        // become 1610 and 1880.
        view.projector = Projector().also { it.setPoints(1160.6f * s, 805f * s, 1059.55f * s, 940f * s) }
        season.add(TreeLandscape())
        // The second line of houses, behind the first; an egg of the egg hunt hides in it.
        season.add(SnowHouseLine("secondLine"))
        welriVex = TownScene("welriVex")
        season.add(welriVex)
        // The first line of houses stands on the street, as the station's and the American town's do:
        // TownScene's gates stand at their doors, and its cafe lights with the cafe room. The houses are
        // drawn at a depth between their doors' street (805) and the back streets (940 and on), so the
        // men and cars of the back streets pass behind them.
        houseLine1 = FirstLineStreet()
        // The depth is scaled as the projector's points are, so it stays between 805 and 940 at
        // any scale. It is set before the line joins the scene.
        for (house in houseLine1.children) house.setPseudoZ(900f * s)
        welriVex.add(houseLine1)
        // The cafe house's body and snow take the day or night colours with its cafe room.
        welriVex.add(HouseSnowPart("first_line_house_3", houseLine1.cafeHouse))
        season.add(SweeperPart("sweeperPlace"))
        season.add(PosterPart("poster"))
        season.add(LightsPart("streetLights"))
        season.add(GarlandPart())
        season.add(NotableDatePart())
        // The egg-hunt part is added only if the hunt is enabled at init. Enabling it later adds
        // nothing here.
        if (context.eggHunt.isEnabled) {
            season.add(EggHuntPart())
        }
    }
}
