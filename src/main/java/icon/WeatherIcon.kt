package icon

import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import yo.lib.mp.model.weather.MomentWeather

/**
 * The weather's icon: a frame of the weather icon sequence chosen by the clouds, with the clear
 * night frame for a clear or fair night.
 */
class WeatherIcon(private val textures: List<Texture>) : Sprite(textures[0]) {
    fun update(weather: MomentWeather, isNight: Boolean) {
        val index = when (weather.sky.clouds.value) {
            "clear", "fair" -> if (isNight) NIGHT_FRAME else 0
            "partlyCloudy" -> 1
            "mostlyCloudy" -> 2
            "overcast" -> 3
            else -> 4
        }
        // With too few textures the last frame stands in. For example, with 5 textures a clear
        // night shows frame 4 instead of 6.
        texture = textures[index.coerceAtMost(textures.size - 1)]
    }

    /**
     * The frame's texture name is added to tell icons apart when debugging.
     */
    override fun getDebugName(): String = super.getDebugName() + " " + texture.name

    companion object {
        private const val NIGHT_FRAME = 6
    }
}
