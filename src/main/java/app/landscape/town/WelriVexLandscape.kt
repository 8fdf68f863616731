package app.landscape.town

import parts.SeasonBook
import yo.lib.mp.gl.landscape.core.Landscape

/**
 * The town: a street of an old town in its seasons. Its season book holds the tree lines, the
 * street's decorations (sweeper, poster, season lights, garlands) and the notable-date part.
 */
class WelriVexLandscape : Landscape() {
    lateinit var seasonBook: SeasonBook

    override fun doInit() {
        val season = SeasonBook("seasonBook")
        season.bind(this, 0)
        view.rootParts.add(season)
        seasonBook = season
        season.add(TreeLandscape())
        season.add(SweeperPart("sweeperPlace"))
        season.add(PosterPart("poster"))
        season.add(LightsPart("streetLights"))
        season.add(GarlandPart())
        season.add(NotableDatePart())
    }
}
