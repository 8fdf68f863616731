/*
 * Runs fade and slide-in animations on one view, held weakly, so each call does nothing once the
 * view is gone. fadeIn and fadeOut set the visible flag at once, and their listeners read it when
 * the animation starts or ends, so the latest call wins over one still running. onShown fires when
 * a fade-in or expand finishes; onHidden fires when a fade-out ends with the view still meant to
 * be hidden. hideView is a separate one-off: it fades any view and sets it GONE.
 */
package ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import java.lang.ref.WeakReference
import core.Logger
import res.R
import rs.lib.mp.event.EventDispatcher

class AnimationHelper(view: View) {
    private val viewRef: WeakReference<View>
    private var fadeDuration = 200L
    private var expandDuration = 300L
    /**
     * The wanted state, set before each fade starts, not when it ends.
     */
    private var visible = false
    @JvmField
    var onShown = EventDispatcher<Any?>()
    @JvmField
    var onHidden = EventDispatcher<Any?>()

    init {
        viewRef = WeakReference(view)
    }

    private fun expandView(v: View) {
        val height = v.height
        // A view not yet laid out has nothing to slide. Without a warning there would be no
        // animation at all, and onShown would never fire.
        if (height == 0) {
            Logger.warn("AnimationHelper::", "expandView. Nothing to expand. Height is zero for %s", v)
            return
        }

        // Slides from one full height above its place down to it; example: height 120 moves from
        // -120 to 0 over 300 ms.
        val expand: TranslateAnimation = TranslateAnimation(0.0f, 0.0f, -height.toFloat(), 0.0f)
        expand.setDuration(expandDuration)
        expand.setAnimationListener(object : AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                onShown.dispatch(null)
            }

            override fun onAnimationStart(animation: Animation) {
                // ignored
            }

            override fun onAnimationRepeat(animation: Animation) {
                // ignored
            }
        })
        v.startAnimation(expand)
    }

    /**
     * The view turns invisible only at animation end, and only if it was not shown again meanwhile.
     */
    fun fadeOut() {
        val view = viewRef.get() ?: return
        val anim = AnimationUtils.loadAnimation(view.context, R.anim.fade_out)
        anim.setDuration(fadeDuration)
        anim.setInterpolator(LinearInterpolator())
        anim.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // ignored
            }

            override fun onAnimationEnd(animation: Animation) {
                if (visible) return
                view.visibility = View.INVISIBLE
                onHidden.dispatch(null)
            }

            override fun onAnimationRepeat(animation: Animation) {
                // ignored
            }
        })
        visible = false
        view.startAnimation(anim)
    }

    fun fadeIn() {
        val view = viewRef.get() ?: return
        val anim = AnimationUtils.loadAnimation(view.context, R.anim.fade_in)
        anim.setDuration(fadeDuration)
        anim.setInterpolator(LinearInterpolator())
        anim.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Shown only if no fadeOut came in between.
                if (!visible) return
                view.setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(animation: Animation) {
                onShown.dispatch(null)
            }

            override fun onAnimationRepeat(animation: Animation) {
                // ignored
            }
        })
        // Kept invisible until the animation starts and the listener checks the flag.
        view.setVisibility(View.INVISIBLE)
        visible = true
        view.startAnimation(anim)
    }

    fun expand() {
        val view = viewRef.get() ?: return
        expandView(view)
    }

    /**
     * Affects expand only; fades keep their fixed 200 ms.
     */
    fun setExpandDuration(duration: Long) {
        expandDuration = duration;
    }

    fun getVisible(): Boolean {
        return visible
    }

    companion object {
        /**
         * Fixed 500 ms, separate from any instance's flag and events. GONE also frees the view's
         * layout space.
         */
        fun hideView(view: View) {
            val anim: Animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out)
            anim.setDuration(500)
            anim.setInterpolator(LinearInterpolator())
            anim.setAnimationListener(HideOnEndListener(view))
            view.startAnimation(anim)
        }

        private class HideOnEndListener(v: View) : AnimationListener {
            private val v: View

            init {
                this.v = v
            }

            override fun onAnimationStart(animation: Animation) {
                // ignored
            }

            override fun onAnimationEnd(animation: Animation) {
                v.setVisibility(View.GONE)
            }

            override fun onAnimationRepeat(animation: Animation) {
                // ignored
            }
        }
    }
}
