package yo.lib.mp.model.location

import yo.lib.mp.model.weather.MomentWeather

/** The places the app knows, by id, with the current weather the host has for each. */
class LocationManager {
    private val infos = linkedMapOf<String, LocationInfo>()
    private val weathers = hashMapOf<String, MomentWeather>()

    fun add(info: LocationInfo, weather: MomentWeather? = null) {
        // The same id replaces the info; without a new weather, the one stored before stays.
        infos[info.id] = info
        if (weather != null) weathers[info.id] = weather
    }

    fun getInfo(id: String): LocationInfo? = infos[id]

    fun getWeather(id: String): MomentWeather? = weathers[id]

    companion object {
        /** The id of the place shown while no real one is chosen. */
        const val STUB_ID = "#stub"
    }
}
