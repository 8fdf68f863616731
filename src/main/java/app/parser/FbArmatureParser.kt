/*
 * Reads the JSON tree held by an MpFbArmature into one ArmatureData, visiting each armature and,
 * inside it, its bones, slots and animations in file order. Each slot also yields a DisplayData,
 * which is registered both on the result and on that slot. All lookups go through three helpers
 * that return an empty list or a default when a key is missing or has the wrong kind of value. The
 * object keeps no state between calls.
 */
package app.parser

import animation.AnimationData
import animation.ArmatureData
import animation.ArmatureDefinition
import animation.BoneData
import animation.DisplayData
import animation.SlotData
import animation.Timeline
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.floatOrNull
import rs.lib.mp.dragonBones.fb.MpFbArmature
import rs.lib.mp.dragonBones.objects.Transform

/**
 * Turns a skeleton file into armature data. The file:
 * `{"name", "armatures": [{"name", "bones": [{"name", transform}], "slots": [{"name", "bone",
 * "display", "type" ("image" or "armature"), transform, "pivotX", "pivotY"}], "animations": [{"name",
 * "loop", "duration", "timelines": [{"bone", "frames": [{"duration", transform}]}]}]}]}`, where a
 * transform is any of "x", "y", "rotation" (radians; both skews), "skewX", "skewY", "scaleX",
 * "scaleY". A clip lasts its longest timeline unless it gives its duration (ms).
 */
object FbArmatureParser {
    fun parse(armature: MpFbArmature): ArmatureData {
        val root = armature.root
        val result = ArmatureData()
        result.name = string(root, "name")
        for (armatureJson in objects(root, "armatures")) {
            val data = ArmatureDefinition()
            // An armature without "name" stops the whole parse with NullPointerException, as do
            // bones, slots, animations and timelines without theirs.
            data.name = string(armatureJson, "name")!!
            for (boneJson in objects(armatureJson, "bones")) {
                val bone = BoneData(string(boneJson, "name")!!)
                readTransform(boneJson, bone.transform)
                data.boneDataList.add(bone)
            }
            for (slotJson in objects(armatureJson, "slots")) {
                val display = DisplayData()
                // A slot with no "display" shows the image that has the slot's own name; this
                // display is added to the result as well as to the slot.
                display.name = string(slotJson, "display") ?: string(slotJson, "name")!!
                display.type = string(slotJson, "type") ?: "image"
                readTransform(slotJson, display.transform)
                display.pivot.x = number(slotJson, "pivotX", 0f)
                display.pivot.y = number(slotJson, "pivotY", 0f)
                result.addDisplayData(display)
                val slot = SlotData()
                slot.name = string(slotJson, "name")!!
                slot.type = string(slotJson, "bone")!!
                slot.displayData = display
                data.addSlot(slot)
            }
            for (animationJson in objects(armatureJson, "animations")) {
                data.animationDataList.add(parseAnimation(animationJson))
            }
            result.addArmature(data)
        }
        return result
    }

    private fun parseAnimation(json: JsonObject): AnimationData {
        val animation = AnimationData()
        animation.name = string(json, "name")!!
        // A clip loops unless "loop" is a boolean false; a missing or non-boolean value gives
        // true.
        animation.enabled = (json["loop"] as? JsonPrimitive)?.booleanOrNull ?: true
        var duration = 0L
        for (timelineJson in objects(json, "timelines")) {
            val timeline = Timeline(string(timelineJson, "bone")!!)
            for (frameJson in objects(timelineJson, "frames")) {
                val transform = Transform()
                readTransform(frameJson, transform)
                timeline.addFrame(transform, number(frameJson, "duration", 0f))
            }
            // Before any override, the clip lasts as long as its longest timeline: timelines of
            // 300 and 500 give 500.
            duration = maxOf(duration, timeline.duration)
            animation.addTimeline(timeline)
        }
        // A "duration" given in the file wins even when it is shorter, e.g. 400 against timelines
        // reaching 500; the float is truncated to Int.
        animation.duration = number(json, "duration", duration.toFloat()).toInt()
        return animation
    }

    private fun readTransform(json: JsonObject, transform: Transform) {
        // Rotation only fills in a skew that is not given: rotation 0.5 with skewY 0.2 gives skewX
        // 0.5 and skewY 0.2.
        val rotation = number(json, "rotation", 0f)
        transform.a = number(json, "x", 0f)
        transform.b = number(json, "y", 0f)
        transform.c = number(json, "skewX", rotation)
        transform.d = number(json, "skewY", rotation)
        // Missing scales default to 1, so an axis the file leaves out keeps its size, while
        // positions and skews default to 0.
        transform.e = number(json, "scaleX", 1f)
        transform.f = number(json, "scaleY", 1f)
    }

    /**
     * A missing key or a non-array value yields no objects; an array element that is not an object
     * throws ClassCastException.
     */
    private fun objects(json: JsonObject, key: String): List<JsonObject> =
        (json[key] as? JsonArray)?.map { it as JsonObject } ?: emptyList()

    private fun string(json: JsonObject, key: String): String? = (json[key] as? JsonPrimitive)?.content

    /**
     * A missing key, or a value that is not a number, falls back to the default.
     */
    private fun number(json: JsonObject, key: String, default: Float): Float =
        (json[key] as? JsonPrimitive)?.floatOrNull ?: default
}
