/*
 * A full-stage overlay with a dark background that fades in and out while a loading task runs, and
 * hosts one current page. showWithCallback and hideWithCallback store the caller's callback next
 * to an internal show or hide callback, and startTransition animates alpha on a timer over
 * transitionDuration seconds. Finishing or cancelling a fade passes true or false through that
 * chain to the caller. Visibility plus having a parent decide whether the current page is attached
 * and started. readySignal fires when the loaded state changes, and alphaChanged fires when alpha
 * enters or leaves 1.
 */
package wait

import core.Platform
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.ColorRect
import rs.lib.mp.task.Task
import text.FontStyle
import rs.lib.mp.time.Timer
import rs.lib.mp.gl.ui.Container
import yo.lib.mp.model.location.LocationManager

class WaitScreen : Container() {
    /**
     * Must be set before getOrCreateWaitPage, which passes it to the page.
     */
    lateinit var locationManager: LocationManager

    private var waitPage: WaitPage? = null

    /**
     * Holds the last ready state computed, so readySignal fires only on a change.
     */
    private var loaded = false

    /**
     * True whenever alpha is not 1; read by setAlpha to detect crossings.
     */
    private var fading = false

    private var transitionCallback: Callback? = null

    private var finishCallback: Callback? = null

    private var transitioning = false

    private var transitionStartTime = 0L

    private var transitionStartAlpha = 0f

    private var transitionTargetAlpha = 0f

    /**
     * These styles are read by WaitPage's constructor, so they must be set before a page is
     * created.
     */
    lateinit var mediumFontStyle: FontStyle

    lateinit var bodyFontStyle: FontStyle

    lateinit var temperatureFontStyle: FontStyle

    private var loadingTask: Task? = null

    private val backgroundSprite = ColorRect()

    private val fadeTimer = Timer(1L)

    private var currentPage: Page? = null

    var transitionDuration: Float = 0.4f

    private val readySignal: EventDispatcher<Any?> = EventDispatcher()

    val visibilityChanged: EventDispatcher<Any?> = EventDispatcher()

    val alphaChanged: EventDispatcher<Any?> = EventDispatcher()

    /**
     * Alpha is recomputed from the clock on each tick, not from the tick count. Example: duration
     * 0.4 and 200 ms elapsed give k = 0.5, so a fade from 0 to 1 sets alpha 0.5. At 401 ms, k
     * exceeds 1 and is clamped, and the transition finishes.
     */
    private val fadeTickListener: EventListener<Event?> =
        object : EventListener<Event?> {
            override fun onEvent(event: Event?) {
                val time: Long = Platform.currentTimeMs()
                // If the clock went backwards, the fade restarts from now so that k never goes
                // negative.
                if (time < transitionStartTime) {
                    transitionStartTime = time
                }

                var k = (time - transitionStartTime).toFloat() / (transitionDuration * 1000)

                val finish = k > 1
                if (finish) {
                    k = 1.0f
                }

                val a = transitionStartAlpha + (transitionTargetAlpha - transitionStartAlpha) * k
                setAlpha(a)

                if (finish) {
                    finishTransition()
                }
            }
        }

    /**
     * While hidden, resizes are ignored; doVisibleChange resizes the screen when it is shown
     * again.
     */
    private val stageResizeListener: EventListener<Any?> =
        object : EventListener<Any?> {
            override fun onEvent(event: Any?) {
                if (!isVisible) {
                    return
                }
                val stage = checkNotNull(stage)
                setSize(stage.getStageWidth(), stage.getStageHeight())
                validate()
            }
        }

    private val pageReadyListener: EventListener<Any?> =
        object : EventListener<Any?> {
            override fun onEvent(event: Any?) {
                updateReadyState()
            }
        }

    /**
     * finishCallback is cleared before the call, so a callback that starts another show or hide
     * can install its own.
     */
    private val showCallback: Callback =
        object : Callback {
            override fun onComplete(success: Boolean) {
                val callback = finishCallback
                finishCallback = null
                callback?.onComplete(success)
            }
        }

    private val hideCallback: Callback =
        object : Callback {
            override fun onComplete(success: Boolean) {
                // Runs on cancel too, so a cancelled hide still leaves the screen invisible; before
                // the caller's callback, so a show that it starts stays visible.
                isVisible = false
                val callback = finishCallback
                finishCallback = null
                callback?.onComplete(success)
            }
        }

    init {
        this.name = "WaitScreen"

        backgroundSprite.setColor(0x142637)
        backgroundSprite.name = "background"
        addChild(backgroundSprite)
    }

    /**
     * The transition callback fires with false only when a fade was actually running.
     */
    private fun cancelTransition() {
        if (transitioning) {
            fadeTimer.stop()
            fadeTimer.onTick.remove(fadeTickListener)
            fireTransitionCallback(false)
        }
        transitioning = false
    }

    private fun finishTransition() {
        transitioning = false
        fadeTimer.stop()
        fadeTimer.onTick.remove(fadeTickListener)
        fireTransitionCallback(true)
    }

    /**
     * When alpha already equals the target, the callback completes at once with true and no timer
     * starts.
     */
    private fun startTransition(targetAlpha: Float) {
        if (this.transitioning) {
            cancelTransition()
        }
        if (alpha == targetAlpha) {
            fireTransitionCallback(true)
            return
        }
        transitionStartTime = Platform.currentTimeMs()
        transitionStartAlpha = alpha
        transitionTargetAlpha = targetAlpha
        transitioning = true
        fadeTimer.onTick.add(fadeTickListener)
        fadeTimer.reset()
        fadeTimer.start()
    }

    /**
     * Cleared before the call, so each transition callback runs at most once, even if the callback
     * starts a new transition.
     */
    private fun fireTransitionCallback(complete: Boolean) {
        val callback = transitionCallback
        transitionCallback = null
        callback?.onComplete(complete)
    }

    /**
     * Acts only when the page's started state differs from the wanted one. Attaching adds the
     * page, sizes it to the screen and starts it; detaching stops and removes it.
     */
    private fun updatePageAttachment() {
        if (isDisposed) {
            return
        }
        val attach = isVisible && parent != null
        var page = currentPage
        if (page == null) {
            return
        }
        if (page.isStarted() == attach) {
            return
        }
        if (!attach) {
            page.stop()
            removeChild(page)
        } else {
            addChild(page)
            page.setSize(width, height)
            page.start()
            invalidate()
        }
    }

    /**
     * Requires a loading task. Ready means the task has finished and, if there is a page, the page
     * reports ready.
     */
    private fun updateReadyState() {
        checkNotNull(loadingTask)
        val task = loadingTask
        var ready = checkNotNull(task).isFinished()
        var page = currentPage
        if (page != null) {
            ready = ready && page.isReady()
        }
        if (loaded == ready) {
            return
        }
        loaded = ready
        readySignal.dispatch(null)
    }

    /**
     * Cancelling a running hide here runs hideCallback with false, which also sets the screen
     * invisible, before the screen is made visible again.
     */
    fun showWithCallback(callback: Callback?) {
        if (transitioning) {
            cancelTransition()
        }
        finishCallback = callback
        transitionCallback = showCallback
        isVisible = true
        startTransition(1f)
    }

    /**
     * While the renderer is paused, alpha jumps to 0 and the hide completes at once instead of
     * animating.
     */
    fun hideWithCallback(callback: Callback?) {
        if (this.transitioning) {
            cancelTransition()
        }
        finishCallback = callback
        transitionCallback = hideCallback
        val stage = checkNotNull(stage)
        if (stage.renderer.isPaused()) {
            setAlpha(0.0f)
            fireTransitionCallback(true)
            return
        }
        startTransition(0f)
    }

    /**
     * Sets visibility and full alpha directly, without touching a running fade or its callbacks.
     */
    fun showInstantly() {
        isVisible = true
        setAlpha(1f)
    }

    /**
     * Created once and reused; locationManager and the font styles must already be set.
     */
    fun getOrCreateWaitPage(): WaitPage {
        var page = waitPage
        if (page == null) {
            page = WaitPage(this, locationManager)
            waitPage = page
        }
        return page
    }

    fun getWaitPage(): WaitPage? = waitPage

    fun getLoadingTask(): Task? = loadingTask

    /**
     * The old page is stopped and removed only if it was started. The new page is attached only if
     * the screen is visible and has a parent. Ready state is recomputed only when a task exists,
     * since updateReadyState requires one.
     */
    fun setCurrentPage(newPage: Page) {
        val page = currentPage
        if (page === newPage) {
            return
        }
        if (page != null) {
            page.onReadyChange.remove(this.pageReadyListener)
            if (page.isStarted()) {
                page.stop()
                removeChild(page)
            }
        }
        newPage.onReadyChange.add(pageReadyListener)
        currentPage = newPage
        updatePageAttachment()
        if (loadingTask != null) updateReadyState()
    }

    /**
     * Passing the same task does nothing. A null task throws, unless the current task is also
     * null. The page gets the old task too, so it can move its listeners.
     */
    fun setLoadingTask(task: Task?) {
        val oldTask: Task? = loadingTask
        if (oldTask === task) {
            return
        }
        checkNotNull(task)
        if (oldTask != null) {
            oldTask.onFinishSignal.remove(taskFinishListener)
        }
        loadingTask = task
        currentPage?.setTask(task, oldTask)
        task.onFinishSignal.add(taskFinishListener)
        updateReadyState()
    }

    private val taskFinishListener: EventListener<Event?> =
        object : EventListener<Event?> {
            override fun onEvent(event: Event?) {
                updateReadyState()
            }
        }

    /**
     * Only a page that is already detached is disposed and dropped here; an attached page keeps
     * its reference.
     */
    override fun doDispose() {
        val page = currentPage
        if (page != null) {
            if (page.parent == null) {
                if (!page.isDisposed) {
                    page.dispose()
                }
                currentPage = null
            }
        }
        waitPage = null
        loadingTask?.onFinishSignal?.remove(taskFinishListener)

        fadeTimer.stop()
        super.doDispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        if (fillsStage()) {
            val stage = requireStage()
            setSize(stage.getStageWidth(), stage.getStageHeight())
        }
        // A screen shown before it joined the stage follows the stage's size from now on.
        if (isVisible) requireStage().onResize.add(stageResizeListener)
    }

    override fun doStageRemoved() {
        stage?.onResize?.remove(stageResizeListener)
        super.doStageRemoved()
    }

    /**
     * On show, the screen subscribes to stage resizes and sizes itself to the stage immediately;
     * on hide, it unsubscribes. Page attachment then follows the new visibility.
     */
    override fun doVisibleChange(visible: Boolean) {
        val stage = this.stage
        if (stage != null) {
            if (visible) {
                stage.onResize.add(stageResizeListener)
                setSize(stage.getStageWidth(), stage.getStageHeight())
                invalidate()
                validate()
            } else {
                stage.onResize.remove(this.stageResizeListener)
            }
        }
        updatePageAttachment()

        visibilityChanged.dispatch(null)
    }

    override fun doLayout() {
        if (currentPage != null) {
            currentPage!!.setSize(width, height)
        }
        backgroundSprite.setSize(width, height)
    }

    /**
     * alphaChanged fires only when crossing between 1 and any other value. For example, 1 to 0.5
     * fires, but 0.5 to 0.3 does not.
     */
    override fun setAlpha(alpha: Float) {
        val fading = alpha != 1f
        if (this.fading != fading) {
            this.fading = fading
            alphaChanged.dispatch(null)
        }
        super.setAlpha(alpha)
    }

    interface Callback {
        /**
         * Called when transition is complete or cancelled
         * @param success that is true if transition completed successfully or false if it was cancelled
         */
        fun onComplete(success: Boolean)
    }

    companion object
}
