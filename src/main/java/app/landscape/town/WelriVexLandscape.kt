package app.landscape.town

import app.evnorex.ApartmentHouse
import app.evnorex.HouseFive
import app.evnorex.HouseFour
import app.evnorex.HouseSeven
import app.evnorex.HouseSix
import app.evnorex.ShopHouse
import parts.SeasonBook
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The town: a street of an old town in its seasons. Its season book holds the tree lines, the
 * first line of houses with their lit windows and doors, the street's decorations (sweeper,
 * poster, season lights, garlands) and the notable-date part.
 */
class WelriVexLandscape : Landscape() {
    lateinit var seasonBook: SeasonBook

    override fun doInit() {
        val season = SeasonBook("seasonBook")
        season.bind(this, 0)
        view.rootParts.add(season)
        seasonBook = season
        season.add(TreeLandscape())
        // The houses of the first line; the cafe house (with its balcony) joins when the street is in the build.
        val firstLine = LandscapePart("firstLine")
        firstLine.add(ShopHouse("first_line_house_1", 225f))
        firstLine.add(ApartmentHouse("first_line_house_2", 225f))
        firstLine.add(HouseFour("first_line_house_4", 225f))
        firstLine.add(HouseFive("first_line_house_5", 225f))
        firstLine.add(HouseSix("first_line_house_6", 225f))
        firstLine.add(HouseSeven("first_line_house_7", 225f))
        season.add(firstLine)
        season.add(SweeperPart("sweeperPlace"))
        season.add(PosterPart("poster"))
        season.add(LightsPart("streetLights"))
        season.add(GarlandPart())
        season.add(NotableDatePart())
    }
}
