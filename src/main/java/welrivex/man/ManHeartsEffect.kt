/*
 * Shows heart sprites that rise above a man, grow, fade and are then removed. startWhenReady
 * begins at once if the man's body holder already has a body; otherwise it waits for that holder's
 * body-ready signal. start fixes the base height, spawns the first heart and arms a 1.5 s
 * countdown. Each update moves every live heart, drops those that have faded below zero, and
 * spawns another heart when the countdown runs out.
 */
package welrivex.man

import util.RandomUtils
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Sprite
import stage.WeatherStage as StageImpl

class ManHeartsEffect(private val man: Man) {
    private var baseY = 0f
    private var active = false
    private val hearts: MutableList<DisplayObject> = ArrayList()
    /**
     * Countdown in milliseconds until the next heart. It stays -1 until start arms it, and every
     * spawn re-arms it to 1500.
     */
    private var timer = -1f
    private var riseSpeed = 1f
    private var scaleSpeed = 1f

    private fun start() {
        baseY = (-30 * man.landscapeVectorScale)
        active = true
        resetTimer()
        spawnHeart()
    }

    private fun resetTimer() {
        timer = 1.5f * 1000
    }

    private fun spawnHeart() {
        val vectorScale = man.landscapeVectorScale
        val holder = man.welriVex.actorsSpriteTree
        val heart = holder.buildSymbol("Heart")
        heart.pivotX = heart.width / 2

        heart.scaleX = 0.8f * vectorScale
        heart.scaleY = 0.8f * vectorScale
        man.container.addChild(heart)
        hearts.add(heart)
        heart.alpha = RandomUtils.randomFloat(.5f, 1f)
        heart.x = RandomUtils.randomFloat(-4f, 4f) * vectorScale
        heart.y = baseY - 4 * vectorScale
    }

    fun startWhenReady() {
        val first = man.getBodyHolder()
        if (first.body != null) {
            start()
        } else {
            first.getOnBodyReady().addOnce(bodyReadyListener)
        }
    }

    fun update(dt: Long) {
        if (!active) {
            return
        }
        val vectorScale = man.landscapeVectorScale
        var n = hearts.size
        var i = 0
        while (i < n) {
            val heart = hearts[i]
            // Speeds are per millisecond. At scale 1 a heart rises 0.015 units per ms, which is 15
            // units per second.
            heart.y -= riseSpeed * dt
            val scale = heart.scaleX + scaleSpeed * dt
            heart.scaleX = scale
            heart.scaleY = scale
            val fadeDelta = 20 * vectorScale
            val fadeFrom = baseY - fadeDelta * 2
            var alpha = 1f

            // Hearts fade out while rising through the fade band above fadeFrom
            if (heart.y < fadeFrom) {
                // Worked at scale 1: baseY is -30, fadeDelta is 20 and fadeFrom is -70. A heart at
                // y -80 gets alpha (20-10)/20 = 0.5, and one at y -90 gets 0. Any heart higher
                // than that goes negative and is removed.
                alpha = (fadeDelta - (fadeFrom - heart.y)) / fadeDelta
            }

            if (alpha < 0) {
                hearts.removeAt(i)
                // Stepping i and n back makes the loop revisit the slot that the next heart
                // shifted into.
                i -= 1
                n -= 1
                man.container.removeChild(heart)
                alpha = 0f
            }

            heart.alpha = alpha
            i++
        }

        if (timer == -1f) return

        timer -= dt
        if (timer < 0) {
            spawnHeart()
            timer = -1f
            resetTimer()
        }
    }

    fun dispose() = Unit

    init {
        // Rise speed follows the landscape scale, but growth does not: the scale rises by 0.00005
        // per ms, which is 0.05 per second.
        riseSpeed = man.landscapeVectorScale * 0.01f * 1.5f
        scaleSpeed = 0.00005f
    }

    private val bodyReadyListener = object : EventListener<Any> {
        override fun onEvent(value: Any?) {
            start()
        }
    }
}
