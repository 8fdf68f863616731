package app.landscape.editor

import cutout.SkyCutoutController
import image.ImageBytes
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.task.Task
import ui.TextBox
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The landscape editor's wizard. It shows the landscape being edited in its view and runs its steps
 * one after another: pages and tasks such as the sky cutout; a step that cancels itself hands on to
 * the next, going back from the first one leaves the editor. It holds what the steps edit: the
 * source photo and the sky mask made for it, with which the landscape is made again on a reload.
 */
class PageHost(
    private val info: LandscapeInfo,
    private val source: ImageBytes?,
    private var mask: ImageBytes?,
    private val skyCutout: SkyCutoutController,
    private val createLandscape: (LandscapeInfo, ImageBytes?) -> Landscape,
) {
    /** Dispatched when the editor is left, past its last step or back from its first. */
    val onFinish = EventDispatcher<Any?>()
    private val onTitleChange = EventDispatcher<Any?>()
    /**
     * Only a running page is laid out. Steps that are not pages are skipped.
     */
    private val view = EditorView { (currentStep() as? WizardPage)?.takeIf { it.isRunning }?.onLayout() }
    private val controller = Controller()
    private val steps = ArrayList<ManagedTask>()
    private var stepIndex = -1
    private var landscape: Landscape? = null
    private var openTask: Task? = null

    /** Opens the landscape and starts the first step. */
    fun open(steps: List<ManagedTask>) {
        // The record goes into the collection before the landscape opens, so reloadLandscape finds
        // it by id.
        LandscapeInfoCollection.put(info)
        openLandscape()
        for (step in steps) {
            step.host = this
            // A step that cancels itself moves the wizard on to the next step.
            step.cancelSignal.add { next() }
            this.steps.add(step)
        }
        // stepIndex starts at -1, so this starts step 0. With no steps, the editor finishes at
        // once.
        next()
    }

    private fun openLandscape() {
        // The previous landscape is disposed before a new one is made with the current mask.
        landscape?.dispose()
        val landscape = createLandscape(info, mask)
        this.landscape = landscape
        view.setLandscapeView(landscape.view)
        landscape.init()
        val task = landscape.createLoadTask()
        openTask = task
        task.start()
    }

    fun currentStep(): ManagedTask? = steps.getOrNull(stepIndex)

    /** Leaves the current step for the next one. */
    fun next() {
        // Only a running step is stopped, so a finished or cancelled step is not stopped twice.
        currentStep()?.takeIf { it.isRunning }?.stop()
        stepIndex++
        startStep()
    }

    /** Leaves the current step for the one before. */
    fun goBack() {
        currentStep()?.takeIf { it.isRunning }?.stop()
        // Going back from step 0 makes the index -1, which has no step, so the editor finishes.
        stepIndex--
        startStep()
    }

    private fun startStep() {
        val step = currentStep()
        // The header is set before the step starts. A step that is not a page, or an index past
        // either end, gives an empty header.
        view.getHeader().getTextField().setText(getTitle() ?: "")
        onTitleChange.dispatch(null)
        if (step == null) {
            onFinish.dispatch(null)
            return
        }
        step.start()
    }

    /**
     * Throws until open has made the first landscape.
     */
    fun landscape(): Landscape = landscape ?: throw IllegalStateException("No landscape opened")

    fun landscapeId(): String = info.id

    fun view(): EditorView = view

    fun panel(): EditorPanel = view.getPanel()

    fun hintPanel(): TextBox = view.getHint()

    fun controller(): Controller = controller

    fun sourceImage(): ImageBytes? = source

    fun getMask(): ImageBytes? = mask

    fun setMask(mask: ImageBytes) {
        this.mask = mask
    }

    /** The title of the page shown, or null. */
    fun getTitle(): String? = (currentStep() as? WizardPage)?.title

    fun getOnTitleChange(): EventDispatcher<Any?> = onTitleChange

    /** A task that has the landscape take its edited record again. */
    fun refreshTask(): Task = object : Task() {
        override fun doStart() {
            landscape?.applyInfo(info)
            done()
        }
    }

    /** Makes the landscape again, with the edited mask, when its record asks for a reload. */
    fun reloadLandscape(id: String) {
        val reloadInfo = LandscapeInfoCollection.get(id)
        // Only a pending reload opens the landscape again. The flag is cleared first, so a second
        // call does nothing.
        if (!reloadInfo.isReloadPending) return
        reloadInfo.setReloadPending(false)
        openLandscape()
    }

    inner class Controller {
        /** The task that opens the landscape: while it runs, the landscape is not there yet. */
        fun openTask(): Task? = openTask

        fun skyCutout(): SkyCutoutController = skyCutout
    }
}
