/*
 * Extends the base request's JSON with a parentHex field, which is "root" unless set.
 */
package app.commenter

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

class ParentHexRequest : BaseRequest() {
    var parentHex: String = "root"

    override fun toJson(): JsonObject {
        val json = super.toJson().toMutableMap()
        JsonUtil.putString(json, "parentHex", this.parentHex)
        return JsonObject(json)
    }
}
