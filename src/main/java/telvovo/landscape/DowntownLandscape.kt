/*
 * Builds lit-window overlays for four downtown buildings in a landscape scene and keeps their
 * colors and lighting in step with the landscape context. doAttach finds each building's clips by
 * name and collects its light, snow and neon children into lists. It then registers a grid of
 * windows, grouped into rooms, on a TwilightWindowLight sheet and calls update. update pushes
 * moment, location and play state to every sheet and recolors the collected clips; context changes
 * and play toggles reuse parts of that path. doDetach releases the neon interaction, detaches the
 * buildings and empties the lists, so attach and detach are expected to alternate.
 */
package telvovo.landscape

import interaction.InteractionManager
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform as ColorTransforms
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import app.lights.LightsAttachment
import core.Platform
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayObjectUtil
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.Sprite
import color.ColorTransformUtil
import sky.windows.TwilightWindowLight
import windows.WindowIds
import yo.lib.mp.gl.landscape.core.LandscapePart

class DowntownLandscape : LandscapePart("downtown_mc") {
    /**
     * Holds the neon click registration; removeNeonInteraction disposes of it as a whole.
     */
    private val interactionManager = InteractionManager()
    /**
     * Filled by addBuilding during attach and replaced with an empty list on detach; neons, snows
     * and lights follow the same cycle.
     */
    private var buildings: ArrayList<LightsAttachment> = ArrayList()

    private var neons: ArrayList<DisplayObject> = ArrayList()

    private var snows: ArrayList<DisplayObject> = ArrayList()

    private var lights: ArrayList<DisplayObject> = ArrayList()

    private val neonClickListener: InteractionManager.Listener = NeonClickListener()

    init {
        setParallaxDistance(1000f)
    }

    private fun addBuilding(building: LightsAttachment) {
        buildings.add(building)
        // Brings the new sheet up to the current context and play state right away; update sets
        // the same values again once all buildings exist.
        val lights = building.lights
        lights.sheet.rebuild()
        lights.play = isPlay
        lights.moment = context.moment
        lights.location = context.getLocation()
    }

    private fun createDowntown5() {
        var holder: DisplayObject? = container.getChildByName("b5_mc")
        var mc = holder as? DisplayObjectContainer
        if (mc != null) {
            holder = mc.getChildByNameOrNull("body_mc")
            if (holder != null) {
                var c = mc.getChildByNameOrNull("lights_mc")
                // Here lights still means the class field; the local val declared further down
                // shadows it only from that point on.
                if (c != null) lights.add(c)

                c = mc.getChildByNameOrNull("snow_mc")
                if (c != null) snows.add(c)
            }
        }

        val vs = vectorScale
        var windowLight = TwilightWindowLight(283)
        val lights = windowLight.sheet
        windowLight.name = "Downtown 5"
        lights.name = "Downtown 5"
        windowLight.mode = 2

        // Attach fails if b5_mc is missing, is not a container, or has no body_mc child.
        if (holder == null) {
            throw IllegalStateException("Required value was null.")
        }

        val building = LightsAttachment(holder, windowLight)
        val w = 11.45f * vs
        val h = 7.25f * vs
        val wd = 4.65f * vs
        var y = 43.7f * vs
        // Each of the 26 rows adds two rooms with six and two windows, and rows 0 to 23 add two
        // more with two windows and one window, giving 100 rooms and 280 windows.
        var count = 26
        for (j in 0..<count) {
            var x: Float
            var id = WindowIds.nextId()

            lights.roomCount++
            x = 1.90f
            // x is kept in unscaled units and multiplied by vs on use, while y is already scaled;
            // the five windows sit 8.95 apart, from 1.90 to 37.70.
            for (i in 0..4) {
                lights.addWindow(id, x * vs, y, h, wd)
                x += 8.95f
            }

            x = 46.649998f
            lights.addWindow(id, x * vs, y, w, wd)

            id = WindowIds.nextId()
            lights.roomCount++
            x = 61.650000f
            lights.addWindow(id, x * vs, y, w, wd)

            x = 74.700000f
            lights.addWindow(id, x * vs, y, w, wd)

            // The two top rows, j 24 and 25, stop after the second room.
            if (j < 24) {
                id = WindowIds.nextId()
                lights.roomCount++
                x = 87.750000f
                lights.addWindow(id, x * vs, y, w, wd)

                x = 100.800000f
                lights.addWindow(id, x * vs, y, w, wd)

                id = WindowIds.nextId()
                lights.roomCount++
                x = 113.850000f
                lights.addWindow(id, x * vs, y, w, wd)
            }

            y += 7f * vs
        }

        addBuilding(building)
    }

    private fun createDowntown4() {
        var holder: DisplayObject? = container.getChildByName("b4_mc")
        var mc = holder as? DisplayObjectContainer
        if (mc != null) {
            val neon = mc.getChildByName("neon_mc") as DisplayObjectContainer
            addNeon(neon)

            var c = mc.getChildByNameOrNull("lights_mc")
            if (c != null) {
                lights.add(c)
            }

            holder = mc.getChildByNameOrNull("body_mc")
            if (holder != null) {
                c = mc.getChildByNameOrNull("snow_mc")
                if (c != null) snows.add(c)
            }
        }

        if (holder == null) {
            throw IllegalStateException("Required value was null.")
        }

        val vs = vectorScale
        val windowLight = TwilightWindowLight(438)
        val lights = windowLight.sheet
        windowLight.name = "Downtown 4"
        lights.name = "Downtown 4"

        windowLight.mode = 2

        val building = LightsAttachment(holder, windowLight)
        val w = 4.45f * vs
        val h = 4.65f * vs
        var y = 20.45f * vs

        var id: Int
        var x: Float
        var d: Float

        // 23 rows of ten rooms each; nine of them have two windows and the last has one, giving
        // 230 rooms and 437 windows.
        var count = 23
        for (j in 0..<count) {
            // d is reset on every row because it shrinks to 5.15 from the second window of the
            // sixth room onward.
            d = 5.85f * vs
            id = WindowIds.nextId()

            lights.roomCount++
            x = 2.7f
            lights.addWindow(id, x * vs, y, w, h)
            lights.addWindow(id, x * vs + d, y, w, h)

            id = WindowIds.nextId()

            lights.roomCount++
            x = 14.4f
            lights.addWindow(id, x * vs, y, w, h)
            lights.addWindow(id, x * vs + d, y, w, h)

            id = WindowIds.nextId()

            lights.roomCount++
            x = 26.05f
            lights.addWindow(id, x * vs, y, w, h)
            lights.addWindow(id, x * vs + d, y, w, h)

            id = WindowIds.nextId()

            lights.roomCount++
            x = 37.7f
            lights.addWindow(id, x * vs, y, w, h)
            lights.addWindow(id, x * vs + d, y, w, h)

            id = WindowIds.nextId()

            lights.roomCount++
            x = 49.35f
            lights.addWindow(id, x * vs, y, w, h)
            // The second window of this room is narrower, 2.65 instead of w.
            lights.addWindow(id, x * vs + d, y, 2.65f * vs, h)

            id = WindowIds.nextId()

            lights.roomCount++
            x = 59.45f
            lights.addWindow(id, x * vs, y, w, h)
            d = 5.15f * vs
            lights.addWindow(id, x * vs + d, y, w, h)

            id = WindowIds.nextId()

            lights.roomCount++
            x = 70.1f
            lights.addWindow(id, x * vs, y, w, h)
            lights.addWindow(id, x * vs + d, y, w, h)

            id = WindowIds.nextId()

            lights.roomCount++
            x = 80.8f
            lights.addWindow(id, x * vs, y, w, h)
            lights.addWindow(id, x * vs + d, y, w, h)

            id = WindowIds.nextId()

            lights.roomCount++
            x = 91.5f
            lights.addWindow(id, x * vs, y, w, h)
            lights.addWindow(id, x * vs + d, y, w, h)

            id = WindowIds.nextId()

            lights.roomCount++

            x = 102.15f
            lights.addWindow(id, x * vs, y, w, h)

            // After rows 19 and 21 the step is 8.55 - 1.5 = 7.05 instead of 8.55; for example,
            // starting from 20.45 the next row is at 29.0 (times vs).
            if (j == 19 || j == 21) {
                y -= 1.5f * vs
            }

            y += 8.55f * vs
        }

        addBuilding(building)
    }

    private fun createDowntown6() {
        // If b6_mc is not a container or has no body_mc, holder stays b6_mc itself and the sheet
        // attaches to it.
        var holder = container.getChildByName("b6_mc")
        var mc = holder as? DisplayObjectContainer
        if (mc != null) {
            val body = mc.getChildByNameOrNull("body_mc")
            if (body != null) {
                val snowMc = mc.getChildByNameOrNull("snow_mc")
                if (snowMc != null) snows.add(snowMc)
                holder = body
            }
        }

        val vs = vectorScale
        val windowLight = TwilightWindowLight(129)
        val lights = windowLight.sheet
        windowLight.name = "Downtown 6"
        lights.name = "Downtown 6"
        windowLight.mode = 2

        val building = LightsAttachment(holder, windowLight)

        var id: Int
        var x: Float
        var x2: Float
        val w = 2.90f * vs
        val h = 4.05f * vs
        val wd = 9.40f * vs
        var y = 7.05f * vs
        // Row 0 has six rooms and eight windows with the taller hd of 9.40; rows 1 to 10 each have
        // nine rooms and twelve windows with hd of 4.65, giving 96 rooms and 128 windows.
        val count = 11
        for (i in 0..<count) {
            val hd = if (i == 0) wd else 4.65f * vs
            id = WindowIds.nextMainId()

            lights.roomCount++
            x = 4.45f
            lights.addWindow(id, x * vs, y, w, hd)

            x = 11.1f
            lights.addWindow(id, x * vs, y, w, hd)

            id = WindowIds.nextMainId()

            lights.roomCount++
            x = 18.45f
            lights.addWindow(id, x * vs, y, w, hd)

            id = WindowIds.nextSideId()

            lights.roomCount++
            x = 31.05f
            lights.addWindow(id, x * vs, y, w, hd)

            id = WindowIds.nextSideId()

            lights.roomCount++
            x = 76.35f
            lights.addWindow(id, x * vs, y, h, hd)


            id = WindowIds.nextMainId()

            lights.roomCount++
            x = 93.95f
            lights.addWindow(id, x * vs, y, h, hd)


            id = WindowIds.nextMainId()

            lights.roomCount++
            x = 104.25f
            lights.addWindow(id, x * vs, y, h, hd)

            x2 = 113.55f
            lights.addWindow(id, x2 * vs, y, h, hd)

            // The three rightmost rooms exist only from row 1 onward.
            if (i != 0) {
                id = WindowIds.nextMainId()
                lights.roomCount++
                x = 141.9f
                lights.addWindow(id, x * vs, y, h, hd)

                id = WindowIds.nextMainId()
                lights.roomCount++
                x = 151f
                lights.addWindow(id, x * vs, y, h, hd)

                x2 = 159.25f
                lights.addWindow(id, x2 * vs, y, h, hd)

                id = WindowIds.nextSideId()
                lights.roomCount++
                x = 170.75f
                lights.addWindow(id, x * vs, y, h, hd)
            }

            y += 9.95f * vs
            // After row 0 the +9.95 step is overridden, so y jumps from 7.05 to 21.65 (times vs)
            // instead of 17.0; later rows then continue 9.95 apart.
            if (i == 0) {
                y = 21.65f * vs
            }

        }

        addBuilding(building)
    }

    private fun createDowntown7() {
        var holder = container.getChildByName("b7_mc")
        var mc = holder as? DisplayObjectContainer
        if (mc != null) {
            // body_mc has to be a Sprite or absent; any other type fails the cast.
            val body = mc.getChildByNameOrNull("body_mc") as Sprite?
            if (body != null) {
                var c = mc.getChildByNameOrNull("lights_mc")
                if (c != null)
                    lights.add(c)

                c = mc.getChildByNameOrNull("snow_mc")
                if (c != null)
                    snows.add(c)
                holder = body
            }
        }

        val vs = vectorScale
        var windowLight = TwilightWindowLight(254)
        val sheet = windowLight.sheet
        windowLight.name = "Downtown 7"
        sheet.name = "Downtown 7"
        windowLight.mode = 2

        val building = LightsAttachment(holder, windowLight)

        val w = 6.05f * vs
        val h = 5.7f * vs
        val wd = 4f * vs
        var y = 14.3f * vs
        // 23 rows of eleven single-window rooms, 253 rooms in all; unlike the other buildings, x
        // is scaled at the moment it is assigned.
        val count = 23

        var id: Int
        var x: Float

        for (i in 0..<count) {
            x = 3.45f * vs
            for (j in 0..3) {
                id = WindowIds.nextId()

                sheet.roomCount++

                sheet.addWindow(id, x, y, h, wd)
                x += 10.2f * vs
            }

            x = 49.75f * vs
            for (j in 0..6) {
                id = WindowIds.nextId()

                sheet.roomCount++

                sheet.addWindow(id, x, y, w, wd)
                x += 10.849998f * vs
            }

            y += 7f * vs
        }

        addBuilding(building)
    }

    /**
     * Makes the neon sign clickable; a click opens a link
     */
    private fun addNeon(neon: DisplayObjectContainer) {
        neons.add(neon)
        neon.setInteractive(true)
        // In context mode 4 the neon is made interactive but gets no click listener;
        // removeNeonInteraction skips the same mode to match.
        if (context.mode == 4) return
        interactionManager.add(neon, neonClickListener)
    }

    private fun releaseNeon() {
        // Looks the neon up again by name instead of using the neons list, so both casts need
        // b4_mc and neon_mc to exist.
        var mc = container.getChildByName("b4_mc") as DisplayObjectContainer
        var neon = mc.getChildByName("neon_mc") as DisplayObjectContainer
        removeNeonInteraction(neon)
    }

    private fun removeNeonInteraction(neon: DisplayObjectContainer) {
        if (context.mode == 4) return
        interactionManager.dispose()
    }

    private fun applyLandscapeColors() {
        val showLights = context.lightState.isLightOn()
        val windowColor = ColorTransformUtil.create()
        val airColor = ColorTransformUtil.create()

        // windowColor serves the building bodies, while airColor, computed with the light variant,
        // serves room transforms, light clips and neons.
        ColorTransforms.updateColorTransform(
            context,
            windowColor,
            1000f
        )
        ColorTransforms.updateColorTransform(
            context,
            airColor,
            200f,
            "light"
        )

        var count: Int

        for (building in buildings) {
            DisplayObjectUtil.setColorTransform(building.dob, windowColor)
            building.lights.setRoomTransform(airColor)
        }

        for (sprite in lights) {
            // Light clips are hidden when lights are off and recolored only while they are shown.
            sprite.setVisible(showLights)
            if (showLights) {
                DisplayObjectUtil.setColorTransform(sprite, airColor)
            }
        }

        count = neons.size
        for (i in 0..<count) {
            DisplayObjectUtil.setColorTransform(neons[i], airColor)
        }

        // The same windowColor object is refilled with the snow variant only after the building
        // pass has used it.
        ColorTransforms.updateColorTransform(
            context,
            windowColor,
            1000f,
            "snow"
        )

        count = snows.size
        for (i in 0..<count) {
            DisplayObjectUtil.setColorTransform(snows[i], windowColor)
        }
    }

    /**
     * Called on attach and on full context changes; it refreshes sheet state before recoloring.
     */
    private fun update() {
        for (building in buildings) {
            val lights = building.lights
            lights.moment = context.moment
            lights.location = context.getLocation()
            lights.play = isPlay
        }
        applyLandscapeColors()
    }

    override fun doAttach() {
        createDowntown5()
        createDowntown4()
        createDowntown6()
        createDowntown7()
        update()
    }

    override fun doDetach() {
        // The neon interaction is released while b4_mc is still reachable, before the buildings
        // are detached and the lists reset.
        releaseNeon()
        for (building in buildings) {
            building.detach()
        }
        // Fresh lists let a later doAttach rebuild from scratch without duplicating entries.
        buildings = ArrayList()
        lights = ArrayList()
        neons = ArrayList()
        snows = ArrayList()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // A full change refreshes both sheets and colors, a light-only change just recolors, and
        // any other delta is ignored.
        if (delta.all) {
            update()
            return
        }

        if (delta.light) {
            applyLandscapeColors()
            return
        }
    }

    /**
     * Only play state is forwarded here; moment and location stay as they are.
     */
    override fun doPlay(isPlay: Boolean) {
        for (building in buildings) {
            val lights = building.lights
            lights.play = isPlay
        }
    }

    /**
     * Opens a link when the neon sign is clicked
     */
    internal class NeonClickListener : InteractionManager.Listener() {

        /**
         * Runs on the click the interaction manager delivers for a registered neon and passes the
         * link to the platform to open.
         */
        override fun onClick(e: InteractionEvent) {
            Platform.instance.openUrl("http://weather.example?ref=airport_neon")
        }

    }

    companion object
}
