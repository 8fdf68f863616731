/*
 * Turns named skeleton definitions into live Armature instances whose sprites come from a
 * SpriteTree. createArmature looks up the definition in skeletonData and builds an armature around
 * a fresh Container. It copies the definition's animations and attaches one bone per bone
 * definition. It then binds each slot to its bone and to a display object, and finally advances
 * the armature by zero time. A slot's display is either a nested armature built the same way or a
 * sprite found under namePrefix and the display name. skeletonData and spriteTree are lateinit, so
 * they must be set before building.
 */
package app.armature

import animation.ArmatureData
import animation.ArmatureDefinition
import animation.DisplayData
import core.Logger
import app.flatbuffer.FbDataHolder
import rs.lib.mp.event.EventBase
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiTransforms
import rs.lib.mp.pixi.SpriteTree

open class ArmatureBuilder : EventBase() {
    lateinit var skeletonData: ArmatureData
    lateinit var spriteTree: SpriteTree

    /**
     * Sprite name prefix
     */
    var namePrefix: String? = null
    var fixedPose = false
    var useFlatBuffer = false
    private var disposed = false

    private fun buildArmature(data: ArmatureDefinition): app.armature.Armature {
        val armature = newArmatureInstance()
        armature.armatureName = data.name
        armature.display.name = armature.armatureName
        armature.armatureData = data
        armature.animation.setAnimationDataList(data.animationDataList)
        addBones(armature)
        addSlots(armature)
        // Runs one update with zero elapsed time before the armature is returned, so any events
        // queued during setup are dispatched here.
        armature.advanceTime(0L)
        return armature
    }

    private fun findArmatureInstance(name: String): app.armature.Armature? {
        val data = skeletonData.findArmature(name)
        if (data == null) {
            return null
        }
        return buildArmature(data!!)
    }

    private fun addBones(armature: app.armature.Armature) {
        val data = checkNotNull(armature.armatureData)
        val boneDataList = data.boneDataList
        val n = boneDataList.size
        for (i in 0 until n) {
            val boneData = boneDataList.get(i)
            armature.attachBone(Bone.create(boneData))
        }
    }

    private fun addSlots(armature: app.armature.Armature) {
        val data = checkNotNull(armature.armatureData)
        val slotDataList = data.slotDataList
        var i = 0
        val n = slotDataList.size
        while (i < n) {
            val slotData = slotDataList.get(i)
            // A slot finds its bone through the slot data's type field, and a slot whose bone is
            // missing is skipped without a warning.
            val bone = armature.findBone(slotData.type)
            if (bone == null) {
                i++
                continue
            }
            val slot = newSlot()
            slot.setSlotData(slotData)
            bone.attachSlot(slot)
            val displayName = slotData.displayData.name
            val displayData: DisplayData = slotData.displayData
            var obj: Any?
            if (displayData.type == "armature") {
                // A nested armature is built recursively from the same skeletonData, and a missing
                // definition throws IllegalStateException.
                val data2 = checkNotNull(this.skeletonData.findArmature(displayData.name))
                obj = buildArmature(data2)
            } else {
                // With namePrefix "hero" and displayName "arm" the key is "hero/arm"; a null
                // prefix gives "null/arm".
                val fullName = namePrefix + "/" + displayName
                var dob: DisplayObject?
                if (useFlatBuffer) {
                    dob = spriteTree.findSpriteTreeNode(fullName)
                    if (dob == null) {
                        Logger.warn("dob is null, fullName=$fullName")
                        i++
                        continue
                    }
                    var fbDob = spriteTree.findFbDisplayData(fullName)
                    if (fbDob == null) {
                        Logger.warn("fbDob is null, fullName=$fullName")
                        i++
                        continue
                    }
                    dob.data = FbDataHolder(fbDob)
                    slot.bindSpriteTree(spriteTree)
                } else {
                    dob = spriteTree.findSprite(fullName)
                    if (dob == null) {
                        Logger.warn("dob is null, fullName=$fullName")
                    }
                }
                // A display that is not found is logged, and its slot stays attached to its bone
                // but gets no display object.
                if (dob == null) {
                    Logger.warn("dob not found, fullName=$fullName, skipped")
                    i++
                    continue
                }
                // Each display that is found gets a fresh custom transform and is renamed to the
                // bare display name, without the prefix.
                dob.setCustomTransform(PixiTransforms.create())
                dob.name = displayName
                obj = dob
            }
            slot.setDisplayObject(obj)
            i++
        }
    }

    private fun newArmatureInstance(): app.armature.Armature {
        val container = Container()
        return app.armature.Armature(container)
    }

    private fun newSlot(): Slot {
        val result = Slot()
        // A slot takes the skeleton scale and the fixedPose setting at creation, so later changes
        // to either reach only slots made afterwards.
        result.setScale(this.skeletonData.scale)
        result.setFixedPose(this.fixedPose)
        return result
    }

    /**
     * With disposeData the shared skeletonData is disposed. ArmatureFactory passes false and
     * disposes the data itself in reset.
     */
    fun dispose(disposeData: Boolean) {
        disposed = true
        if (disposeData) {
            skeletonData.dispose()
        }
    }

    fun createArmature(name: String): app.armature.Armature {
        // Throws IllegalStateException when skeletonData has no armature of that name.
        return checkNotNull(findArmatureInstance(name))
    }
}
