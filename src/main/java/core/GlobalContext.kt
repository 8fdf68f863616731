package core

/** What all animations share: how many nominal frames one tick of their timers stands for. */
object GlobalContext {
    @JvmField
    var frameRateFactor = 1f
}
