/*
 * Checks that LandscapeOrganizerResult writes its seven fields into an Intent's extras under fixed
 * keys. It also checks that LandscapeViewModelFactory builds LandscapeUiViewModel with lite mode
 * following AppContext's current mode, and throws an Error for any other class. The mode is
 * global, so it is read when the test instance is made and restored after each test.
 */
package app.organizer

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import core.AppContext
import mode.Modes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodel.LandscapeUiViewModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult

@RunWith(RobolectricTestRunner::class)
class LandscapeOrganizerTest {
    /**
     * An unrelated ViewModel, used only to check that the factory refuses it.
     */
    class OtherViewModel : ViewModel()

    private val regularMode = AppContext.getMode()

    /**
     * Restoring the mode keeps lite mode set in one test from leaking into the next.
     */
    @After
    fun restoreMode() = AppContext.setMode(regularMode)

    @Test
    fun resultFillsTheSevenExtrasOfTheIntent() {
        val result = LandscapeOrganizerResult().apply {
            selectedLandscapeId = "sky"
            isLandscapeModified = true
            landscapeName = "Sky"
            isLandscapeUnlocked = true
            isGalleryAndCameraButtonsDiscovery = false
            selectToGeoLocation = true
            surpriseId = "surprise"
        }
        val intent = Intent()
        result.putLandscapeResultExtras(intent)
        val extras = intent.extras!!
        /**
         * Comparing the whole key-to-value map also fails on any extra or missing key.
         */
        assertEquals(
            mapOf(
                "selectedLandscapeId" to "sky", "extra_landscape_modified" to true, "extra_landscape_name" to "Sky",
                "extra_landscape_unlocked" to true, "extra_gallery_and_camera_buttons_discovery" to false,
                "extra_select_to_geo_location" to true, "extra_surprise_id" to "surprise"
            ),
            extras.keySet().associateWith { @Suppress("DEPRECATION") extras.get(it) }
        )
    }

    @Test
    fun factoryCreatesTheViewModelLiteInLiteModeAndRefusesOtherClasses() {
        val factory = LandscapeViewModelFactory.getInstance()
        // Each check uses a new ViewModelStore, so the factory builds a fresh instance instead of
        // a cached one being returned.
        assertFalse(ViewModelProvider(ViewModelStore(), factory)[LandscapeUiViewModel::class.java].useLiteMode)
        AppContext.setMode(Modes.getLite())
        assertTrue(ViewModelProvider(ViewModelStore(), factory)[LandscapeUiViewModel::class.java].useLiteMode)
        assertThrows(Error::class.java) { ViewModelProvider(ViewModelStore(), factory)[OtherViewModel::class.java] }
    }
}
