package yo.lib.mp.model.ui

/** What the landscape organizer hands back: the landscape chosen and what was done with it there. */
class LandscapeOrganizerResult {
    /**
     * Null until a landscape is chosen; every flag below starts false.
     */
    var selectedLandscapeId: String? = null
    var isLandscapeModified = false
    var landscapeName: String? = null
    var isLandscapeUnlocked = false
    var isGalleryAndCameraButtonsDiscovery = false
    var selectToGeoLocation = false
    var surpriseId: String? = null
}
