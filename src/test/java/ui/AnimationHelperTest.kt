/*
 * Robolectric test of AnimationHelper. Each call leaves an animation on the view, and runAnimation
 * runs it to the end. After that the test checks the view's visibility, the helper's visible state
 * and the order of the onShown and onHidden events. fadeOut leaves the view INVISIBLE, while the
 * static hideView leaves it GONE.
 */
package ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnimationHelperTest {
    /** Runs the view's animation from its first frame to past its end. */
    private fun runAnimation(view: View, type: Class<*>) {
        val animation = view.animation
        assertTrue(type.isInstance(animation))
        val now = AnimationUtils.currentAnimationTimeMillis()
        // The first call is at the start time and the second is 1 ms past the duration, so the
        // animation runs through to its end.
        animation.getTransformation(now, Transformation())
        animation.getTransformation(now + animation.duration + 1, Transformation())
    }

    @Test
    fun fadesExpandAndHideAnimateTheViewAndStateAndEventsFollowIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view, LayoutParams(100, 50))
        // The main looper runs its pending tasks before the helper is created.
        shadowOf(Looper.getMainLooper()).idle()
        val helper = AnimationHelper(view)
        val events = ArrayList<String>()
        helper.onShown.add { events.add("shown") }
        helper.onHidden.add { events.add("hidden") }

        helper.fadeOut()
        runAnimation(view, AlphaAnimation::class.java)
        assertEquals(View.INVISIBLE, view.visibility)
        assertFalse(helper.getVisible())
        helper.fadeIn()
        runAnimation(view, AlphaAnimation::class.java)
        assertEquals(View.VISIBLE, view.visibility)
        assertTrue(helper.getVisible())
        helper.expand()
        runAnimation(view, TranslateAnimation::class.java)
        // expand fires onShown again even though the view was already visible, which gives a
        // second "shown".
        assertEquals(listOf("hidden", "shown", "shown"), events)

        AnimationHelper.hideView(view)
        runAnimation(view, AlphaAnimation::class.java)
        assertEquals(View.GONE, view.visibility)
    }
}
