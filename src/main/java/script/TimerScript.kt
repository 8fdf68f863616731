package script

/** Waits for its delay of ticker time, then finishes; started again, it waits anew. */
class TimerScript @JvmOverloads constructor(private var delay: Long = 0) : ScriptBase() {
    private var elapsed = 0L

    fun setDelay(value: Long) {
        delay = value
    }

    override fun doStart() {
        elapsed = 0
    }

    override fun doTick(deltaMs: Long) {
        elapsed += deltaMs
        // A delay of 0 finishes on the first tick, not at start.
        if (elapsed >= delay) finish()
    }
}
