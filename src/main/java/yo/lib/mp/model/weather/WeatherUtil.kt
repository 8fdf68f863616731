package yo.lib.mp.model.weather

import kotlin.math.roundToInt

object WeatherUtil {
    /** The temperature in whole degrees Celsius, "20°", with the unit "20°C" and a sign "+20°". */
    @JvmStatic
    fun formatTemperature(weather: MomentWeather, withUnit: Boolean, withSign: Boolean): String {
        // 19.5 rounds to "20°" and 0 gets no sign. A NaN temperature makes roundToInt throw.
        val value = weather.temperature.getValue().roundToInt()
        val sign = if (withSign && value > 0) "+" else ""
        return sign + value + "°" + if (withUnit) "C" else ""
    }
}
