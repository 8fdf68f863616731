package welrivex.man

import util.RandomUtils

/**
 * A man out on a balcony: he stands at the screen x and depth given, facing the street, for a
 * while; then the script ends and he goes back in.
 */
class ManScript(man: Man) : ManScriptBase(man) {
    private var screenX = 0
    private var screenZ = 0
    private var timeLeft = 0L

    fun setScreenX(value: Int) {
        screenX = value
    }

    fun setScreenZ(value: Int) {
        screenZ = value
    }

    override fun onStart() {
        // The screen z is used as the world depth as it stands.
        man.worldZ = screenZ.toFloat()
        man.setScreenX(screenX.toFloat())
        man.animator.selectAction("default")
        man.animator.findArmature("Front")
        // 20 000 to 60 000 ms: a draw of 0.5 gives 40 s.
        timeLeft = RandomUtils.randomLong(STAY_MIN, STAY_MAX)
    }

    override fun onUpdate(dt: Long) {
        timeLeft -= dt
        // Ends on the first update that reaches zero, even if dt goes past it.
        if (timeLeft <= 0) finish()
    }

    companion object {
        /** How long he stays out, in milliseconds. */
        private const val STAY_MIN = 20000L
        private const val STAY_MAX = 60000L
    }
}
