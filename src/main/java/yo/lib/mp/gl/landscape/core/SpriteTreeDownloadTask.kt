/*
 * Loads a landscape's sprite tree by downloading its zip and reading the unpacked folder from
 * disk, using nested tasks. The outer task runs a ThreadTask on the main thread that builds a
 * LoadTask. The LoadTask first waits for any pending DownloadQueue task, then runs
 * LandscapeZipDownloadTask. When the zip succeeds, it runs SpriteTreeDiskLoadTask on the
 * renderer's thread and copies the resulting tree into the outer task. A retry builds a fresh
 * main-thread task and passes the manual flag on to the zip download. In beta builds, a static map
 * keyed by zip URL reports to telemetry when two tasks for one zip run on the same renderer.
 */
package yo.lib.mp.gl.landscape.core

import rs.lib.mp.RsError
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.file.Directory
import rs.lib.mp.file.DownloadQueue
import rs.lib.mp.file.FileSystem
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.ThreadTask
import telemetry.Telemetry
import util.DebugFlags
import core.Logger
import core.Platform

class SpriteTreeDownloadTask(
    val landscape: Landscape,
    val fileName: String,
    private val fileIndex: Int,
    private val dirUrl: String,
    dirPath: String
) : SpriteTreeLoadTask(landscape.renderer) {
    /**
     * Dispatched with null each time a LoadTask starts, including the LoadTasks built for retries.
     */
    val startedEvent: EventDispatcher<Any> = EventDispatcher()
    private var mainThreadTask: ThreadTask? = null
    var version: Int = 0
    /**
     * Handed to SpriteTreeDiskLoadTask when the disk load is built.
     */
    var retryCount: Int = 2
    /**
     * Because the value is lazy, version is read on the first use of zipUrl, which is in doInit's
     * name, so version must be set before init. For example, fileName "trees", index 2, dirUrl "u"
     * and version 5 give "u/trees_2.zip?5"; version 0 gives "u/trees_2.zip".
     */
    private val zipUrlLazy: String by lazy {
        val value = "${fileName}_$fileIndex.zip"
        val fullUrl = "$dirUrl/$value"
        if (version != 0) "$fullUrl?$version" else fullUrl
    }
    private val fileSystem = FileSystem
    private val primaryDir = Directory(fileSystem.getPrimaryPath(), dirPath)
    /**
     * Null when the file system reports no secondary path.
     */
    private var fallbackDir: Directory? = fileSystem.getSecondaryPath()?.let { path ->
        Directory(path, dirPath)
    }
    private var creationError: RuntimeException? = null
    private var stageName: String? = null

    init {
        // The task must be constructed on the renderer's thread.
        renderer.getThreadController().assertThread()
        if (DebugFlags.isBeta) {
            // The exception is never thrown; it captures the creation stack, which a later
            // duplicate report sends as "pending.stack".
            creationError = RuntimeException()
            stageName = checkNotNull(renderer.getStage()).name
        }
        setUserCanRetryAfterError(true)
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        if (DebugFlags.isBeta) {
            // Removal on finish keeps the map limited to tasks that have not finished.
            pendingTasks.remove(zipUrl)
        }
        // Cancelling the outer task also cancels a main-thread task that is still running.
        if (isCancelled()) {
            val task = mainThreadTask
            if (task != null && task.isRunning()) {
                Logger.log("Before mainThreadTask.cancel()")
                task.cancel()
            }
        }
        mainThreadTask = null
    }

    override fun doInit() {
        name = "SpriteTreeDownloadTask(), $zipUrl"
        // The renderer must have a stage when init runs.
        val stage = checkNotNull(renderer.getStage())
        if (DebugFlags.isBeta) {
            creationError = RuntimeException()
            stageName = stage.name
            // Report a second task for the same zip on the same renderer
            val pending: SpriteTreeDownloadTask? = pendingTasks.get(zipUrl)
            if (pending != null && pending.renderer.hashCode() == renderer.hashCode()) {
                val telemetry = Telemetry.Companion
                telemetry.putString("stageName", stageName)
                telemetry.putString("zipUrl", this.zipUrl)
                telemetry.putBoolean("pending.finished", pending.isFinished)
                telemetry.putBoolean("pending.cancelled()", pending.isCancelled())
                telemetry.putString("pending.error", "" + pending.error)
                telemetry.putInt("renderer.hash", renderer.hashCode())
                telemetry.putInt("pending.renderer.hash", pending.renderer.hashCode())
                pending.creationError?.let { throwable ->
                    telemetry.putString("pending.stack", Logger.getStackTrace(throwable, true))
                }
                telemetry.recordException(IllegalStateException("BETA SpriteTreeDownloadTask launched for the same file in parallel"))
            }
            // This task replaces any earlier entry for the same URL.
            pendingTasks.put(zipUrl, this)
        }
        val mainTask = ThreadTask(Platform.getMainThread(), LoadTaskFactory())
        mainTask.name = "SpriteTreeDownloadTask.mainThreadTask, zipUrl=$zipUrl"
        mainTask.onFinishCallback = object : Task.Callback {
            override fun onFinish(event: TaskEvent) {
                // Cancellation of the inner task is passed outward only if the outer task is not
                // already cancelled, so a cancel coming from doFinish does not trigger a second
                // cancel.
                if (!this@SpriteTreeDownloadTask.isCancelled() && mainTask.isCancelled()) {
                    this@SpriteTreeDownloadTask.cancel()
                }
            }
        }
        add(mainTask)
        mainThreadTask = mainTask
    }

    override fun doRetry(manual: Boolean) {
        // The previous error is cleared before the new attempt is added.
        error = null
        val task = mainThreadTask
        // A retry requires the previous main-thread task to have stopped; otherwise check throws
        // IllegalStateException.
        check(task == null || !task.isRunning()) { "mainThreadTask is running." }
        val factory = LoadTaskFactory()
        factory.setManual(manual)
        val retryTask = ThreadTask(Platform.getMainThread(), factory)
        retryTask.name = "SpriteTreeDownloadTask.doRetry().mainThreadTask, zipUrl=$zipUrl"
        add(retryTask)
        mainThreadTask = retryTask
    }

    private val zipUrl: String
        get() = zipUrlLazy

    override fun toString(): String {
        return "${super.toString()}, zipUrl=$zipUrl"
    }

    /**
     * Builds a fresh LoadTask for each ThreadTask. The factory in doInit keeps manual false, while
     * the one in doRetry copies the caller's flag.
     */
    private inner class LoadTaskFactory : TaskBuilder {
        private var manual = false

        fun setManual(value: Boolean) {
            manual = value
        }

        override fun build(): Task {
            return LoadTask(manual)
        }
    }

    private inner class LoadTask(private val manual: Boolean) : CompositeTask() {
        private var diskLoadTask: ThreadTask? = null
        private val zipFinishCallback: Task.Callback = ZipDownloadFinishListener()

        private fun addZipTask() {
            DownloadQueue.register(this)
            val task = LandscapeZipDownloadTask(landscape, this@SpriteTreeDownloadTask.fileName, getFileIndex(this@SpriteTreeDownloadTask))
            // The zip is expected to hold the sprite tree's data file.
            task.setFileNames(listOf(SpriteTree.FILE_NAME))
            task.setManual(manual)
            task.onFinishCallback = zipFinishCallback
            this.add(task)
        }

        // A pending queue task, if any, must finish before the zip download starts
        private fun findPendingTask(): Task? {
            val pendingTask = DownloadQueue.getPendingTask() ?: return null
            // The pending task's finish callback is replaced, so the zip task is added only after
            // that task finishes.
            pendingTask.onFinishCallback = object : Task.Callback {
                override fun onFinish(event: TaskEvent) {
                    this@LoadTask.startZipTask()
                }
            }
            return pendingTask
        }

        override fun doFinish(e: TaskEvent) {
            super.doFinish(e)
            if (this.isSuccess()) {
                // On success, the disk load must have been created; checkNotNull throws otherwise.
                val threadTask = checkNotNull(diskLoadTask)
                val task = threadTask.getInnerTask() as SpriteTreeDiskLoadTask
                this@SpriteTreeDownloadTask.spriteTree = task.spriteTree
                // A null tree after success is reported to telemetry, but the task still counts as
                // successful.
                if (this@SpriteTreeDownloadTask.spriteTree == null) {
                    val telemetry = Telemetry.Companion
                    telemetry.putString("diskLoadTask.error", task.getError()?.toString())
                    telemetry.putBoolean("diskLoadTask.isSuccess", task.isSuccess())
                    telemetry.putBoolean("diskLoadTask.isStarted", task.isStarted())
                    telemetry.recordException(IllegalStateException("spriteTree is null, while isSuccess"))
                }
            }
            // Cleared in every case, so a later LoadTask starts without a stale reference.
            diskLoadTask = null
        }

        override fun doInit() {
            name = "LoadTask(), fileName=$fileName"
            val pending = findPendingTask()
            if (pending != null) {
                this.add(pending)
            } else {
                startZipTask()
            }
        }

        override fun doStart() {
            super.doStart()
            startedEvent.dispatch(null)
        }

        private fun startZipTask() {
            addZipTask()
        }

        private inner class ZipDownloadFinishListener : Task.Callback {
            override fun onFinish(event: TaskEvent) {
                val zipTask = event.getTask() as LandscapeZipDownloadTask
                // A failed zip adds no disk load.
                if (!zipTask.isSuccess()) return
                val renderer = getRenderer(this@SpriteTreeDownloadTask)
                // A disposed renderer ends the LoadTask with an error instead of loading from
                // disk.
                if (renderer.isDisposed()) {
                    this@LoadTask.errorFinish(RsError("error", "Error"))
                    return
                }
                val task = ThreadTask(renderer.getThreadController(), DiskLoadTaskFactory(zipTask))
                this@LoadTask.add(task)
                diskLoadTask = task
            }

            private inner class DiskLoadTaskFactory(private val zipTask: LandscapeZipDownloadTask) : TaskBuilder {
                override fun build(): Task {
                    // For example, a target dir "/d" and folder name "x" give "/d/x".
                    val folderPath = "${zipTask.getTargetDir().getPath()}/${zipTask.getFolderName()}"
                    return SpriteTreeDiskLoadTask(getRenderer(this@SpriteTreeDownloadTask), folderPath, retryCount)
                }
            }
        }
    }

    companion object {
        /**
         * Shared by all instances and written only in beta builds.
         */
        private val pendingTasks = HashMap<String, SpriteTreeDownloadTask>()

        /**
         * These helpers let the inner task classes read the outer instance's renderer and private
         * file index.
         */
        private fun getRenderer(obj: SpriteTreeDownloadTask): MpPixiRenderer {
            return obj.renderer
        }

        private fun getFileIndex(obj: SpriteTreeDownloadTask): Int {
            return obj.fileIndex
        }
    }
}
