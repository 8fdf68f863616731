package welrivex.man

import app.street.Avenue

/**
 * Walks a man along an avenue to a depth, keeping to the avenue's walkway: his x follows the
 * avenue at each depth, ending at the target x.
 */
class AvenueWalker(man: Man, private val avenue: Avenue) : ManScriptBase(man) {
    /**
     * NaN until set; a NaN target x leaves his x where the avenue last put it.
     */
    private var targetZ = Float.NaN
    private var targetX = Float.NaN
    @JvmField
    var isRouteStep = false

    fun setTargetZ(value: Float) {
        targetZ = value
    }

    fun setTargetX(value: Float) {
        targetX = value
    }

    override fun doStart() {
        // 3 walks to greater depth, 4 to smaller; an equal target counts as 4.
        man.direction = if (targetZ > man.worldZ) 3 else 4
        man.updateSpeedZ()
    }

    override fun doTick(timeDelta: Long) {
        val z = man.worldZ + man.vz * timeDelta
        // Snaps onto the target depth instead of stepping past it in a tick.
        val arrived = if (man.direction == 3) z >= targetZ else z <= targetZ
        if (arrived) {
            man.worldZ = targetZ
            if (!targetX.isNaN()) man.worldX = targetX
            finish()
            return
        }
        man.worldZ = z
        man.worldX = avenue.findX(z, man.direction)
    }
}
