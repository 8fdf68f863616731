package app.commenter

import collections.MapUtils
import json.StringEncoder
import kotlinx.serialization.json.JsonObject
import tuples.PairFactory

class CommenterProfile {
    var commenterToken: String = ""

    var name: String = ""

    /**
     * Both values pass through StringEncoder.encode, so the JSON holds encoded strings rather than
     * the raw fields.
     */
    fun toJson(): JsonObject {
        val map = MapUtils.mapOf(
            PairFactory.create("commenterToken", StringEncoder.encode(commenterToken)),
            PairFactory.create("name", StringEncoder.encode(name)),
        )
        return JsonObject(map)
    }
}
