/*
 * Keeps a road's extent in x and depth and the actors on it, and announces each add and removal
 * through two dispatchers. A single ActorEvent is reused for every dispatch: its actor is set for
 * the call and cleared afterwards, so a listener must not hold on to the event. The start/end
 * properties map onto min/max, with startZ being maxZ and endZ minZ.
 */
package app.street

import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorEvent

/**
 * Arguments come in the order x1, x2, z2, z1: z2 becomes maxZ and z1 becomes minZ.
 */
open class Road(x1: Float, x2: Float, z2: Float, z1: Float) {
    private var welriVex: WelriVex? = null
    @JvmField
    var onActorAdded = EventDispatcher<Any?>()
    @JvmField
    var onActorRemoved = EventDispatcher<Any?>()
    /**
     * Shared by addActor and removeActor; dispatches are not reentrant-safe if a listener adds or
     * removes actors, since the actor field is cleared after each call.
     */
    private val scratchActor = ActorEvent("child", null)
    @JvmField
    var items = ArrayList<Intersection>()
    @JvmField
    var streetId: String? = null
    @JvmField
    var minX: Float = 0.0f
    @JvmField
    var maxX: Float = 0.0f
    @JvmField
    var minZ: Float = 0.0f
    @JvmField
    var maxZ: Float = 0.0f
    private val actors = ArrayList<Actor>()

    /** The road's id; the same value as streetId. */
    var id: String?
        get() = streetId
        set(value) {
            streetId = value
        }

    /** The x where the road begins: its minX. */
    open var startX: Float
        get() = minX
        set(value) {
            minX = value
        }

    /** The x where the road ends: its maxX. */
    open var endX: Float
        get() = maxX
        set(value) {
            maxX = value
        }

    /** The depth the road begins at: its maxZ. */
    open var startZ: Float
        get() = maxZ
        set(value) {
            maxZ = value
        }

    /** The depth the road ends at: its minZ. */
    open var endZ: Float
        get() = minZ
        set(value) {
            minZ = value
        }

    init{
        minX = x1
        maxX = x2
        maxZ = z2
        minZ = z1
        // Without z1 the road has no depth: Road(0f, 100f, 40f, Float.NaN) gives minZ = maxZ = 40.
        if (z1.isNaN()) {
            minZ = z2
        }
    }

    fun addActor(actor: Actor){
        // Adding does not check for duplicates; the same actor added twice appears twice and is
        // dispatched twice.
        actors.add(actor)
        scratchActor.actor = actor
        onActorAdded.dispatch(scratchActor)
        scratchActor.actor = null
    }

    fun removeActor(actor: Actor){
        val i = actors.indexOf(actor)
        // An actor not on the road is ignored and nothing is dispatched.
        if (i == -1) {
            return
        }
        actors.removeAt(i)
        scratchActor.actor = actor
        onActorRemoved.dispatch(scratchActor)
        scratchActor.actor = null
    }

    /**
     * Returns the live list itself, so changes made through it skip both dispatchers.
     */
    fun getActors(): ArrayList<Actor> = actors

    fun setWelriVex(welriVex: WelriVex) {
        this.welriVex = welriVex
    }

    fun attachTo(welriVex: WelriVex) = setWelriVex(welriVex)

    override fun toString(): String = "id=" + streetId + ", x1=" + minX + ", x2=" + maxX + ", z1=" + minZ + ", z2=" + maxZ
}
