package cat

import creature.WalkBehavior

/**
 * Walks the cat along its street to the bound it faces (leftX facing left, rightX facing right);
 * the walk finishes there.
 */
class CatScript(cat: Cat) : WalkBehavior(cat) {
    @JvmField
    var leftX = 0f
    @JvmField
    var rightX = 0f

    override fun doStart() {
        // Direction 1 faces left and heads for leftX; any other value heads for rightX.
        setTargetX(if (creature.getDirection() == 1) leftX else rightX)
        super.doStart()
    }
}
