/*
 * Builds the cargo drawn on one freight car: a tank, a closed container, a van, an open container,
 * wood or barrels. applyCargo picks the kind from state, or from config.kind while state is
 * "random", and calls one private builder. Each builder creates sprites from spriteTree, places
 * them at TerrainConfig offsets, adds them to the car and tints them. Values are resolved in a
 * fixed order: the car's own fields (containerType, cargoType, tint, tintTarget) first, then the
 * attached CargoConfig, then a random or fixed fallback. CargoConfig.resolveDefaults can fill the
 * config with random choices before applyCargo runs.
 */
package train

import color.ColorUtils as ColorTransforms
import random.Random
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import util.RandomUtils
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * The car width is set once in init to 257.2 times landscapeVectorScale, the same factor most
 * builders apply to their sprite offsets.
 */
class TrainCargo(train: Train, private val spriteTree: SpriteTree, landscapeView: LandscapeView, dob: DisplayObject) :
    TrainCar(train, landscapeView, dob) {
    /**
     * Per-car overrides. Null here, or -1 for tint, means the builders fall back to config. Only
     * addOpenContainer reads cargoType, while containerType serves as the subtype for containers,
     * vans and tanks.
     */
    var cargoType: String? = null
    var containerType: String? = null
    /**
     * Name of a child inside the built Container sprite that addContainer tints with the resolved
     * color. No other builder reads it.
     */
    var tintTarget: String? = null
    var tint: Int = -1
    /**
     * "random" means take the kind from config. If config or its kind is null, the value stays
     * "random" and applyCargo builds nothing.
     */
    var state = "random"
    /**
     * May be null. Every read goes through a safe call and falls back to the next source in the
     * chain.
     */
    var config: CargoConfig? = null

    init {
        setWidth(landscapeVectorScale * 257.2f)
    }

    /**
     * Builds a flat car loaded with barrels, with two fixed tints. The barrels are added before
     * the flat car, so the flat car comes later in the child order.
     */
    private fun addBarrels() {
        tintTrolleyTop()
        val barrels = this.spriteTree.buildDisplayObject("Barrels") as DisplayObject
        barrels.x = TerrainConfig.barrelsOffset.x * landscapeVectorScale
        barrels.y = TerrainConfig.barrelsOffset.y * landscapeVectorScale
        container.addChild(barrels)
        barrels.name = "barrels"
        ColorTransforms.tint(barrels.requestColorTransform(), 9400647)
        barrels.applyColorTransform()
        val flatCar = this.spriteTree.buildDisplayObject("FlatCar") as DisplayObject
        flatCar.x = TerrainConfig.flatCarOffset.x * landscapeVectorScale
        flatCar.y = TerrainConfig.flatCarOffset.y * landscapeVectorScale
        container.addChild(flatCar)
        flatCar.name = "flatCar"
        ColorTransforms.tint(flatCar.requestColorTransform(), 7885888)
        flatCar.applyColorTransform()
    }

    /**
     * Put at index 0 so it comes before the car's other children. Unlike most builders, the
     * offsets here are not multiplied by landscapeVectorScale.
     */
    private fun addCoal() {
        val coalObj = this.spriteTree.buildDisplayObject("Coal") as DisplayObjectContainer
        coalObj.x = TerrainConfig.coalOffset.x
        coalObj.y = TerrainConfig.coalOffset.y
        container.addChildAt(coalObj, 0)
        coalObj.name = "coal"
        ColorTransforms.tintDark(coalObj.requestColorTransform(), 2236962)
    }

    /**
     * Builds a closed container. Subtype, color and overlay name each come from the car field
     * first, then from config.
     */
    private fun addContainer() {
        tintTrolleyTop()
        val cargoBox = this.spriteTree.buildContainer("Container") as DisplayObject
        cargoBox.x = TerrainConfig.containerOffset.x * landscapeVectorScale
        cargoBox.y = TerrainConfig.containerOffset.y * landscapeVectorScale
        container.addChild(cargoBox)
        cargoBox.name = "container"
        val boxContainer = cargoBox as DisplayObjectContainer
        var type = containerType
        if (type == null) {
            type = config?.subtype
        }
        // Example: tint is -1 and config.color is -1, so the color becomes a random entry of
        // TerrainConfig.containerColors.
        var color = tint
        if (color == -1) {
            color = config?.color ?: -1
        }
        if (color == -1) {
            color = RandomUtils.randomItem(TerrainConfig.containerColors)
        }
        var overlay = tintTarget
        if (overlay == null) {
            overlay = config?.overlayName
        }
        if (overlay != null) {
            // selectChild's result is cast to a non-null type, so the overlay name must match a
            // child of the container, or the cast throws.
            val overlayObj = this.spriteTree.selectChild(boxContainer, overlay) as DisplayObject
            ColorTransforms.tint(overlayObj.requestColorTransform(), color)
            overlayObj.applyColorTransform()
        }
        // Each known subtype reveals the child of the same name and marks it with data "mirror".
        // All except "chinese" also set it to 0.8 alpha.
        if (type == "horizon") {
            val horizon = this.spriteTree.selectChild(boxContainer, "horizon") as DisplayObject
            horizon.setAlpha(0.8f)
            horizon.data = "mirror"
        }
        if (type == "chinese") {
            val chinese = this.spriteTree.selectChild(boxContainer, "chinese") as DisplayObject
            chinese.data = "mirror"
        }
        if (type == "sunrise") {
            val sunrise = this.spriteTree.selectChild(boxContainer, "sunrise") as DisplayObject
            sunrise.setAlpha(0.8f)
            sunrise.data = "mirror"
        }
        if (type == "colombos") {
            val colombos = this.spriteTree.selectChild(boxContainer, "colombos") as DisplayObject
            colombos.setAlpha(0.8f)
            colombos.data = "mirror"
        }
        if (type == "wheat") {
            val wheat = this.spriteTree.selectChild(boxContainer, "wheat") as DisplayObject
            wheat.setAlpha(0.8f)
            wheat.data = "mirror"
        }
        if (type == "bananas") {
            val bananas = this.spriteTree.selectChild(boxContainer, "bananas") as DisplayObject
            bananas.setAlpha(0.8f)
            bananas.data = "mirror"
        }
        if (type == "green") {
            val green = this.spriteTree.selectChild(boxContainer, "green") as DisplayObject
            green.setAlpha(0.8f)
            green.data = "mirror"
            // The overlay was already tinted with the earlier color, so for "green" only the body
            // gets 3841119.
            color = 3841119
        }
        // The body takes the final color, after any subtype override.
        val body = this.spriteTree.selectChild(boxContainer, "body") as DisplayObject
        ColorTransforms.tint(body.requestColorTransform(), color)
        body.applyColorTransform()
        val label = this.spriteTree.selectChild(boxContainer, "label") as DisplayObject
        label.setAlpha(0.5f)
    }

    /**
     * Builds a van. The body and the top share one color, resolved as tint, then config.color,
     * then a random van color.
     */
    private fun addNtvVan() {
        tintTrolleyTop()
        val van = this.spriteTree.buildContainer("NtvVan") as DisplayObjectContainer
        van.x = TerrainConfig.ntvVanOffset.x * landscapeVectorScale
        van.y = TerrainConfig.ntvVanOffset.y * landscapeVectorScale
        container.addChild(van)
        van.name = "ntv"
        var color = tint
        if (color == -1) {
            color = config?.color ?: -1
        }
        if (color == -1) {
            // A van color falls back to a random item from TerrainConfig.ntvVanColors, the same list
            // resolveDefaults uses for ntv.
            color = RandomUtils.randomItem(TerrainConfig.ntvVanColors)
        }
        // The subtype is resolved here but only compared with "post" further down.
        var type = containerType
        if (type == null) {
            type = config?.subtype
        }
        val body = this.spriteTree.selectChild(van, "body") as DisplayObject
        ColorTransforms.tint(body.requestColorTransform(), color)
        body.applyColorTransform()
        val top = this.spriteTree.selectChild(van, "top") as DisplayObject
        ColorTransforms.tint(top.requestColorTransform(), color)
        top.applyColorTransform()
        val label = this.spriteTree.selectChild(van, "label") as DisplayObject
        label.setAlpha(0.5f)
        if (type == "post") {
            this.spriteTree.selectChild(van, "horn") as DisplayObject
        }
    }

    /**
     * Unlike the other builders, this one does not tint the trolley top. It adds its sprite to
     * content instead of container and uses unscaled offsets.
     */
    private fun addOpenContainer() {
        val vanContainer = this.spriteTree.buildDisplayObject("VanContainer") as DisplayObjectContainer
        vanContainer.x = TerrainConfig.vanContainerOffset.x
        vanContainer.y = TerrainConfig.vanContainerOffset.y
        (content as DisplayObjectContainer).addChild(vanContainer)
        vanContainer.name = "container"
        // The body always gets the fixed tint 6373435, whatever the cargo.
        val body = vanContainer.getChildByNameOrNull("body") as DisplayObject
        val colorTransform = body.requestColorTransform()
        ColorTransforms.tint(colorTransform, 6373435)
        body.applyColorTransform()
        // Fallback chain: cargoType, then config.label, then "empty". When config exists its label
        // is never null (its default is "empty"), so the last step matters only when config is
        // null.
        var type = cargoType
        if (type == null) {
            type = config?.label
        }
        if (type == null) {
            type = "empty"
        }
        // Only "coal" and "sand" add a load sprite. Any other label leaves the open container
        // empty.
        if (type == "coal") {
            addCoal()
        } else if (type == "sand") {
            addSand()
        }
    }

    /**
     * Same pattern as addCoal: inserted at index 0 with unscaled offsets and a dark tint.
     */
    private fun addSand() {
        val sand = this.spriteTree.buildDisplayObject("Sand") as DisplayObject
        sand.x = TerrainConfig.sandOffset.x
        sand.y = TerrainConfig.sandOffset.y
        container.addChildAt(sand, 0)
        sand.name = "sand"
        ColorTransforms.tintDark(sand.requestColorTransform(), 10914876)
    }

    /**
     * Builds a tank. The subtype chooses which labels show, may override the tint and may add a
     * logo. Body, right plate and visible rails get the final tint at the end.
     */
    private fun addTank() {
        tintTrolleyTop()
        var type = containerType
        if (type == null) {
            type = config?.subtype
        }
        // A local copy that shadows the tint field, so the subtype branches can change it without
        // touching the car's override.
        var tint = tint
        if (tint == -1) {
            tint = config?.color ?: -1
        }
        // Plate color comes only from config and is read only by the "oink" branch.
        val plateColor = config?.plateColor ?: -1
        val tank = spriteTree.buildContainer("Tank") as DisplayObjectContainer
        tank.x = TerrainConfig.tankOffset.x * landscapeVectorScale
        tank.y = TerrainConfig.tankOffset.y * landscapeVectorScale
        container.addChild(tank)
        tank.name = "tank"
        // These children are fetched before the subtype branches because the final tinting step
        // needs them.
        val body = spriteTree.selectChild(tank, "body") as DisplayObject
        val rails = spriteTree.selectChild(tank, "rails") as DisplayObject
        spriteTree.selectChild(tank, "leftPlate") as DisplayObject
        val rightPlate = spriteTree.selectChild(tank, "rightPlate") as DisplayObject
        var extra: String? = null
        if (type == "milk") {
            val milk = spriteTree.selectChild(tank, "milk") as DisplayObjectContainer
            (milk.getChildByNameOrNull("label") as DisplayObject).data = "mirror"
        } else if (type == "chem") {
            // For "chem", the tint falls back to a random chemColors entry. The symbol comes from
            // config.chemical or a random hazardSymbols entry, and checkNotNull throws
            // IllegalStateException if the result is null.
            if (tint == -1) {
                tint = TerrainConfig.chemColors.pick()
            }
            val chem = spriteTree.selectChildContainer(tank, "chem") as DisplayObjectContainer
            val chemType = config?.chemical ?: TerrainConfig.hazardSymbols.pick()
            spriteTree.selectChild(chem, checkNotNull(chemType)) as DisplayObject
            spriteTree.selectChild(chem, "stripe")
            // The dirt overlay shows on about 20% of chem tanks.
            if (Random.nextDouble() < 0.2) {
                spriteTree.selectChild(chem, "dirt")
            }
            (spriteTree.selectChild(chem, "label") as DisplayObject).data = "mirror"
        } else if (type == "sulfuric") {
            val chem = spriteTree.selectChildContainer(tank, "chem") as DisplayObjectContainer
            (spriteTree.selectChild(chem, "biohazard") as DisplayObject).setColor(14791525)
            (spriteTree.selectChild(chem, "dirt") as DisplayObject).setColor(4671303)
            val sulfuric = spriteTree.selectChild(chem, "sulfuric") as DisplayObjectContainer
            spriteTree.selectChild(chem, "plateRight") as DisplayObject
            val plateRight = spriteTree.selectChild(chem, "plateRight") as DisplayObject
            plateRight.setColor(5592405)
            (sulfuric.getChildByNameOrNull("label") as DisplayObject).data = "mirror"
            tint = 6842471
        } else if (type == "propane") {
            val chem = spriteTree.selectChildContainer(tank, "chem") as DisplayObjectContainer
            val propane = spriteTree.selectChild(chem, "propane") as DisplayObjectContainer
            val plateRight = spriteTree.selectChild(chem, "plateRight") as DisplayObject
            plateRight.setColor(5592405)
            propane.data = "mirror"
        } else if (type == "alcohol") {
            val alcohol = spriteTree.selectChild(tank, "alcohol") as DisplayObjectContainer
            alcohol.data = "mirror"
        } else if (type == "oink") {
            if (tint == -1) {
                if (Random.nextDouble() < 0.5) {
                    tint = 16777215
                } else {
                    tint = 4604218
                }
            }
            // White tanks get dark labels
            val labelColor = if (tint == 16777215) 4604218 else -1
            // A configured plate color recolors the whole oink group.
            val oink = spriteTree.selectChild(tank, "oink") as DisplayObjectContainer
            if (plateColor != -1) {
                oink.setColor(plateColor)
            }
            val label = oink.getChildByNameOrNull("label") as DisplayObject
            label.data = "mirror"
            if (labelColor != -1) {
                label.setColor(labelColor)
            }
            val label2 = oink.getChildByNameOrNull("plateLabel") as DisplayObject
            if (labelColor != -1) {
                label2.setColor(labelColor)
            }
        } else if (type == "vegOil") {
            val vegOil = spriteTree.selectChild(tank, "vegOil") as DisplayObjectContainer
            (vegOil.getChildByNameOrNull("label") as DisplayObject).data = "mirror"
            (vegOil.getChildByNameOrNull("plateLabel") as DisplayObject).data = "mirror"
            return
        } else if (type == "water") {
            val water = spriteTree.selectChild(tank, "water") as DisplayObjectContainer
            (water.getChildByNameOrNull("label") as DisplayObject).data = "mirror"
            (water.getChildByNameOrNull("plateLabel") as DisplayObject).data = "mirror"
            return
        } else if (type == "oil") {
            rails.isVisible = true
            extra = "Oil"
            tint = 4604218
        } else if (type == "well") {
            extra = "WellLogo"
            tint = 16768107
        } else if (type == "empty") {
            tint = 4604218
        }
        // The logo is built by sprite name, placed at the scaled tank logo offset and added inside
        // the tank.
        if (extra != null) {
            val logo = spriteTree.buildDisplayObject(extra) as DisplayObject
            logo.x = TerrainConfig.tankLogoOffset.x * landscapeVectorScale
            logo.y = TerrainConfig.tankLogoOffset.y * landscapeVectorScale
            if (type == "oil") {
                logo.setAlpha(0.15f)
            }
            logo.data = "mirror"
            tank.addChild(logo)
        }
        ColorTransforms.tint(body.requestColorTransform(), tint)
        body.applyColorTransform()
        ColorTransforms.tint(rightPlate.requestColorTransform(), tint)
        rightPlate.applyColorTransform()
        // The rails are tinted only when visible. In this method only the oil branch sets that
        // flag.
        if (rails.isVisible) {
            ColorTransforms.tint(rails.requestColorTransform(), tint)
            rails.applyColorTransform()
        }
    }

    /**
     * Builds a flat car with wood. The order is wood, then poles, then flat car, and each later
     * sprite comes after the earlier ones in the child order.
     */
    private fun addWood() {
        tintTrolleyTop()
        val wood = this.spriteTree.buildDisplayObject("Wood") as DisplayObject
        wood.x = TerrainConfig.woodOffset.x * landscapeVectorScale
        wood.y = TerrainConfig.woodOffset.y * landscapeVectorScale
        container.addChild(wood)
        wood.name = "wood"
        ColorTransforms.tint(wood.requestColorTransform(), 14259783)
        wood.applyColorTransform()
        val flatCarPoles = this.spriteTree.buildDisplayObject("FlatCarPoles") as DisplayObject
        flatCarPoles.x = TerrainConfig.polesOffset.x * landscapeVectorScale
        flatCarPoles.y = TerrainConfig.polesOffset.y * landscapeVectorScale
        container.addChild(flatCarPoles)
        flatCarPoles.name = "poles"
        ColorTransforms.tint(flatCarPoles.requestColorTransform(), 7885888)
        flatCarPoles.applyColorTransform()
        val flatCar = this.spriteTree.buildDisplayObject("FlatCar") as DisplayObject
        flatCar.x = TerrainConfig.flatCarOffset.x * landscapeVectorScale
        flatCar.y = TerrainConfig.flatCarOffset.y * landscapeVectorScale
        container.addChild(flatCar)
        flatCar.name = "flatCar"
        ColorTransforms.tint(flatCar.requestColorTransform(), 7885888)
        flatCar.applyColorTransform()
    }

    /**
     * Needs a "trolley" child containing a "top" child, or the casts throw. Every builder except
     * addOpenContainer calls it first.
     */
    private fun tintTrolleyTop() {
        val trolley = container.getChildByNameOrNull("trolley") as DisplayObjectContainer
        val top = trolley.getChildByNameOrNull("top") as DisplayObject
        ColorTransforms.tint(top.requestColorTransform(), 89478485)
        top.applyColorTransform()
    }

    /**
     * Dispatches once on the resolved kind and then stores that kind in state. A state already set
     * to a kind bypasses config.kind, and an unknown kind builds nothing but is still stored.
     */
    fun applyCargo() {
        var type = state
        if (type == "random") {
            // Example: state "random" with config.kind "tank" runs addTank, and state becomes
            // "tank".
            type = config?.kind ?: type
        }
        if (type == "openContainer") {
            addOpenContainer()
        } else if (type == "tank") {
            addTank()
        } else if (type == "wood") {
            addWood()
        } else if (type == "barrels") {
            addBarrels()
        } else if (type == "ntv") {
            addNtvVan()
        } else if (type == "container") {
            addContainer()
        }
        this.state = type
    }

    /**
     * Cargo choices shared with TrainCargo. Here -1 and null mean unset, and resolveDefaults fills
     * them in.
     */
    class CargoConfig {
        var kind: String? = null
        var subtype: String? = null
        var color: Int = -1
        var plateColor: Int = -1
            /**
             * Only resolveDefaults writes the private-set fields.
             */
            private set
        var chemical: String? = null
            private set
        var overlayName: String? = null
        var label: String = "empty"
            private set

        // Fills in a random kind, subtype and colors for the cargo
        fun resolveDefaults() {
            // A kind set beforehand is kept. Only a missing kind is drawn at random.
            if (kind == null) {
                kind = TerrainConfig.containerTypes.pick()
            }
            // A van keeps any color set beforehand.
            if (kind == "ntv" && color == -1) {
                color = RandomUtils.randomItem(TerrainConfig.ntvVanColors)
            }
            // For containers the color is always overwritten, even if it was set beforehand, with
            // a palette tied to the subtype. Subtypes without their own palette, such as "green",
            // get a random containerColors entry, which addContainer later replaces on the body.
            if (kind == "container") {
                if (subtype == null) {
                    subtype = TerrainConfig.agriTypes.pick()
                }
                if (subtype == "chinese") {
                    color = TerrainConfig.chineseColors.pick()
                } else if (subtype == "sunrise") {
                    color = TerrainConfig.sunriseColors.pick()
                } else if (subtype == "colombos") {
                    color = TerrainConfig.colombosColors.pick()
                } else if (subtype == "wheat") {
                    color = TerrainConfig.wheatColors.pick()
                } else if (subtype == "bananas") {
                    color = TerrainConfig.bananasColors.pick()
                } else {
                    color = RandomUtils.randomItem(TerrainConfig.containerColors)
                }
            }
            // The label is drawn from solidTypes, and addOpenContainer builds a load only for
            // "coal" or "sand".
            if (kind == "openContainer") {
                label = RandomUtils.randomString(TerrainConfig.solidTypes)
            }
            // For tanks, only milk, chem and oink overwrite the color. Other subtypes keep
            // whatever color was already set.
            if (kind == "tank") {
                if (subtype == null) {
                    subtype = TerrainConfig.liquidTypes.pick()
                }
                if (subtype == "milk") {
                    color = TerrainConfig.milkColors.pick()
                }
                if (subtype == "chem") {
                    color = TerrainConfig.chemColors.pick()
                    chemical = TerrainConfig.hazardSymbols.pick()
                }
                // The oink color is 50/50. Only the 4604218 result can get plate color 14121634,
                // with a 70% chance, so about 35% of oink tanks get it.
                if (subtype == "oink") {
                    val final = if (Random.nextDouble() < 0.5) 16777215 else 4604218
                    color = final
                    if (final == 4604218 && Random.nextDouble() < 0.7) {
                        plateColor = 14121634
                    }
                }
            }
        }
    }
}
