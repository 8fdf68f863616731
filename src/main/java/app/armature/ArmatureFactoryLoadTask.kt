/*
 * Loads a set of flat-buffer skeleton files, and optionally a texture atlas, as child tasks, then
 * assembles them into an ArmatureFactory. addSkeletons must be called before the task initializes,
 * because doInit adds exactly the tasks queued by then. When the task succeeds, doFinish parses
 * each skeleton, sets its scale and stores it in the factory under its file name. result is
 * assigned only on success.
 */
package app.armature

import animation.ArmatureData
import app.assets.AssetPath
import core.Platform
import app.flatbuffer.FbArmatureLoadTask
import app.flatbuffer.FbArmatureLoader
import app.parser.FbArmatureParser
import rs.lib.mp.dragonBones.fb.MpFbArmature
import rs.lib.mp.pixi.AtlasLoadTask
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.task.TaskBase
import rs.lib.mp.task.TaskEvent

class ArmatureFactoryLoadTask(basePath: String) : TaskBase() {
    private var basePath: String? = null
    private var renderer: MpPixiRenderer? = null
    private var atlasName: String? = null
    private var atlasTask: AtlasLoadTask? = null
    private val skeletonTasks = ArrayList<FbArmatureLoadTask>()
    private var startTime = 0L
    /**
     * Retrieves skeleton factory.
     */
    lateinit var result: ArmatureFactory

    init {
        // The stored base path ends in a slash, so a file name can be appended to it directly.
        this.basePath = basePath + "/"
        setName("ArmatureFactoryCollectionLoadTask(), basePath=" + basePath)
    }

    fun addSkeletons(paths: Array<String>, scale: Float) {
        var i = 0
        val n = paths.size
        while (i < n) {
            var name = paths[i]
            var basePath = this.basePath
            val delimPos = name.lastIndexOf("/")
            if (delimPos != -1) {
                basePath = name.substring(0, delimPos + 1)
                name = name.substring(delimPos + 1)
            }
            val t = FbArmatureLoader.load(AssetPath("assets://" + basePath + name + ".json"), "FbArmature")
            // The bare file name becomes the key under which doFinish stores the skeleton data.
            t.name = name
            // Each task keeps its scale as "extra_scale", which doFinish copies into the
            // skeleton data's scale.
            t.setParameter("extra_scale", scale)
            skeletonTasks.add(t)
            i++
        }
    }

    protected override fun doFinish(event: TaskEvent) {
        if (!isSuccess()) {
            return
        }
        var spriteTree: SpriteTree? = null
        if (atlasTask != null) {
            // Without an atlas task the factory gets a null sprite tree, and its getBuilder then
            // throws.
            spriteTree = checkNotNull(atlasTask!!.spriteTree)
        }
        val factory = ArmatureFactory(spriteTree)
        var i = 0
        val n = skeletonTasks.size
        while (i < n) {
            val task = skeletonTasks.get(i)
            val name = checkNotNull(task.name)
            val parser: FbArmatureParser = FbArmatureParser
            val skeletonData: ArmatureData = parser.parse(task.getArmature() as MpFbArmature)
            skeletonData.scale = task.getHolder().getFloat("extra_scale")
            factory.putSkeletonData(name, skeletonData)
            // Each loader task is removed from this task once its data has been taken over.
            remove(task)
            i++
        }
        result = factory
    }

    protected override fun doInit() {
        val renderer = this.renderer
        // The atlas task is added only when a renderer is present.
        if (renderer != null) {
            val task = AtlasLoadTask(renderer, basePath + atlasName, 4)
            add(task)
            atlasTask = task
        }
        var i = 0
        val n = skeletonTasks.size
        while (i < n) {
            val task = skeletonTasks.get(i)
            add(task)
            i++
        }
    }

    companion object {}

    override fun doStart() {
        super.doStart()
        startTime = Platform.currentTime()
    }
}
