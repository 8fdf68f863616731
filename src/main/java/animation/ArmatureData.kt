/*
 * Keeps armature definitions in insertion order and display data keyed by name. Dispose calls
 * dispose on each armature definition, then empties both collections.
 */
package animation

class ArmatureData {
	var name: String? = null
	var scale = 1f
	private val armatureDataList = ArrayList<ArmatureDefinition>()
	private val displayDataByName = HashMap<String, DisplayData>()

	fun addArmature(armature: ArmatureDefinition?) {
		if (armature == null) {
			throw RuntimeException("ArgumentError")
		}
		// Unlike AnimationData, adding a duplicate armature throws instead of being ignored.
		if (armatureDataList.indexOf(armature) >= 0) {
			throw RuntimeException("ArgumentError")
		}
		armatureDataList.add(armature)
	}

	fun addDisplayData(displayData: DisplayData) {
		// A later entry with the same name replaces the earlier one, so each name maps to at most
		// one DisplayData.
		displayDataByName.put(displayData.name, displayData)
	}

	fun dispose() {
		val n = armatureDataList.size
		for (i in 0 until n) {
			val armatureData = armatureDataList[i]
			armatureData.dispose()
		}
		armatureDataList.clear()
		clearDisplayData()
	}

	/**
	 * Linear scan that returns the first armature whose name equals the argument, or null when
	 * none matches.
	 */
	fun findArmature(armatureName: String?):ArmatureDefinition? {
		val n = armatureDataList.size
		for (i in 0 until n) {
			val armature = armatureDataList[i]
			if (armature.name == armatureName) {
				return armature
			}
		}
		return null
	}

	private fun clearDisplayData() {
        displayDataByName.clear()
	}

}
