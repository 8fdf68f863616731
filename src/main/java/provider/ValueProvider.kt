package provider

/** Makes a value each time it is run: the maker of an entry of a weighted pick. */
fun interface ValueProvider {
    /**
     * Called anew on each draw, so each draw can make a new value.
     */
    fun run(): Any
}
