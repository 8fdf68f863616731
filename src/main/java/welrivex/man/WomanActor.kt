/*
 * Sets up a mirrored woman with her own behavior and six numbered laugh sounds, and speeds up her
 * walk at random when jitter is enabled.
 */
package welrivex.man

import random.Random
import street.creature.StreetCreatureContext
import text.TextUtil

class WomanActor(creatureContext: StreetCreatureContext) : Man(creatureContext, "woman") {
	init {
		val descriptor = ManDescriptor("woman")
		descriptor.mirrored = true
		setBehavior(WomanBehavior(this, descriptor))
		laughSounds = Array(6) { index -> "woman_laugh-" + TextUtil.formatInt(index + 1) }
		hasLaughs = true
	}

	override fun updateJitter() {
		if (jitterEnabled) {
			// Raises the speed by up to 10 percent: 0.5 becomes a value from 0.5 to just under
			// 0.55.
			walkSpeed = walkSpeed * (1 + Random.nextFloat() * 0.1f)
		}
		super.updateJitter()
	}
}
