/*
 * Copies each field of a landscape organizer result into an Intent under a fixed string key, so a
 * receiver can read them back only with the same keys.
 */
package app.organizer

import android.content.Intent
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * Writes this [LandscapeOrganizerResult] into the extras of [intent].
 */
fun LandscapeOrganizerResult.putLandscapeResultExtras(intent: Intent) {
    // This key alone lacks the extra_ prefix that the other six keys share.
    intent.putExtra("selectedLandscapeId", this.selectedLandscapeId)
    intent.putExtra("extra_landscape_modified", this.isLandscapeModified)
    intent.putExtra("extra_landscape_name", this.landscapeName)
    intent.putExtra("extra_landscape_unlocked", this.isLandscapeUnlocked)
    intent.putExtra("extra_gallery_and_camera_buttons_discovery", this.isGalleryAndCameraButtonsDiscovery)
    intent.putExtra("extra_select_to_geo_location", this.selectToGeoLocation)
    intent.putExtra("extra_surprise_id", this.surpriseId)
}
