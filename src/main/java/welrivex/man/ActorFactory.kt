package welrivex.man

import cat.Cat
import dog.Dog
import street.creature.BobbingCreature
import street.creature.StreetCreatureContext

/** Makes a street creature by its name: "cat", "dog", or a man of that kind. */
object ActorFactory {
    @JvmStatic
    fun find(context: StreetCreatureContext, name: String): BobbingCreature = when (name) {
        "cat" -> Cat(context)
        "dog" -> Dog(context)
        else -> ManFactory.create(context, name)
    }

    @JvmStatic
    fun create(context: StreetCreatureContext, name: String): BobbingCreature = find(context, name)
}
