/*
 * A lorry car that carries one decoration, such as pizza, milk or post, each with its own offset
 * and list of color styles. The decoration is either given through setDecoration or rolled by
 * weight. initSymbol calls setupDecoration, which builds the decoration's display object, places
 * it and adds it to the container. updateColors then tints three named body layers from the chosen
 * ColorStyle and tints the decoration, and doHoot picks a horn sound by decoration kind.
 * decorationMc and style are lateinit, so setupDecoration must run before updateColors or a
 * direction change touches them.
 */
package app.town.car

import app.street.WelriVex
import color.ColorUtils
import util.RandomUtils
import random.Random
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import text.TextUtil

class LorrySymbol(welriVex: WelriVex) : Car(welriVex, "LorrySymbol") {
    private lateinit var decorationMc: DisplayObject
    private var myDecoration: Decoration? = null
    private lateinit var style: ColorStyle
    /**
     * Starts at -1, which matches no kind, so doHoot falls back to the base horn until a
     * decoration is set.
     */
    private var myDecorationKind: Int = -1

    /**
     * Roll weights indexed by kind id, one slot per id. It is public, so other code can change it
     * before setupDecoration rolls. ICE_CREAM keeps 0, and the rest sum to 2.6, with HOT_DOG at a
     * fifth of each other kind's weight.
     */
    @JvmField
    var decorationWeights: FloatArray

    init {
        setLength(160.55f)
        setSmokePoint(72f, -27f)
        decorationWeights = FloatArray(idCounter)
        decorationWeights.let {
            it[PIZZA] = 0.5f
            it[POST] = 0.5f
            it[PIZZA] = 0.5f
            it[MILK] = 0.5f
            it[MEAT] = 0.5f
            it[BREAD] = 0.5f
            it[HOT_DOG] = 0.1f
        }
        hootSounds = arrayOf<String>("honk-chrysler")
    }

    /**
     * Counts only hero pizza hoots, because the ++ sits inside the hero branch.
     */
    private var myTarantellaCount = 0

    override fun initSymbol() {
        setupDecoration()
        super.initSymbol()
    }

    override fun doHoot() {
        if (myDecorationKind == PIZZA) {
            // For the hero, the first hoot makes the count 1 and plays tarantella-02, the second
            // makes it 2 and plays tarantella-03, and so on; other cars always play tarantella-01.
            val soundId = if (isHero() == 1) if (++myTarantellaCount % 2 == 0) "tarantella-03" else "tarantella-02" else "tarantella-01"
            playSound(soundId)
        } else if (myDecorationKind == ICE_CREAM) {
            var soundId = if (isHero() == 1) "entertainer-03" else "entertainer-01"
            if (Random.nextDouble() < 0.2) {
                soundId = "entertainer-02"
            }
            playSound(soundId)
        } else if (myDecorationKind == MILK) {
            playSound("moo-" + TextUtil.formatNumber(RandomUtils.randomInt(1, 3)))
        } else {
            super.doHoot()
        }
    }

    override fun updateColors() {
        super.updateColors()
        // tempTransform is shared by all layers. Each layer is set, multiplied by light and
        // applied before the next layer overwrites it. A missing layer is skipped.
        getContainer().getChildByNameOrNull("color1")?.let { child ->
            ColorUtils.setColor(tempTransform, style.color1)
            ColorUtils.multiply(tempTransform, ambientTransform)
            child.setColorTransform(tempTransform.copyOf())
        }

        getContainer().getChildByNameOrNull("color2")?.let { child ->
            ColorUtils.setColor(tempTransform, style.color2)
            ColorUtils.multiply(tempTransform, ambientTransform)
            child.setColorTransform(tempTransform.copyOf())

        }

        getContainer().getChildByNameOrNull("color3")?.let { child ->
            ColorUtils.setColor(tempTransform, style.color3)
            ColorUtils.multiply(tempTransform, ambientTransform)
            child.setColorTransform(tempTransform.copyOf())

        }

        // The decoration is tinted last and gets the shared transforms themselves rather than
        // copies.
        tintDecoration()
    }

    /**
     * Only the visible neonLogo, flag and pizza children of a container decoration are tinted:
     * neonLogo with flasherTransform, the others with ambientTransform. If none was tinted, for
     * example for a non-container decoration or when all three are hidden, the whole object takes
     * ambientTransform instead.
     */
    private fun tintDecoration() {
        var tintApplied = false
        decorationMc.let { o ->
            if (o is DisplayObjectContainer) {
                o.getChildByNameOrNull("neonLogo")?.let {
                    if (it.isVisible==true) {
                        it.setColorTransform(flasherTransform)
                        tintApplied = true
                    }
                }
                o.getChildByNameOrNull("flag")?.let {
                    if (it.isVisible==true) {
                        it.setColorTransform(ambientTransform)
                        tintApplied = true
                    }
                }
                o.getChildByNameOrNull("pizza")?.let {
                    if (it.isVisible==true) {
                        it.setColorTransform(ambientTransform)
                        tintApplied = true
                    }
                }

            }
        }
        if (!tintApplied) {
            decorationMc.setColorTransform(ambientTransform)
        }


    }

    /**
     * Mirrors only the neonLogo child, with scaleX 1 when direction is 2 and -1 for any other
     * direction; decorations without it are untouched.
     */
    private fun updateDecorationScale() {
        val o = decorationMc
        val neonLogo = (o as? DisplayObjectContainer)?.getChildByNameOrNull("neonLogo")
        if (neonLogo != null) {
            neonLogo.setScaleX(if (direction == 2) 1f else -1f)
        }
    }


    /**
     * Decoration offsets are unscaled, so with landscapeVectorScale 1 the scale is 0.85 and
     * pizza's x of -65.75 lands at about -55.89. Each call adds another object to the container.
     */
    fun setupDecoration() {
        val scale = landscapeVectorScale * 0.85f
        val assets = welriVex.actorsSpriteTree

        // A kind given to setDecoration is kept; else one is rolled by weight, with a style of it.
        if (myDecoration == null) setDecoration(RandomUtils.pickWeightedIndex(decorationWeights), null)
        val decorationMc = assets.buildDisplayObject("Lorry" + TextUtil.capitalize(myDecoration!!.name))

        this.decorationMc = decorationMc
        val dx = (myDecoration!!.x)
        val dy = (myDecoration!!.y)
        decorationMc.setX(dx * scale)
        decorationMc.setY(dy * scale)

        val c = getContainer()
        c.addChild(decorationMc)

        // pizza
        if (myDecorationKind == PIZZA) {
            val logoMc = (this.decorationMc as DisplayObjectContainer).getChildByName("neonLogo")!!
            // Logo and flag are each shown on their own roll below 0.5, so all four combinations
            // occur.
            logoMc.setVisible(Random.nextDouble() < 0.5)
            val flagMc = (this.decorationMc as DisplayObjectContainer).getChildByName("flag")!!

            flagMc.setVisible(Random.nextDouble() < 0.5)
            if (!flagMc.isVisible) {
                // Without the flag, the logo's y shifts by 8 * scale, which is 6.8 at scale 0.85.
                logoMc.setY(logoMc.getY() + 8 * scale)
            }
        }


    }

    /**
     * The kind must be a key of decorations (0 to 6), or the cast of the missing entry throws. A
     * null colorStyle picks one of the decoration's styles. The display object is built only in
     * setupDecoration, so a later call changes the tint and horn but not the shown decoration.
     */
    fun setDecoration(decorationKind: Int, colorStyle: ColorStyle?) {
        myDecorationKind = decorationKind
        myDecoration = decorations[decorationKind] as Decoration
        style = colorStyle ?: RandomUtils.pick(myDecoration!!.styles!!)

    }

    override fun setDirection(value: Int) {
            // An unchanged direction returns early, so the logo is re-mirrored only on a real
            // change.
            if (direction == value) return
            super.setDirection(value)
            updateDecorationScale()
        }

    private class Decoration(
        val name: String,
        val x: Float, val y: Float,
        val styles: Array<ColorStyle> = defaultStyles
    )

    /**
     * Properties initialise top to bottom. The style arrays exist before createDecorations stores
     * them, and the ids are assigned before decorations reads them; moved above the ids, it would
     * read them as 0.
     */
    companion object {
        private val defaultStyles = arrayOf(
            ColorStyle(0xECD6AF, 0xECD6AF, 0x84B8D1),
            ColorStyle(0xF2E8CD, 0xECD6AF, 0x84B8D1),
            ColorStyle(0xBF8055),
            ColorStyle(0xF2E8CD),
            ColorStyle(0xC7B390)
        )
        private val milkStyles = arrayOf(
            ColorStyle(0xDBE3EA)
        )
        private val meatStyles = arrayOf(
            ColorStyle(0xB5595E),
            ColorStyle(0xECD6AF),
            ColorStyle(0xC7B390)
        )

        private val pizzaStyles = createStyles()


        private val iceCreamStyles = arrayOf(
            ColorStyle(0xF2E8CD, 0xFFB4BF, 0xFFB4BF),
            ColorStyle(0xF2E8CD, 0xA4D2A8, 0xA4D2A8),
            ColorStyle(0xF2E8CD, 0x84B8D1, 0x84B8D1)
        )
        private val hotDogStyles = arrayOf(
            ColorStyle(0xC7B390)
        )
        private val postStyles = arrayOf(
            ColorStyle(0x4E7EAF, 0x84B8D1, 0x84B8D1)
        )

        /**
         * Each id below takes the current value and advances it, so PIZZA is 0 and POST is 6. The
         * counter is left at 7, which sizes decorationWeights.
         */
        private var idCounter = 0

        val PIZZA = idCounter++
        val ICE_CREAM = idCounter++
        @JvmField
        val HOT_DOG = idCounter++
        @JvmField
        val BREAD = idCounter++
        val MILK = idCounter++
        val MEAT = idCounter++
        val POST = idCounter++

        private val decorations: Map<Int, Decoration> = createDecorations()

        private fun createDecorations(): HashMap<Int, Decoration> {
            val result = HashMap<Int, Decoration>()
            result.put(PIZZA, Decoration("pizza", -65.75f, -128.05f, pizzaStyles))
            result.put(ICE_CREAM, Decoration("iceCream", -70.3f, -113.65f, iceCreamStyles))
            result.put(HOT_DOG, Decoration("hotDog", -109.6f, -138.05f, hotDogStyles))
            result.put(BREAD, Decoration("bread", -66.2f, -91.9f))

            result.put(MILK, Decoration("milk", -69.45f, -96.6f, milkStyles))
            result.put(MEAT, Decoration("meat", -75.25f, -96.9f, meatStyles))

            result.put(POST, Decoration("post", -31.8f, -79f, postStyles))

            return result
        }


        private fun createStyles(): Array<ColorStyle> {
            return arrayOf(
                ColorStyle(0xF2E8CD, 0x927D58, 0x927D58),
                ColorStyle(0xF2E8CD),
                ColorStyle(0xECD6AF),
                ColorStyle(0xC7B390),
                ColorStyle(0xF2E8CD, 0x84B8D1, 0x84B8D1),
                ColorStyle(0xECD6AF, 0xD96446, 0x388D38)
            )
        }

    }
}
