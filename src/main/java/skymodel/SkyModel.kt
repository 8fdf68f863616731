package skymodel

import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * The sky as the landscape context shows it: its ambience level (1 in daylight, 0 at night) and its
 * gradient, which darkens from the day's blue to the night's as the ambience falls.
 */
class SkyModel(private val context: LandscapeContext) {
    private var ambienceLevel = 1f
    private val gradient = SkyGradient()

    init {
        // The gradient already holds colours before the first call to update.
        update()
    }

    fun getAmbienceLevel(): Float = ambienceLevel

    fun getGradient(): SkyGradient = gradient

    /** Follows the context: its daylight runs from 0.3 at night to 1. */
    fun update() {
        // For example, daylight 0.65 gives 0.5; daylight of 0.3 or below gives 0.
        ambienceLevel = ((context.getDaylight() - 0.3f) / 0.7f).coerceIn(0f, 1f)
        val k = ambienceLevel
        // Alphas run from night to day: top 0.6 to 0.25, bottom 0.5 to 0.35.
        gradient.set(SkyGradient.mix(NIGHT_TOP, DAY_TOP, k), 0.6f - 0.35f * k,
            SkyGradient.mix(NIGHT_BOTTOM, DAY_BOTTOM, k), 0.5f - 0.15f * k)
    }

    companion object {
        private const val DAY_TOP = 0x4a90d9
        private const val DAY_BOTTOM = 0xbfd9f2
        private const val NIGHT_TOP = 0x0b1026
        private const val NIGHT_BOTTOM = 0x1e2a4a
    }
}
