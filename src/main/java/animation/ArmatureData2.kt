package animation

/**
 * One armature definition of a skeleton: its bones, its slots (each showing one display on a bone)
 * and its clips.
 */
class ArmatureData2 : ProjectData() {
    val boneDataList = ArrayList<BoneData>()
    val animationDataList = ArrayList<Animation2>()
    val slotDataList: List<SlotData>
        get() = getSlots()

    fun dispose() {
        for (animation in animationDataList) {
            animation.dispose()
        }
        animationDataList.clear()
        boneDataList.clear()
        clearSlots()
    }
}
