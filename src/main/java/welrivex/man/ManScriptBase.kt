package welrivex.man

import creature.CreatureBehavior

/**
 * Behavior base for men, exposing the man as a public field to subclasses and sub-scripts.
 */
open class ManScriptBase(man: Man) : CreatureBehavior(man) {
    @JvmField
    var man: Man = man

}
