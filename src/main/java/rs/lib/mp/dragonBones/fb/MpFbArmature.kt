package rs.lib.mp.dragonBones.fb

import kotlinx.serialization.json.JsonObject

/**
 * A skeleton file as read: its armatures, their bones, slots and clips (the data file's root).
 */
class MpFbArmature(val root: JsonObject)
