/*
 * Holds three layer colors; color2 or color3 left at -1 falls back to color1.
 */
package app.town.car

class ColorStyle(color1: Int, color2: Int = -1, color3: Int = -1) {
    val color1: Int
    val color2: Int
    val color3: Int

    init {
        this.color1 = color1
        this.color2 = if (color2 == -1) color1 else color2
        this.color3 = if (color3 == -1) color1 else color3
    }
}
