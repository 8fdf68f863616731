package dog

import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import welrivex.man.Man
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * The leash a man walks his dog on: a line from the dog's collar to his hand, laid again on each
 * of the dog's ticks.
 */
class Leash(val man: Man) {
    val line = Sprite(Texture("leash", 1f, 1f, 0x3E2723)).also { it.name = "leash" }
    private val hand = PixiPoint()

    /** Lays the line, in the dog's space, from its collar to the man's hand. */
    fun update(dog: Dog) {
        hand.x = 0f
        hand.y = HAND_Y
        // One point is reused on every call: the man's local space, then global, then the dog's
        // local space.
        man.localToGlobal(hand, hand)
        dog.globalToLocal(hand, hand)
        val dx = hand.x
        // dy is measured from the collar, since the line starts there.
        val dy = hand.y - COLLAR_Y
        line.x = 0f
        line.y = COLLAR_Y
        // E.g. a hand at (30, -48) gives dx 30, dy -40 and a length of 50.
        line.scaleX = sqrt(dx * dx + dy * dy)
        // atan2 gives radians, measured from the dog's x axis.
        line.rotation = atan2(dy, dx)
    }

    companion object {
        private const val HAND_Y = -30f
        private const val COLLAR_Y = -8f
    }
}
