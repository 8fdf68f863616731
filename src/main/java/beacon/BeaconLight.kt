package beacon

import color.ColorUtils
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObjectUtil
import rs.lib.mp.pixi.Sprite
import kotlin.math.abs
import kotlin.math.cos

/**
 * A rotating beacon seen from the side: a lamp, and a ray that sweeps round it. Ticked with the
 * time in milliseconds, the ray turns at a steady speed; seen from the side it shortens and
 * lengthens and points left or right as it turns, and it is brightest when it points across the
 * view. The colour transform tints lamp and ray.
 */
class BeaconLight(private val lamp: Sprite, private val ray: Sprite) : Container() {
    private val lightColorTransform: FloatArray = ColorUtils.create()
    /** The transform of the light, the colour transform under the name the cars use. */
    val lightTransform: FloatArray
        get() = lightColorTransform
    private var lightColor = -1
    private val coloredTransform: FloatArray = ColorUtils.create()
    private var vectorScale = 1f
    private var length = 100f
    private var rayWidth = Float.NaN
    /** Degrees. */
    var angle = 0f
        private set

    init {
        // The ray is added first so the lamp draws over it.
        addChild(ray)
        addChild(lamp)
        lamp.pivotX = lamp.width / 2
        lamp.pivotY = lamp.height / 2
        // Only the ray's y pivot is centred, so it grows out from its x origin at the lamp.
        ray.pivotY = ray.height / 2
        updateRay()
    }

    fun setVectorScale(value: Float) {
        vectorScale = value
    }

    /** The lamp's size, as a scale of its art. */
    fun setRadius(value: Float) {
        lamp.scaleX = value
        lamp.scaleY = value
    }

    fun setLength(value: Float) {
        length = value
        updateRay()
    }

    fun setRayLength(value: Float) = setLength(value)

    /** The lamp's size, as a scale of its art. */
    fun setLampScale(value: Float) = setRadius(value)

    /** Where the turning ray points now, in degrees. */
    fun setRayAngle(value: Float) = setAngle(value)

    /** The colour of its light: lamp and ray are tinted with it, under the light's transform. */
    override fun setColorLight(rgb: Int) {
        lightColor = rgb
        applyColorTransform()
    }

    /** The ray's reach in vector units. */
    fun setRange(value: Float) = setLength(value * vectorScale)

    fun setRayWidth(value: Float) {
        rayWidth = value
        updateRay()
    }

    fun setAngle(value: Float) {
        angle = value
        updateRay()
    }

    /** Turns the ray on by the milliseconds passed, at half a turn a second. */
    fun tick(deltaMs: Long) {
        // 0.18 degrees a millisecond is half a turn a second: 100 ms from 350 lands at 8.
        angle = (angle + deltaMs * DEGREES_PER_MS) % 360f
        updateRay()
    }

    private fun updateRay() {
        val c = cos(Math.toRadians(angle.toDouble())).toFloat()
        // Without a texture the ray is left unchanged.
        val textureWidth = ray.texture?.width ?: return
        val textureHeight = ray.texture?.height ?: return
        // Length follows the cosine. At 90 degrees the ray has no length, and past that the
        // negative scale points it the other way.
        ray.scaleX = length * c / textureWidth
        // Width stays the art's own until setRayWidth, whose value is in vector units.
        if (!rayWidth.isNaN()) ray.scaleY = rayWidth * vectorScale / textureHeight
        // Alpha is 1 pointing across the view and 0.3 edge-on.
        ray.alpha = 0.3f + 0.7f * abs(c)
    }

    /** The light's tint, changed in place; applyColorTransform then passes it to lamp and ray. */
    override fun getColorTransform(): FloatArray = lightColorTransform

    override fun applyColorTransform() {
        var transform = lightColorTransform
        // -1 uses the light transform alone. Otherwise the colour tint is multiplied by it into
        // the scratch transform.
        if (lightColor != -1) {
            ColorUtils.tint(coloredTransform, lightColor)
            ColorUtils.multiply(coloredTransform, lightColorTransform)
            transform = coloredTransform
        }
        DisplayObjectUtil.setColorTransform(lamp, transform)
        DisplayObjectUtil.setColorTransform(ray, transform)
    }

    fun updateColor() = applyColorTransform()

    fun updateLight() = applyColorTransform()

    companion object {
        private const val DEGREES_PER_MS = 0.18f
    }
}
