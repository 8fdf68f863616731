package animation

/**
 * One armature definition of a skeleton: its bones, its slots (each showing one display on a bone)
 * and its clips.
 */
class ArmatureDefinition : ProjectData() {
    val boneDataList = ArrayList<BoneData>()
    val animationDataList = ArrayList<AnimationData>()
    val slotDataList: List<SlotData>
        get() = getSlots()

    /**
     * Clips are disposed, but bones and slots are only dropped from their lists.
     */
    fun dispose() {
        for (animation in animationDataList) {
            animation.dispose()
        }
        animationDataList.clear()
        boneDataList.clear()
        clearSlots()
    }
}
