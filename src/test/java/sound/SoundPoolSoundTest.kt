/*
 * Runs SoundPoolSound under Robolectric with a shadow SoundPool that records autoPause and
 * autoResume calls. Sounds are named by path under the manager's root without the ".ogg" file
 * ends. A play before the load is reported is carried out once it is, and later plays of the same
 * path use the loaded sound. Platform main-thread tasks are run by hand wherever the driver's work
 * must happen before a check.
 */
package sound

import android.media.SoundPool
import core.Platform
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSoundPool
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SoundPoolSoundTest.PausingSoundPool::class])
class SoundPoolSoundTest {
    @Implements(SoundPool::class)
    class PausingSoundPool : ShadowSoundPool() {
        /**
         * Calls are kept in order, so the test can compare the whole pause and resume sequence.
         */
        val calls = ArrayList<String>()

        @Implementation
        protected fun autoPause() {
            calls.add("pause")
        }

        @Implementation
        protected fun autoResume() {
            calls.add("resume")
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    private fun runPlatform() = Platform.getMainThread().processTasks()

    private fun driver(manager: SoundManager): Pair<SoundPoolSound, PausingSoundPool> {
        val driver = SoundPoolSound(manager)
        // Pending main-thread tasks are run before the native pool's shadow is taken.
        runPlatform()
        return driver to Shadow.extract(driver.native)
    }

    @Test
    fun soundsLoadByPathThenPlayWithVolumePanAndLoopsMissingOnesSilently() {
        val file = File(folder.newFolder("yolib"), "bell.ogg")
        file.writeBytes(ByteArray(8))
        val (driver, pool) = driver(SoundManager(folder.root))
        driver.play("yolib/bell", 0.5f, 0.5f, 2)
        driver.play("yolib/missing", 1f, 0f, 0)
        runPlatform()
        // The loaded report makes the pool play the queued bell.
        pool.notifyPathLoaded(file.path, true)
        // The loaded sound is kept by path: the next play needs no load, and is clamped.
        driver.play("yolib/bell", 2f, -3f, 0)
        val played = pool.getPathPlaybacks(file.path).map { listOf(it.leftVolume, it.rightVolume, it.loop.toFloat()) }
        // Volume 0.5 at pan 0.5 gives left 0.25 and right 0.5 with 2 loops. Volume 2 and pan -3
        // are clamped to 1 and -1, giving left 1 and right 0. The missing sound adds no playback.
        assertEquals(listOf(listOf(0.25f, 0.5f, 2f), listOf(1f, 0f, 0f)), played)
    }

    @Test
    fun poolPausesWhileMutedOrAtZeroVolumeAndResumesAfter() {
        val manager = SoundManager(folder.root)
        val (driver, pool) = driver(manager)
        driver.setMuted(true)
        runPlatform()
        manager.volume = 0.5f
        driver.setMuted(false)
        runPlatform()
        manager.volume = 0f
        manager.volume = 1f
        // Five calls in order: two pauses across muting and the volume change made while muted, a
        // resume on unmuting, then a pause at volume 0 and a resume at 1.
        assertEquals(listOf("pause", "pause", "resume", "pause", "resume"), pool.calls)
    }
}
