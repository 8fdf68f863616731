/*
 * Loads the sprite tree from "test/art" and builds the Car symbol, checking the position, colour
 * and size of its named children. An unknown symbol gives null from createSymbol, and a folder
 * that does not exist leaves the load task unsuccessful.
 */
package rs.lib.mp.pixi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class SpriteTreeLoadTaskTest {
    @Test
    fun loadsTheArtAndBuildsSymbolsWithTheirNamedChildren() {
        val task = SpriteTreeLoadTask(MpPixiRenderer(), "test/art")
        task.start()
        // The tree is read straight after start() with no waiting, so this load is expected to
        // finish inside start().
        val car = task.spriteTree!!.buildSymbol("Car") as Container
        val wheel = car.getChildByName("wheel_mc") as Sprite
        assertEquals(30f, wheel.x)
        assertEquals(0x202020, wheel.texture.color)
        assertEquals(40f, (car.getChildByName("body") as Sprite).width)
        assertNull(task.spriteTree!!.createSymbol("Boat"))

        val missing = SpriteTreeLoadTask(MpPixiRenderer(), "test/none")
        missing.start()
        assertFalse(missing.isSuccess)
    }
}
