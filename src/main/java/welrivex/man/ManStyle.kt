package welrivex.man

/** How a man is dressed. */
enum class ManStyle {
    /**
     * The style a man has unless one is set.
     */
    DEFAULT,
    /** Riding a motorbike. */
    BIKER
}
