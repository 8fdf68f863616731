/*
 * Lets the user set the horizon by dragging a thumb sprite over the landscape, and writes the
 * chosen level into the landscape manifest. onActivate waits for any running open task and photo
 * load, then calls startHorizonEdit. That method pauses the landscape, adds the line, label and
 * thumb, and picks a start level from the manifest, the sky mask or a fallback. Motion events on
 * the thumb go through MotionListener to applyPoint and setHorizonLevel, which clamps the level,
 * requests layout and posts the manifest update. onLayout fits the landscape to the view and
 * places the overlay from horizonLevel, and onDeactivate restores the saved play and pan state.
 */
package app.landscape.editor

import i18n.I18n
import photo.PhotoLandscape
import photo.PhotoLandscapeView
import core.Logger
import core.Platform
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import stage.WeatherStage
import ui.TextBox
import yo.lib.mp.model.landscape.LandscapeTransform

class HorizonLevelPage : WizardPage(I18n.translate("Horizon Level")) {
    /**
     * Set once editing starts; onLayout and onDeactivate check it because thumb and the overlay
     * exist only after startHorizonEdit.
     */
    private var active = false
    private var minLevel = 0
    private var lastPoint: PixiPoint? = null
    private var anchorPoint: PixiPoint? = null
    private var savedPlay = false
    private var savedPanEnabled = false
    /**
     * Level in the page container's pixel space, kept between minLevel and maxLevel.
     */
    private var horizonLevel = 0
    private var maxLevel = 100
    /**
     * Shared scratch point for coordinate conversions in applyPoint and onLayout.
     */
    private val tmpPoint = PixiPoint()
    private lateinit var thumb: Sprite
    private val motionListener = MotionListener()

    private val horizonLine: Quad by lazy {
        Quad()
    }

    private val messageLabel: TextBox by lazy {
        TextBox().apply {
            name = "message-label"
            initialize()
            getTextField().setText(I18n.translate("Set horizon level"))
        }
    }

    private val pageContainer: Container
        get() {
            return landscape().getViewport().getContainer()
        }

    /**
     * Estimates the horizon level as the lowest non-empty row of the sky mask over sampled columns.
     */
    private fun detectHorizonLevel(): Int {
        // Returns -1 when the view is not a photo view or has no mask or mask bytes; the caller
        // treats -1 as no detection.
        val photoView = landscape().getLandscapeView() as? PhotoLandscapeView ?: return -1
        Logger.info("mask=${photoView.getMask()}, view=$photoView")
        val mask = photoView.getMask() ?: return -1

        val data = mask.getBytes() ?: return -1

        val width = mask.getWidth()
        val height = mask.getHeight()
        var topRow = 0

        // Columns are sampled every tenth of the width, so about ten columns are scanned.
        val step = maxOf(1, width / 10)
        var foundAt = -1
        var iteration = 0
        var column = 0
        // Each sampled column is scanned bottom-up, only over rows below the best row found so
        // far, so foundAt ends as the lowest non-empty row among the sampled columns; for width
        // 105, step is 10 and columns 0 through 100 are checked.
        while (column < width) {
            for (y in (height - 1) downTo (topRow + 1)) {
                iteration++
                if (data[y * width + column] != 0.toByte()) {
                    foundAt = y
                    topRow = foundAt
                    break
                }
                if (foundAt != 0 && foundAt == y) {
                    break
                }
            }

            column += step
        }

        // More than 10000 pixel checks makes the result -1, which sends the caller to its fallback
        // level.
        if (iteration > 10000) {
            return -1
        }

        return foundAt
    }

    private fun startHorizonEdit() {
        active = true
        // Animation and play are stopped and panning is disabled while editing; the previous play
        // and pan values are saved for onDeactivate to restore.
        landscape().getStageHost().getStage().getAnimation().setEnabled(false)
        savedPlay = landscape().getContext().isPlay()
        landscape().getContext().setPlay(false)
        val landscapeView = landscape().getLandscapeView()
        savedPanEnabled = landscapeView.isPanEnabled()
        landscapeView.setPanEnabled(false)
        view().setBlurred(true, 2)
        // The line, label and thumb are inserted directly after the page content in that order, so
        // the thumb is drawn above the label and the line.
        val contentEndIndex = view().getChildren().indexOf(pageContent())
        horizonLine.setColor(0x73D569)
        horizonLine.setAlpha(0.5f)
        view().addChildAt(horizonLine, contentEndIndex + 1)
        thumb = WeatherStage.getInstance().getUiAtlas().createSprite("horizon_bubble")
        thumb.setPivotX(thumb.getTexture().getFrame().getWidth() / 2f)
        thumb.setPivotY(thumb.getTexture().getFrame().getHeight() / 2f)
        thumb.setInteractive(true)
        thumb.getOnMotion().add(motionListener)
        view().addChildAt(messageLabel, contentEndIndex + 2)
        view().addChildAt(thumb, contentEndIndex + 3)
        panel().setExpanded(false)
        // The allowed range is the landscape view's pixel height, e.g. 0 to 1000 for a view 1000
        // pixels tall.
        minLevel = 0
        maxLevel = landscapeView.getPixelHeight()
        // The manifest level is unscaled and is converted to view pixels here; a stored -1 stays -1.
        val level = landscapeView.getViewInfo().getManifest().getHorizonLevel().let { if (it == -1f) -1 else (it * landscapeView.getVectorScale()).toInt() }
        Logger.info("view.manifest.level=$level")
        val levelDetected = if (level != -1) {
            level
        } else {
            detectHorizonLevel().also {
                Logger.info("detected level=$it")
            }
        }
        // With no stored or detected level, the line starts at 80% of the height, e.g. 800 for a
        // maxLevel of 1000.
        if (levelDetected == -1) {
            setHorizonLevel((maxLevel * 0.8f).toInt())
        } else {
            setHorizonLevel(levelDetected)
        }
        Platform.mainThread().post {
            host.refreshTask().start()
        }
    }

    private fun onPanStart(e: RsMotionEvent) {
        // lastPoint is recorded for every down event, but only the primary pointer moves the line.
        lastPoint = PixiPoint(e.getX(), e.getY())
        if (e.isPrimary()) {
            anchorPoint = lastPoint
            applyPoint(lastPoint!!)
        }
    }

    private fun onPanEnd(e: RsMotionEvent) {
        // Clearing the anchor makes the next layout centre the thumb horizontally, and the hidden
        // message is shown again.
        anchorPoint = null
        messageLabel.setVisible(true)
        invalidate()
        Platform.mainThread().post {
            host.refreshTask().start()
        }
    }

    private fun onPanMove(e: RsMotionEvent) {
        if (e.isPrimary()) {
            anchorPoint = PixiPoint(e.getX(), e.getY())
            applyPoint(anchorPoint!!)
        }
    }

    private fun applyPoint(p: PixiPoint) {
        // Converts the global event point into the page container's space, the same space onLayout
        // maps horizonLevel back from, so y can be used directly as a level.
        tmpPoint.copyFrom(p)
        pageContainer.globalToLocal(tmpPoint, tmpPoint)
        setHorizonLevel(tmpPoint.y.toInt())
        messageLabel.setVisible(false)
    }

    private inner class MotionListener() : EventListener<RsMotionEvent> {
        override fun onEvent(e: RsMotionEvent) {
            // Action code 3 is handled as a cancel, which ends the drag like an up event; down and
            // up events are consumed, moves are not.
            if (e.getAction() == 3) {
                onPanCancel(e)
            } else if (e.isDown()) {
                e.consumed = true
                onPanStart(e)
            } else if (e.isMove()) {
                onPanMove(e)
            } else if (e.isUp()) {
                e.consumed = true
                onPanEnd(e)
            }
        }

    }

    fun setHorizonLevel(level: Int) {
        // Repeated values return early, with no layout or manifest write; out-of-range values are
        // clamped, e.g. 1200 with maxLevel 1000 stores 1000.
        if (horizonLevel == level) return
        horizonLevel = level
        if (level < minLevel) {
            horizonLevel = minLevel
        }
        if (level > maxLevel) {
            horizonLevel = maxLevel
        }

        invalidate()
        // The level is divided by the vector scale to get the unscaled manifest value, the inverse
        // of the conversion in startHorizonEdit; 600 pixels at scale 2 is stored as 300.
        val value = horizonLevel / landscape().getLandscapeView().getVectorScale()
        val mainInfo = landscape().getModel().getMainInfo()
        val manifest = mainInfo.getManifest()
        // The manifest edit runs inside modifySealed, then the main info's delta is marked as
        // manifest-changed and applied.
        Platform.mainThread().post {
            manifest.modifySealed {
                manifest.getDefaultView().setHorizonLevel(value.toInt())
            }
            mainInfo.requestDelta().setManifest(true)
            mainInfo.apply()
        }
    }

    override fun onDeactivate() {
        view().getHeader().setVisible(true)
        // Restoration runs only if editing started, since otherwise thumb was never created and no
        // state was saved.
        if (active) {
            landscape().getStageHost().getStage().getAnimation().setEnabled(true)
            landscape().getContext().setPlay(savedPlay)
            landscape().getLandscapeView().setPanEnabled(savedPanEnabled)
            view().setBlurred(false)
            panel().setExpanded(true)
            view().removeChild(horizonLine)
            thumb.getOnMotion().remove(motionListener)
            view().removeChild(thumb)
            view().removeChild(messageLabel)
        }
    }

    override fun onActivate() {
        view().getHeader().setVisible(false)
        // If the landscape is still opening, editing waits for it to finish and, for a photo
        // landscape with a running photo load, for that load too; each callback first checks that
        // the page is still running.
        val openTask = host.controller().openTask()
        if (openTask != null) {
            Logger.info("openTask.isRunning=${openTask.isRunning()}, isFinished=${openTask.isFinished()}")
            if (openTask.isRunning()) {
                openTask.onFinishSignal.once { _ ->
                    Logger.info("openTask.onFinishSignal()")
                    if (!isRunning) {
                        Logger.info("skipped because the page is not running")
                        return@once
                    }

                    val openedLandscape = landscape()
                    if (openedLandscape !is PhotoLandscape) {
                        startHorizonEdit()
                        return@once
                    }
                    val photoView = openedLandscape.getViewController().getView()
                    if (photoView !is PhotoLandscapeView) {
                        startHorizonEdit()
                        return@once
                    }

                    val photoTask = photoView.getPhotoLoadTask()
                    if (photoTask == null) {
                        startHorizonEdit()
                        return@once
                    }

                    // A photo load task that is not null must still be running here, or check
                    // throws.
                    check(photoTask.isRunning()) { "photoLoadTask is not running, but not null" }

                    photoTask.onFinishSignal.once { _ ->
                        if (!isRunning) {
                            Logger.info("skipped because the page is not running 2")
                            return@once
                        }

                        startHorizonEdit()
                    }
                }
                return
            }
        }

        // With no open task, or one that is not running, editing starts at once.
        startHorizonEdit()
    }

    override fun onLayout() {
        if (!active) return

        // Converting the global origin into thumb space gives the view's left edge in thumb
        // coordinates, so the hit rectangle spans the full view width at the thumb's height.
        tmpPoint.x = 0f
        tmpPoint.y = 0f
        thumb.globalToLocal(tmpPoint, tmpPoint)
        val x = tmpPoint.x
        val width = view().getWidth()
        val height = thumb.getHeight()
        thumb.setHitRect(Rectangle(x, 0f, width, height))

        // Fits the whole landscape in the view with no pan, using the smaller ratio; a 1080x1920
        // view and a 2000x1000 landscape give min(0.54, 1.92) = 0.54.
        val tr = LandscapeTransform()
        val scaleX = view().getWidth() / landscape().getLandscapeView().getPixelWidth()
        val scaleY = view().getHeight() / landscape().getLandscapeView().getPixelHeight()
        tr.scale = Math.min(scaleX, scaleY)
        tr.getPan().x = 0f
        tr.getPan().y = 0f
        landscape().getLandscapeView().applyTransform(tr)

        val p = PixiPoint()
        // While dragging, the thumb follows the finger horizontally; otherwise it is centred.
        if (anchorPoint != null) {
            p.copyFrom(anchorPoint!!)
            view().globalToLocal(p, p)
            thumb.setX(p.x)
        } else {
            thumb.setX(view().getWidth() / 2f)
        }
        // Maps horizonLevel from page container space to global y, where the line and the thumb
        // are placed.
        p.x = 0f
        p.y = horizonLevel.toFloat()
        pageContainer.localToGlobal(p, p)

        horizonLine.setX(0f)
        horizonLine.setY(p.y)
        // The quad covers the area from the horizon down to the panel's height.
        horizonLine.setSize(view().getWidth(), panel().getHeight() - p.y)

        thumb.setY(p.y)

        // The label sits just above the thumb and is moved up if it would reach past the footer
        // minus the bottom padding.
        messageLabel.validate()
        messageLabel.setX(view().getWidth() / 2f - messageLabel.getWidth() / 2)
        messageLabel.setY(p.y - thumb.getHeight() / 2 - messageLabel.getHeight())
        val messageBottom = view().getFooter().getY() - view().bottomPadding
        if (messageLabel.getY() + messageLabel.getHeight() > messageBottom) {
            messageLabel.setY(messageBottom - messageLabel.getHeight())
        }

    }

    private fun onPanCancel(e: RsMotionEvent) {
        onPanEnd(e)
    }
}
