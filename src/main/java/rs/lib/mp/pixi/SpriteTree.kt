package rs.lib.mp.pixi

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * A landscape's art: symbols by name, each a tree of named nodes. It is read from the data file
 * `sprite_tree.json` of its folder: `{"symbols": {"Name": node}}`, where a node has `w`, `h`, `x`,
 * `y`, a placeholder `color` ("#RRGGBB"), `children` (nodes with a `name`), or `symbol`, the name
 * of another symbol it shows. A node with children is a Container; a leaf is a Sprite.
 */
class SpriteTree(val path: String, private var symbols: JsonObject) {
    /** The season the art is shown in: a part marked with another "season" (snow in winter) is hidden until the season turns to its own. */
    var season: String? = null
        set(value) {
            // Only a real change walks the parts, so setting the same season again does nothing.
            if (field == value) return
            field = value
            // A part marked for another season is hidden, and with a null season every marked part
            // is hidden.
            for ((dob, only) in seasonal) dob.isVisible = only == value
        }
    /**
     * Weak keys, so parts that are dropped elsewhere are not kept alive by this map.
     */
    private val seasonal: MutableMap<DisplayObject, String> = java.util.WeakHashMap()

    /** Lets go of the art's data: no symbol is found after it. */
    fun dispose() {
        // Nodes already built stay as they are; only later builds find nothing.
        symbols = JsonObject(emptyMap())
    }

    fun hasSymbol(name: String): Boolean = symbols.containsKey(name)

    fun createSymbol(name: String): DisplayObject? {
        // A name whose value is not an object gives null, the same as a missing name.
        val node = symbols[name] as? JsonObject ?: return null
        return build(name, node)
    }

    fun buildSymbol(name: String): DisplayObject = createSymbol(name) ?: throw IllegalStateException("Symbol not found: $name in $path")

    fun buildDisplayObject(name: String): DisplayObject = buildSymbol(name)

    fun create(name: String): DisplayObject = buildSymbol(name)

    fun buildDobForKeyOrNull(key: String): DisplayObject? = createSymbol(key)

    fun buildDobForKey(key: String): DisplayObject = buildSymbol(key)

    fun findDob(name: String): DisplayObject? = createSymbol(name)

    fun findSpriteTreeNode(name: String): DisplayObject? = createSymbol(name)

    /** A symbol's own data, as the file holds it. */
    fun findFbDisplayData(name: String): JsonObject? = symbols[name] as? JsonObject

    fun createSprite(name: String): Sprite? = createSymbol(name) as? Sprite

    /** The symbol built with its parts hidden, for selectChild to show the ones wanted. */
    fun buildContainer(name: String): DisplayObjectContainer {
        // The cast throws when the symbol is a leaf, because a leaf builds as a Sprite.
        val container = buildSymbol(name) as DisplayObjectContainer
        for (child in container.children) child.isVisible = false
        return container
    }

    /** Shows the named part of the container and gives it. */
    fun selectChild(container: DisplayObjectContainer, name: String): DisplayObject {
        // Throws rather than returning null, so a missing part fails at once and names itself.
        val child = container.getChildByNameOrNull(name) ?: throw IllegalStateException("Child not found: $name in ${container.name}")
        child.isVisible = true
        return child
    }

    /** Shows the named part, a container with its own parts hidden for selectChild. */
    fun selectChildContainer(container: DisplayObjectContainer, name: String): DisplayObjectContainer {
        val child = selectChild(container, name) as DisplayObjectContainer
        for (part in child.children) part.isVisible = false
        return child
    }

    /** The texture of the symbol, a plain shape. */
    fun getTexture(name: String): Texture = (buildSymbol(name) as Sprite).texture

    fun findSprite(name: String): Sprite? = createSprite(name)

    private fun build(name: String?, node: JsonObject): DisplayObject {
        val ref = (node["symbol"] as? JsonPrimitive)?.content
        val dob: DisplayObject = when {
            // A reference wins over children and size: the node is a fresh build of that symbol. A
            // missing symbol throws.
            ref != null -> buildSymbol(ref)
            node["children"] is JsonArray -> Container().also { container ->
                (node["children"] as JsonArray).forEach {
                    // A child entry that is not an object throws ClassCastException.
                    val child = it as JsonObject
                    val only = (child["season"] as? JsonPrimitive)?.content
                    val part = build((child["name"] as? JsonPrimitive)?.content, child)
                    if (only != null) {
                        seasonal[part] = only
                        // Hidden at build time unless the current season matches; the season
                        // setter shows it later.
                        part.isVisible = only == season
                    }
                    container.addChild(part)
                }
            }
            else -> Sprite(Texture(name ?: ref ?: "", number(node, "w", 10f), number(node, "h", 10f), color(node)))
        }
        // A referenced symbol's build takes this node's name in place of its own.
        if (name != null) dob.name = name
        // Position is read for every node, so a referencing node without x or y sits at 0, even if
        // the referenced symbol had its own position.
        dob.x = number(node, "x", 0f)
        dob.y = number(node, "y", 0f)
        // The point of the shape that stands at its position (its top left unless the art says).
        dob.pivotX = number(node, "pivotX", 0f)
        dob.pivotY = number(node, "pivotY", 0f)
        return dob
    }

    private fun number(node: JsonObject, key: String, default: Float): Float =
        node[key]?.jsonPrimitive?.floatOrNull ?: default

    private fun color(node: JsonObject): Int =
        (node["color"] as? JsonPrimitive)?.content?.removePrefix("#")?.toInt(16) ?: 0x808080

    companion object {
        const val FILE_NAME = "sprite_tree.json"

        fun parse(path: String, text: String): SpriteTree {
            // The cast throws when the text is not a JSON object. A missing or non-object symbols
            // field gives a tree with no symbols.
            val root = Json.parseToJsonElement(text) as JsonObject
            return SpriteTree(path, root["symbols"] as? JsonObject ?: JsonObject(emptyMap()))
        }
    }
}
