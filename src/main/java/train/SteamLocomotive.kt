/*
 * Builds and animates a steam locomotive on a landscape view, adding an engine armature, an
 * engineer figure, a headlight, wheels and two particle emitters for smoke and steam. The init
 * block places the fixed parts, but the puffs are only created in randomizeTarget, which also
 * subscribes to the train's stopped events. onUpdate, doPlayChange, updateColors and tick use
 * steam without an initialisation check, so randomizeTarget has to run before them. steamLevel is
 * shared state: a stop resets it to 1 and starts steam, and tick drains it while the train moves
 * until emission switches off.
 */
package train

import welrivex.man.Man
import app.armature.Armature
import particles.Puff
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Rectangle
import math.MathUtils
import util.RandomTimer
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import color.ColorUtils
import units.Units
import yo.lib.mp.gl.landscape.core.LandscapeView

class SteamLocomotive(
    train: Train,
    landscapeView: LandscapeView,
    private val locoContainer: DisplayObjectContainer,
    private var engineArmature: Armature,
    engineer: Man,
    private val headlight: DisplayObject
) : LocomotiveBase(train, landscapeView, locoContainer) {
    /**
     * Created in addSmokePuff, so every use is guarded with an isInitialized check.
     */
    private lateinit var smoke: Puff
    /**
     * Created in addSteamPuff; after that, the stop listener and tick switch its emission on and
     * off.
     */
    private lateinit var steam: Puff
    override val hornSoundName = "train/train_horn_01"
    override val hornDelay = 1.0F
    override val engineSoundName = "train/steam_engine_loop.ogg"
    override val engineVolume = Units.DEFAULT.getScale() * 0.045f
    /**
     * Casting a missing child (null) to the non-null type throws, so each of these named parts
     * must exist in locoContainer.
     */
    private val body = locoContainer.getChildByNameOrNull("locomotive_body") as DisplayObjectContainer
    private val colorPart = locoContainer.getChildByNameOrNull("lokomotiv_color") as DisplayObjectContainer
    private val tenderBlack = locoContainer.getChildByNameOrNull("tender_black") as DisplayObjectContainer
    private val tenderColor = locoContainer.getChildByNameOrNull("tender_color") as DisplayObjectContainer
    private val top = locoContainer.getChildByNameOrNull("top") as DisplayObjectContainer
    private val wheel3 = locoContainer.getChildByNameOrNull("wheel3") as DisplayObjectContainer
    /**
     * One transform reused by updateColors: it is refilled from the context on each call and then
     * shared by every tinted part.
     */
    private val colorTransform = ColorUtils.createIdentity()
    /**
     * Runs from 1 (full steam) down towards 0 while moving; tick turns emission off once it drops
     * below zero.
     */
    private var steamLevel = 1f
    private var rotatedPart: DisplayObjectContainer


    init {
        engineArmature.animation.play("default")
        engineArmature.animation.setSpeed(1f)
        var vectorScale = landscapeView.getVectorScale()
        val engineDisplay = engineArmature.display
        // Offsets are in vector units, so at a vector scale of 2 the engine sits at x = -51.6, y =
        // -314.7.
        engineDisplay.setX((-25.8f) * vectorScale)
        engineDisplay.setY((-157.35f) * vectorScale)
        // Inserting at size - 1 places the engine just below the current topmost child, which
        // stays in front.
        locoContainer.addChildAt(engineDisplay, locoContainer.getChildren().size - 1)
        setBogieOffset(18.725f * vectorScale)
        setWheelSpacing(471f * vectorScale)
        attachWheels(locoContainer)
        // Only available after attachWheels; tick turns it by the same angle as the wheels.
        rotatedPart = wheel3.getChildByNameOrNull("rotatedPart") as DisplayObjectContainer
        engineer.autodispose = true
        // Index 0 puts the engineer behind every other part of the locomotive.
        locoContainer.addChildAt(engineer, 0)

        engineer.setX(272 * vectorScale)
        engineer.setY((-65) * vectorScale)

        headlight.setX(30 * vectorScale)
        headlight.setY((-74) * vectorScale)
        headlight.name = "head_light"
        // A zero-size hit rectangle.
        headlight.setHitRect(Rectangle(0f, 0f, 0f, 0f))
        locoContainer.addChild(headlight)

    }

    /**
     * A true value starts steam emission at full level and plays the steam sound; false only
     * resets the level; null is ignored.
     */
    private val stopListener = object : EventListener<Boolean> {
        override fun onEvent(value: Boolean?) {
            if (value == null) {
                return
            }
            if (value) {
                steam.setEmitting(value)
                setSteamLevel(1f)
                train.playSound("train/train_steam")
            } else {
                setSteamLevel(1f)
            }
        }
    }

    private fun addSmokePuff() {
        // Throws IllegalStateException if the train is not yet attached to a parent.
        val parent = checkNotNull(getTrain().parent)
        var display = parent.getChildByNameOrNull("smokePuffContainer") as DisplayObjectContainer?
        if (display == null) {
            display = DisplayObjectContainer()
            display.name = "smokePuffContainer"
        }
        // Runs even when the container was found, so the shared container is added to the train's
        // parent again.
        parent.addChild(display)
        var textureAtlas = checkNotNull(landscapeView.getYostage().getAssets().getAtlas().textureAtlas)
        smoke = Puff(textureAtlas.getTexture("Puff2"), display)
        smoke.setX(47 * landscapeVectorScale)
        smoke.setY((-120) * landscapeVectorScale)
        val scale = landscapeVectorScale * 1f
        smoke.setScaleX(scale)
        smoke.setScaleY(scale)
        // Index 0 keeps the smoke behind the locomotive body.
        locoContainer.addChildAt(smoke, 0)
        smoke.setTemperature(getTemperature())
        smoke.setHeight(getPuffHeight())
        smoke.start()
        smoke.setPlay(isPlay())
    }

    private fun addSteamPuff() {
        val parent = checkNotNull(getTrain().parent)
        var display = parent.getChildByNameOrNull("steamPuffContainer") as DisplayObjectContainer?
        if (display == null) {
            display = DisplayObjectContainer()
            display.name = "steamPuffContainer"
        }
        parent.addChild(display)
        var textureAtlas = checkNotNull(landscapeView.getYostage().getAssets().getAtlas().textureAtlas)
        steam = Puff(textureAtlas.getTexture("Puff2"), display)
        steam.setX(61 * landscapeVectorScale)
        steam.setY((-23) * landscapeVectorScale)
        val scale = landscapeVectorScale * 1f
        steam.setScaleX(scale)
        steam.setScaleY(scale)
        // The sign of the horizontal offset flips with the train's direction.
        steam.offsetX = MathUtils.directionSign(getTrain().getDirection()) * (-200f)
        steam.offsetY = 0f
        updateSteam()
        locoContainer.addChildAt(steam, 0)
        steam.setTemperature(getTemperature())
        steam.setHeight(getPuffHeight())
        // Off by default; it only starts emitting here if the train is already stopped.
        steam.setEmitting(false)
        steam.setPlay(isPlay())
        if (getTrain().isStopped()) {
            steam.start()
            steam.setEmitting(true)
            steam.particleScale = 1f
        }
    }

    /**
     * A NaN smoke height from the context becomes 0.
     */
    private fun getPuffHeight(): Float {
        var value = context.getSmokeHeight()
        if (value.isNaN()) {
            return 0f
        }
        return value
    }

    private fun setSteamLevel(value: Float) {
        // Skips recomputing when the level is unchanged; a NaN level never compares equal, so it
        // always recomputes.
        if (steamLevel == value) {
            return
        }
        steamLevel = value
        updateSteam()
    }

    private fun updateSteam() {
        var r: Float
        steam.particleScale = steamLevel * 1f
        // The interval, lifetime and emit timer stay fixed; only scale, radius and speed depend on
        // steamLevel.
        steam.emitInterval = 500L
        steam.lifetime = 800L
        steam.emitTimer = RandomTimer(10f, 48f)
        r = steamLevel * 0.5f + 0.25f
        // spread always equals r, so the radius range runs from 0 to 2r. At steamLevel 1, r =
        // 0.75 gives a range of 0 to 1.5 and a speed of 0.4. At steamLevel 0, r = 0.25 gives 0 to
        // 0.5 and a speed of 0.2.
        var spread = r / 100 * 100
        steam.radiusRange = RandomTimer(r - spread, r + spread)
        steam.speed = steamLevel * 0.2f + 0.2f
    }

    override fun onUpdate(delta: ContextDelta) {
        if (::smoke.isInitialized) {
            smoke.setTemperature(getTemperature())
            smoke.setHeight(getPuffHeight())
        }
        // Unlike smoke, steam is not guarded, so this needs randomizeTarget to have run first.
        steam.setTemperature(getTemperature())
        steam.setHeight(getPuffHeight())
        super.onUpdate(delta)
    }

    override fun doPlayChange(play: Boolean) {
        if (::smoke.isInitialized) {
            smoke.setPlay(play)
        }
        steam.setPlay(play)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        // The listener is removed before the puffs are disposed, so a later stop event cannot
        // reach a disposed steam puff.
        getTrain().stoppedChanged.remove(stopListener)
        if (::smoke.isInitialized) {
            if (!smoke.isDisposed()) {
                smoke.dispose()
            }
        }
        if (!steam.isDisposed()) {
            steam.dispose()
        }
    }

    override fun randomizeTarget() {
        super.randomizeTarget()
        // The puffs must exist before the stop listener is added, because the listener uses steam.
        addSmokePuff()
        addSteamPuff()
        getTrain().stoppedChanged.add(stopListener)
    }

    override fun updateColors() {
        if (getStage() == null) {
            return
        }
        // Depth is worldZ in vector units: a worldZ of 600 at a vector scale of 2 gives t = 300.
        var t = getWorldZ() / landscapeView.getVectorScale()
        context.computeTransform(colorTransform, t)
        if (::smoke.isInitialized) {
            var puffDisplay = smoke.getDisplay()
            var ct = puffDisplay.requestColorTransform()
            // The tint goes in first and is then multiplied by the depth transform, so smoke is
            // tinted and shaded by depth.
            ColorUtils.applyTint(ct, 7236968)
            ColorUtils.multiply(ct, colorTransform, ct)
            puffDisplay.applyColorTransform()
        }
        steam.getDisplay().setColorTransform(colorTransform)
        body.setColorTransform(colorTransform)
        colorPart.setColorTransform(colorTransform)
        tenderBlack.setColorTransform(colorTransform)
        tenderColor.setColorTransform(colorTransform)
        top.setColorTransform(colorTransform)
        engineArmature.display.setColorTransform(colorTransform)
        var bogie = this.bogie
        if (bogie != null) {
            bogie.setColorTransform(colorTransform)
        }
        var bogieRear = this.bogieRear
        if (bogieRear != null) {
            bogieRear.setColorTransform(colorTransform)
        }
        wheel3.setColorTransform(colorTransform)
        // Visibility follows the context light state; the light transform is only computed while
        // the light is visible.
        headlight.setVisible(context.lightState.isLightOn())
        if (headlight.isVisible()) {
            val ct = headlight.requestColorTransform()
            context.computeTransform(ct, t, "light")
            headlight.applyColorTransform()
        }
    }

    override fun tick(deltaTime: Long) {
        // Animation speed scales with velocity: vx 0.05 gives speed 1, and vx 0 freezes the
        // pistons.
        engineArmature.animation.setSpeed(getTrain().vx / 0.05f)
        if (isPlay()) {
            engineArmature.advanceTime(deltaTime)
        }
        val vx = getTrain().vx
        // With deltaTime 16 and vx 0.05, each wheel turns by -0.8 times the wheel ratio in this
        // frame.
        var angle = -((deltaTime.toFloat() * vx) * getWheelRatio())
        val leadingWheel = getLeadingWheel()
        if (leadingWheel != null) {
            leadingWheel.setRotation(leadingWheel.getRotation() + angle)
        }
        val trailingWheel = getTrailingWheel()
        if (trailingWheel != null) {
            trailingWheel.setRotation(trailingWheel.getRotation() + angle)
        }
        rotatedPart.setRotation(rotatedPart.getRotation() + angle)
        // Steam is only drained while it is emitting and the train is moving.
        if (steam.isEmitting() && !getTrain().isStopped()) {
            if (!steamLevel.isNaN()) {
                // Loses 0.001 per millisecond, so a full level runs out after about one second, or
                // about 63 frames of 16 ms.
                setSteamLevel(steamLevel - deltaTime.toFloat() * 0.001f)
                steam.particleScale = steamLevel * 1f
                angle = steamLevel
                // Once the level drops below zero, it is reset to 1 for the next stop and emission
                // switches off.
                if (angle < 0f) {
                    setSteamLevel(1f)
                    steam.setEmitting(false)
                }
            }
        }
        super.tick(deltaTime)
    }

    /**
     * Read from the current weather and passed to both puffs on every update.
     */
    private fun getTemperature(): Float {
        return context.getWeather().temperature.getValue()
    }

}
