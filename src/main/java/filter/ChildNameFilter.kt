package filter

import rs.lib.mp.pixi.DisplayObject
import java.util.function.Predicate

/** Lets through the children of the name. */
class ChildNameFilter(private val name: String) : Predicate<DisplayObject> {
    /**
     * An exact, case-sensitive match. A child with a null name never passes.
     */
    override fun test(child: DisplayObject): Boolean = child.name == name
}
