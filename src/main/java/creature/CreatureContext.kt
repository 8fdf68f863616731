/*
 * Holds what a Creature needs when it is built. getLandscape returns the view set by setView, and
 * Creature's constructor throws when it is null. A non-null weather replaces the actor's own.
 */
package creature

import app.armature.ArmatureFactory
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.weather.MomentWeather

open class CreatureContext {
    private var view: LandscapeView? = null
    private var landscape: Landscape? = null
    lateinit var armatureFactory: ArmatureFactory
    private var weather: MomentWeather? = null

    fun getLandscape(): LandscapeView? {
        return view
    }

    fun getWeather(): MomentWeather? {
        return weather
    }

    fun setLandscape(landscape: Landscape?) {
        this.landscape = landscape
    }

    fun setView(view: LandscapeView?) {
        this.view = view
    }
}
