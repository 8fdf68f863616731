/*
 * Runs a header bar: a leading "active" button, a trailing row of buttons, a title widget between
 * them and an optional skin drawn behind everything. The constructor sizes buttons from screen
 * density, creates the edit and secondary buttons, installs the regular title and starts the mode
 * binding. While the panel is on stage it listens for landscape mode changes. applyDisplayMode
 * then swaps the title widget, shows or hides the secondary button, marks the edit button and
 * moves the title-change listener to follow the mode. doLayout places the skin, then the leading
 * button, then the trailing row, and puts the title into the space that remains.
 */
package screen.header

import device.DeviceInfo
import game.GameStage
import landscape.LandscapeModel
import locale.LayoutDirection
import app.landscape.editor.PageHost
import core.Platform
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Container
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtils
import screens.Screen
import style.ButtonStyle
import kotlin.math.abs
import kotlin.math.floor

class HeaderPanel(val screen: Screen): Container() {
    private var title = "Header"
    @JvmField
    var fontSize = 14
    /**
     * The mode last applied. It starts as REGULAR, which matches the regular title installed by
     * init, so applyDisplayMode does nothing until the model reports another mode.
     */
    private var displayMode = LandscapeModel.Mode.REGULAR
    /**
     * Space reserved at the top: layout subtracts it from the height and moves the buttons and the
     * title down by it.
     */
    private var topOffset = 0f
    /**
     * Distance of the leading cursor from the leading edge (the left edge, or the right edge under
     * RTL); it moves only the active button.
     */
    private var edgeInset = 0f
    @JvmField
    var editButton: RsButton
    @JvmField
    var secondaryButton: RsButton
    /**
     * The trailing-edge row, laid out from last to first. It is empty on compact devices, where
     * the secondary button serves as the active button instead.
     */
    private var buttons: Array<RsButton>
    private var activeButton: RsButton? = null
    private var titleWidget: Container? = null
    private var skin: DisplayObject? = null
    @JvmField
    var buttonWidth = 0
    private var buttonStyle: ButtonStyle? = null
    val regularTitle: HeaderRegularTitle
    private val modeBinding: HeaderModeBinding
    // One listener object each, so that remove finds what add added.
    private val titleChangeListener = EventListener<Any?>(::onEditLandscapeTitleChange)
    private val modeChangeListener = EventListener<Any?>(::onModeChange)

    val gameStage: GameStage
        get() = this.screen.getGameStage()

    val landscapeModel: LandscapeModel
        get() = this.gameStage.getLandscapeModel()

    private val editor: PageHost
        get() = this.landscapeModel.getPageHost()

    init {
        val density = this.screen.requireStage().getMetrics().getDensity()
        // At density 2 this gives 96, raised to 140 on tablets.
        buttonWidth = (48 * density).toInt()
        if (DeviceInfo.isTablet()) {
            buttonWidth = (70 * density).toInt()
        }

        val editButton = EditButton(this.gameStage)
        editButton.name = "yo-transparent-button"
        editButton.initialize()
        editButton.setRtl(LayoutDirection.isRtl)
        editButton.setPadding(8 * density)
        editButton.setSelected(false)
        this.addChild(editButton)
        this.editButton = editButton

        val secondaryButton = RsButton()
        secondaryButton.name = "yo-transparent-button"
        this.addChild(secondaryButton)
        this.secondaryButton = secondaryButton

        // This reads both button fields, so it must come after they are assigned; activeButton is
        // then set before any layout.
        this.updateActiveButton()

        var buttons = mutableListOf<RsButton>()
        if (!DeviceInfo.isCompact()) {
            buttons.add(secondaryButton)
        }

        this.buttons = buttons.toTypedArray()

        this.regularTitle = HeaderRegularTitle(this)
        this.setTitleWidget(this.regularTitle)

        this.modeBinding = HeaderModeBinding(this)
        this.modeBinding.start()
    }

    override fun getDebugName(): String {
        return this.title
    }

    private fun onEditLandscapeTitleChange(value: Any?) {
        Platform.getInstance().checkThread()
        this.updateTitleButton()
    }

    /**
     * The cast holds only while edit mode's title button is installed, which is the only time the
     * title listener is attached. The text update is posted and is dropped if the panel has been
     * disposed by then; a null title shows "?".
     */
    private fun updateTitleButton() {
        val widget = this.titleWidget as RsButton
        this.getThreadController().post {
            if (this.isDisposed) return@post
            widget.getLabel().setText(this.editor.getTitle() ?: "?")
            widget.invalidate()
            this.invalidate()
        }
    }

    private fun applyDisplayMode() {
        // The early return keeps repeated notifications from rebuilding the title. Removing the
        // listener for the old mode before adding it for the new mode keeps at most one
        // registration.
        if (this.displayMode == this.landscapeModel.getMode()) return
        if (this.displayMode == LandscapeModel.Mode.EDIT_LANDSCAPE) {
            this.editor.getOnTitleChange().remove(titleChangeListener)
        }
        if (this.landscapeModel.getMode() == LandscapeModel.Mode.EDIT_LANDSCAPE) {
            this.editor.getOnTitleChange().add(titleChangeListener)
        }
        this.displayMode = this.landscapeModel.getMode()
        // Each entry into edit mode builds a fresh, non-interactive button for the title; align is
        // 0 on desktop and 1 elsewhere.
        val widget: Container = when (this.landscapeModel.getMode()) {
            LandscapeModel.Mode.REGULAR -> this.regularTitle
            LandscapeModel.Mode.EDIT_LANDSCAPE -> {
                val button = RsButton()
                button.name = "yo-transparent-button"
                button.setInteractive(false)
                button.initialize()
                button.align = if (!DeviceInfo.isDesktop()) 1 else 0
                button.getLabel().setText(this.editor.getTitle() ?: "?")
                button
            }
        }
        this.setTitleWidget(widget)
        // Layout skips hidden buttons, so outside REGULAR mode the trailing row takes no space.
        this.secondaryButton.setVisible(this.landscapeModel.getMode() == LandscapeModel.Mode.REGULAR)
        this.secondaryButton.refresh()
        this.editButton.setSelected(this.landscapeModel.getMode() == LandscapeModel.Mode.EDIT_LANDSCAPE)
        this.updateActiveButton()
    }

    /**
     * The edit button is the default. On compact devices the choice follows the mode: the edit
     * button in edit mode, the secondary button otherwise.
     */
    private fun updateActiveButton() {
        this.activeButton = this.editButton
        if (DeviceInfo.isCompact()) {
            this.activeButton = if (this.landscapeModel.getMode() == LandscapeModel.Mode.EDIT_LANDSCAPE) this.editButton else this.secondaryButton
        }
    }

    fun setSkin(skin: DisplayObject) {
        // The old skin is removed first, and the new one goes in at index 0 so it stays behind all
        // other children.
        this.skin?.let { this.removeChild(it) }
        this.skin = skin
        this.addChildAt(skin, 0)
        this.invalidate()
    }

    fun setTitleWidget(widget: Container?) {
        // The title sits right above the skin, or at the bottom when there is no skin
        var index = this.children.indexOf(this.skin)
        if (index != -1) {
            index += 1
        } else {
            index = 0
        }
        // The old title sits just above the skin, so removing it after the index is computed
        // leaves that index pointing at the same slot.
        this.titleWidget?.let { this.removeChild(it) }
        this.titleWidget = widget
        if (widget != null) {
            this.addChildAt(widget, index)
        }
        this.invalidate()
    }

    override fun doDispose() {
        this.regularTitle.dispose()
        this.modeBinding.stop()
        super.doDispose()
    }

    override fun doSetInteractive(value: Boolean) {
        super.doSetInteractive(value)
        // The active button is never in buttons (on compact devices the array is empty), so it
        // needs its own call.
        this.activeButton?.setInteractive(value)
        for (button in this.buttons) {
            button.setInteractive(value)
        }
    }

    override fun doStageAdded() {
        // An edit mode kept while off stage takes its title listener back.
        if (this.displayMode == LandscapeModel.Mode.EDIT_LANDSCAPE) this.editor.getOnTitleChange().add(titleChangeListener)
        // If the mode left edit mode while the panel was off stage, this call removes the listener
        // that was just re-added, so adds and removes stay paired.
        this.applyDisplayMode()
        this.landscapeModel.getOnModeChange().add(modeChangeListener)
        super.doStageAdded()
    }

    override fun doStageRemoved() {
        // displayMode is not reset here, which lets doStageAdded decide whether to re-attach the
        // title listener.
        this.gameStage.getLandscapeModel().getOnModeChange().remove(modeChangeListener)
        if (this.displayMode == LandscapeModel.Mode.EDIT_LANDSCAPE) this.editor.getOnTitleChange().remove(titleChangeListener)
        super.doStageRemoved()
    }

    override fun doLayout() {
        // Layout is skipped until the panel has a stage and a nonzero width.
        val screenStage = this.getStage() ?: return
        val width = this.getWidth()
        if (width == 0.0f) return
        val height = this.getHeight() - this.topOffset
        val isRtl = LayoutDirection.isRtl
        val density = screenStage.getMetrics().getDensity()
        this.skin?.let {
            it.setX(0.0f)
            it.setY(0.0f)
            DisplayUtils.setSize(it, this.getWidth(), this.getHeight())
        }
        // The leading cursor moves by the active button's width in this direction. For example,
        // with width 400, inset 10 and a 48-wide button, LTR puts the button at x 10 and the
        // cursor at 58; RTL starts at 390, puts the button at 342 and leaves the cursor at 342.
        var buttonDirection = if (isRtl) -1f else 1f
        var leftPosition = (if (isRtl) this.getWidth() - this.edgeInset else floor(this.edgeInset)).toInt()
        val activeButton = this.activeButton
        if (activeButton != null && activeButton.isVisible()) {
            activeButton.validate()
            activeButton.setHeight(height)
            // Under RTL the button ends at the cursor, so its left edge is one width before it.
            activeButton.setX(leftPosition.toFloat() - if (isRtl) activeButton.getWidth() else 0f)
            activeButton.setY(floor(this.topOffset.toDouble() + (height / 2.0f - activeButton.getHeight() / 2.0f)).toFloat())
            leftPosition += (activeButton.getWidth() * buttonDirection).toInt()
        }
        // The trailing-edge cursor for the right-hand row. It starts at the
        // width, or at 0 under RTL.
        var rightPosition = (if (isRtl) 0 else this.getWidth()).toInt()
        val buttonSpacing = (density * 0).toInt()
        // Iterating from the last button places it at the trailing edge. With width 400 and one
        // 48-wide button, LTR puts it at x 352 and RTL at x 0, with the cursor moving to 48.
        for (index in 0 until this.buttons.size) {
            val button = this.buttons[this.buttons.size - 1 - index]
            if (!button.isVisible()) continue
            button.setHeight(height)
            button.validate()
            if (!isRtl) {
                rightPosition -= button.getWidth().toInt()
            }
            button.setX(rightPosition.toFloat())
            if (isRtl) {
                rightPosition += button.getWidth().toInt()
            }
            rightPosition -= (buttonSpacing * buttonDirection).toInt()
            button.setY(this.topOffset)
        }
        val title = this.titleWidget
        if (title != null) {
            title.validate()
            if (DeviceInfo.isDesktop()) {
                // min and abs make the title span the gap in either direction: LTR cursors 58 and
                // 352 give x 58 and width 294. Off desktop, the title spans the full width under
                // the buttons.
                title.setX(minOf(leftPosition, rightPosition).toFloat())
                title.setWidth(abs(rightPosition - leftPosition).toFloat())
            } else {
                title.setX(0.0f)
                title.setWidth(this.getWidth())
            }
            title.setHeight(height)
            title.validate()
            // The title is centred in the area below topOffset and floored to a whole pixel.
            title.setY(floor((this.topOffset + height / 2.0f - title.getHeight() / 2.0f)))
        }
    }

    /**
     * These setters only store their value, so the change takes effect at the next layout.
     */
    fun setEdgeInset(inset: Float) {
        this.edgeInset = inset
    }

    fun setTopOffset(offset: Float) {
        this.topOffset = offset
    }

    fun setButtonStyle(style: ButtonStyle) {
        this.buttonStyle = style
    }

    private fun onModeChange(value: Any?) {
        this.applyDisplayMode()
    }

    companion object
}
