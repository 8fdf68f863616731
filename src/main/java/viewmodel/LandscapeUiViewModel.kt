package viewmodel

import androidx.lifecycle.ViewModel

/** The state of the landscape organizer's screens that outlives their views. */
class LandscapeUiViewModel : ViewModel() {
    /** The lite mode shows the organizer with fewer features. */
    var useLiteMode = false
}
