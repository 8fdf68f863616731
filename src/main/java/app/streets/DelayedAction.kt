/*
 * Counts delay down by each advance step after start and calls finish once it drops below zero; -1
 * marks the action idle.
 */
package app.streets

import welrivex.man.Man
import welrivex.man.ManScriptBase

class DelayedAction(man: Man) : ManScriptBase(man) {
	private var delay: Long = 10000
	private var remaining: Long = -1

	override fun doStart() {
		remaining = delay
	}

	override fun advance(dt: Long) {
		if (remaining == -1L) return
		remaining -= dt
		if (remaining < 0) {
			remaining = -1
			finish()
		}
	}

	fun setDelay(delay: Long) {
		this.delay = delay
	}
}
