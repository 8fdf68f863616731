/*
 * addSlot throws on null or on a slot already in the list, so each slot appears at most once, in
 * insertion order.
 */
package animation

/**
 * ProjectData holds a named list of slots
 */

open class ProjectData {
	lateinit var name: String
	private val slots = ArrayList<SlotData>()

	fun addSlot(slot: SlotData?) {
		if (slot == null) {
			throw RuntimeException("ArgumentError")
		}
		if (slots.indexOf(slot) != -1) {
			throw RuntimeException("ArgumentError")
		}
		slots.add(slot)
	}

	fun clearSlots() {
		slots.clear()
	}

	/**
	 * Returns the live list itself, not a copy.
	 */
	fun getSlots():ArrayList<SlotData> {
		return slots
	}
}
