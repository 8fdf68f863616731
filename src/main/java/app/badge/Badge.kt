package app.badge

import rs.lib.mp.gl.ui.Container

/** A badge shown over the landscape: it lays its children out and says whether its day is today. */
abstract class Badge : Container() {
    protected abstract fun layoutChildren()

    abstract fun isHolidayToday(): Boolean

    /**
     * All layout is left to the subclass's layoutChildren.
     */
    override fun doLayout() {
        layoutChildren()
    }
}
