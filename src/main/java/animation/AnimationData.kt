package animation

/**
 * Stores animation data: timelines and slot timelines
 */
class AnimationData() : AnimationBase() {
	lateinit var name: String
	var startOffset: Int = 0
	/**
	 * ClipState.start reads this as the playback length. A length of 0 keeps the clip pinned at
	 * its end.
	 */
	var duration: Int = 0
	var layer = 0
	/**
	 * ClipState.start copies this into its loop flag, replacing any loop set earlier.
	 */
	var enabled = true
	private val names = ArrayList<String>()
	val timelineList = ArrayList<Timeline>()
	private val slotTimelineList = ArrayList<SlotTimeline>()

	/**
	 * Disposes every timeline and slot timeline it holds, so instances must not be shared with
	 * another AnimationData still in use.
	 */
	override fun dispose() {
		super.dispose()
		names.clear()

		// Every element is disposed before its list is cleared. Clearing first would drop them
		// without disposing.
		val n = timelineList.size
		for (i in 0 until n) {
			val timeline = timelineList[i]
			timeline.dispose()
		}
		timelineList.clear()
		val n2 = slotTimelineList.size
		for (i in 0 until n2) {
			val slotTimeline = slotTimelineList[i]
			slotTimeline.dispose()
		}
		slotTimelineList.clear()
	}

	/**
	 * Add slot timeline to slot timelines collection
	 * @param    slotTimeline
	 */
	fun addSlotTimeline(slotTimeline: SlotTimeline?) {
		// Null is rejected, and a slot timeline already present by identity or equals is silently
		// ignored rather than added twice.
		if (slotTimeline == null) throw RuntimeException("ArgumentError")
		if (slotTimelineList.indexOf(slotTimeline) == -1) {
			slotTimelineList.add(slotTimeline)
		}
	}

	/**
	 * Add timeline to timeline collection
	 * @param    timeline    timeline object
	 */
	fun addTimeline(timeline: Timeline?) {
		if (timeline == null) throw RuntimeException("ArgumentError")
		// Same rule as for slot timelines: null throws, and a timeline already present by equals
		// is ignored.
		if (timelineList.indexOf(timeline) == -1) {
			timelineList.add(timeline)
		}
	}

	/**
	 * Get SlotTimeline instance
	 * @param    slotName The name of slot timeline
	 */
	fun getSlotTimeline(slotName: String?): SlotTimeline? {
		// Linear search that returns the first match by name; null is returned when nothing
		// matches, including for a null name.
		val n = slotTimelineList.size
		for (i in 0 until n) {
			val slotTimeline = slotTimelineList[i]
			if (slotTimeline.name == slotName) {
				return slotTimeline
			}
		}
		return null
	}

	/**
	 *  Get the timeline instance
	 * @param    timelineName The name of timeline
	 */
	fun getTimeline(timelineName: String?): Timeline? {
		// The first match wins, so a later timeline with the same name is never returned.
		val n = timelineList.size
		for (i in 0 until n) {
			val timeline = timelineList[i]
			if (timeline.name == timelineName) {
				return timeline
			}
		}
		return null
	}

}
