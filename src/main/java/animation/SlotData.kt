/*
 * Plain mutable record linking a slot name and type to its display data.
 */
package animation

class SlotData() {
	lateinit var name: String
	lateinit var type: String
	lateinit var displayData: animation.DisplayData
}
