/*
 * Walks a man along a list of road locations one point at a time. For each leg it runs a
 * sub-script and resumes from that sub-script's finish listener. doStart detaches every point and
 * decides from the last point's anchor whether the man exits at the end; unless initialized is
 * set, it also consumes the first point as the start. startNextPathSegment picks the leg from
 * where the man stands and where the next point lies: leaving an entrance, heading for one,
 * leaving a street, walking an avenue, or a plain z or x walk. Each finish pops the reached point,
 * re-attaches it, and either continues or hands over to the last point's behavior.
 */
package welrivex.man

import app.street.Avenue
import app.street.RoadLocation
import app.street.Street
import app.street.WalkerBase
import creature.WalkBehavior
import random.Random as RandomGenerator
import rs.lib.mp.event.EventListener
import script.Script
import script.Script.ScriptEvent
import street.creature.StreetEntryCreature
import util.DebugFlags
import core.Logger

/**
 * The route is consumed from the front. It must hold at least one point when the script starts,
 * because doStart reads its last element.
 */
class ManRouteScript(man: Man, val route: ArrayList<RoadLocation>) : ManScriptBase(man) {
    /**
     * When true, doStart treats the first point as already reached and plans the next leg at once,
     * without popping it.
     */
    var initialized = false
    /**
     * Set in doStart to true only when the last point's anchor is 1 or 2. doFinish calls
     * man.exited() only when this is true and the script was not cancelled.
     */
    private var exitOnFinish = true

    init {
        if (route.size == 0) {
            Logger.error("ManRouteScript(), route is empty")
        }
    }

    private val alignListener = AlignZListener(man, this)

    // After leaving the street, walks to the target z if needed, otherwise moves on to the next route point
    private class AlignZListener(private val man: Man, private val script: ManRouteScript) : EventListener<ScriptEvent> {
        override fun onEvent(value: ScriptEvent?) {
            val s = checkNotNull(value).script
            // Each listener removes itself from the finished sub-script, so it fires once per leg
            // and can be added again for the next leg.
            s.onFinished.remove(this)
            // A cancelled leg stops routing and leaves the point at route[0].
            if (s.cancelled) {
                return
            }
            if (man.isDisposed) {
                return
            }
            val target = script.route[0]
            if ((script.man.worldZ != target.positionZ) && !target.positionZ.isNaN()) {
                val subScript = ManWalker(man)
                subScript.zFixed = true
                // The guard above already requires a numeric target z that differs, so z here is
                // always target.positionZ.
                val z = if (target.positionZ.isNaN()) checkNotNull(script.man.location).positionZ else target.positionZ
                subScript.setTargetZ(z)
                // The point is not popped here; walkListener pops it when this z walk ends.
                subScript.onFinished.add(script.walkListener)
                script.runSubScript(subScript)
                return
            }
            val reached = script.route.removeAt(0)
            reached.onAttached()
            if (script.route.size == 0) {
                script.startSegment(reached)
                return
            }
            script.man.enterLocation(reached)
            script.startNextPathSegment()
            return
        }
    }

    /**
     * Ends an avenue walk. It pops the point in the same way as onPointReached, but first checks
     * whether the man has been disposed.
     */
    private val exitListener = object : EventListener<ScriptEvent> {
        override fun onEvent(value: ScriptEvent?) {
            val s = checkNotNull(value).script
            s.onFinished.remove(this)
            if (s.cancelled) {
                return
            }
            if (man.isDisposed) {
                return
            }
            val reached = route.removeAt(0)
            reached.onAttached()
            if (route.size == 0) {
                startSegment(reached)
                return
            }
            man.enterLocation(reached)
            startNextPathSegment()
        }
    }

    /**
     * Ends a plain z walk. Unlike exitListener, it has no disposed-man check.
     */
    private val walkListener = object : EventListener<ScriptEvent> {
        override fun onEvent(value: ScriptEvent?) {
            val s = (value as ScriptEvent).script
            s.onFinished.remove(this)
            if (s.cancelled) {
                return
            }
            val reached = route.removeAt(0)
            reached.onAttached()
            if (route.size == 0) {
                startSegment(reached)
                return
            }
            man.enterLocation(reached)
            startNextPathSegment()
        }
    }

    /**
     * Ends an x walk run by a WalkBehavior.
     */
    private val lateralListener = object : EventListener<ScriptEvent> {
        override fun onEvent(value: ScriptEvent?) {
            val s = (value as ScriptEvent).script
            s.onFinished.remove(this)
            if (s.cancelled) {
                return
            }
            val reached = route.removeAt(0)
            reached.onAttached()
            if (route.size == 0) {
                startSegment(reached)
                return
            }
            man.enterLocation(reached)
            startNextPathSegment()
        }
    }

    /**
     * Ends an entrance's own exit script or the fallback z walk used in its place.
     */
    private val doorwayFinishListener = object : EventListener<ScriptEvent> {
        override fun onEvent(value: ScriptEvent?) {
            val s = checkNotNull(value).script
            s.onFinished.remove(this)
            if (s.cancelled) {
                return
            }
            onDoorwayFinish()
        }
    }

    private fun onDoorwayFinish() {
        // The reached location is entered before the emptiness check. So leaving an entrance
        // toward a final point ends the script there and does not call that point's behavior.
        val reached = route.removeAt(0)
        reached.onAttached()
        man.enterLocation(reached)
        if (route.size == 0) {
            Logger.error("ManRouteScript.onDoorwayScriptFinish(), path.length == 0, finish")
            finish()
            return
        }
        this.startNextPathSegment()
    }

    // Last route point reached: hand the man over to the location's own behavior, if any
    private fun startSegment(last: RoadLocation) {
        man.enterLocation(last)
        val behavior = last.createManBehavior(man)
        if (behavior != null) {
            this.man.runScript(behavior)
        } else {
            // With no behavior, the route script itself finishes, and doFinish then decides
            // whether the man exits.
            finish()
        }
    }

    private fun startNextPathSegment() {
        if (route.size == 0) {
            Logger.error("startNextPathSegment(), path is empty")
            return
        }
        // In debug builds a detached WelriVex throws; otherwise it is only logged and planning
        // goes on.
        if (!man.welriVex.isAttached) {
            val s = "WelriVex is not attached, man=$man, man.parent=${man.parent}"
            if (DebugFlags.isDebug) {
                throw IllegalStateException(s)
            }
            Logger.error(s)
        }
        val destination = route[0]
        val currentLocation = man.location
        // Leaving an entrance location takes priority over every other branch; it supplies its own
        // exit script or falls back to a plain z walk.
        if (currentLocation is WalkerBase) {
            // The entrance gets the destination's z. A null result means it has no exit script of
            // its own, so a z-fixed ManWalker is used instead.
            val script = currentLocation.createScript(man, destination.positionZ)
            var subScript: Script?
            if (script != null) {
                subScript = script
            } else {
                subScript = ManWalker(man)
                subScript.setTargetZ(destination.positionZ);
                subScript.zFixed = true
            }
            subScript.onFinished.add(doorwayFinishListener);
            this.runSubScript(subScript);
            return
        }
        if (destination is WalkerBase) {
            if (destination.isActive) {
                // An active entrance destination replaces the remaining route with a single street
                // point, chosen by the man's direction, and routing restarts toward it.
                for (location in route) {
                    // Each dropped point is re-attached, which balances the onDetached call it
                    // received in doStart.
                    location.onAttached()
                }
                route.clear()
                // Direction 1 picks entrance side 1; any other direction picks side 2.
                val streetLocation = man.welriVex.menController.streetEntrance(destination.road as Street, if (man.direction == 1) 1 else 2)
                route.add(streetLocation)
                // The recursive call plans the leg toward that single new point.
                startNextPathSegment()
            } else {
                val behavior = destination.createManBehavior(man)
                if (behavior != null) {
                    man.runScript(behavior)
                } else {
                    // An inactive entrance must supply a behavior; no route point follows it.
                    throw IllegalStateException("Required value was null.")
                }
            }
            return
        } else if (currentLocation != null) {
            val street = currentLocation.road
            if (street is Street) {
                var currentX = destination.positionX
                val avenue = destination.road
                if (avenue is Avenue) {
                    if (java.lang.Float.isNaN(currentX)) {
                        currentX = avenue.computeX(man.worldZ, destination.direction)
                    }
                }
                if (!java.lang.Float.isNaN(currentX)) {
                    val exit = StreetEntryCreature(man, street)
                    // Exit is enabled only for anchors 1 and 2, the same anchors that set
                    // exitOnFinish.
                    exit.exitEnabled = (destination.anchor == 1 || destination.anchor == 2)
                    exit.setSide(destination.anchor)
                    exit.setTargetX(currentX)
                    exit.suspended = true
                    exit.onFinished.add(alignListener)
                    this.runSubScript(exit)
                    return
                }
            }
        }
        if (currentLocation != null) {
            // Walking an avenue: the target z is the destination's own. For a street destination
            // with NaN z, it is the street's computed z.
            val avenue = currentLocation.road
            if (avenue is Avenue) {
                var currentZ = destination.positionZ
                val street = destination.road
                if (street is Street) {
                    if (java.lang.Float.isNaN(currentZ)) {
                        currentZ = street.computeZ()
                    }
                }
                // Example: a man at z 100 with a target at 250 gets direction 3, and one with a
                // target at 50 gets 4. The direction is set first because computeX below uses it.
                man.direction = if ((currentZ > man.worldZ)) 3 else 4
                val decorator = AvenueWalker(man, avenue)
                decorator.setTargetZ(currentZ)
                decorator.setTargetX(avenue.computeX(currentZ, man.direction))
                decorator.isRouteStep = true
                decorator.onFinished.add(exitListener)
                this.runSubScript(decorator)
                return
            }
        }
        // A plain walk corrects one axis at a time, checking z first. If the other axis also
        // differs and is numeric, the code logs and returns without starting a leg.
        if ((man.worldZ != destination.positionZ) && !java.lang.Float.isNaN(destination.positionZ)) {
            if ((man.worldX != destination.positionX) && !java.lang.Float.isNaN(destination.positionX)) {
                Logger.error("both z and x do not match")
                return
            }
            val subScript = ManWalker(man)
            subScript.zFixed = true
            checkNotNull(currentLocation)
            // The guard ensures destination.positionZ is a number, so it is always the value
            // chosen here.
            val z = if (java.lang.Float.isNaN(destination.positionZ)) currentLocation.positionZ else destination.positionZ
            subScript.setTargetZ(z)
            subScript.onFinished.add(walkListener)
            this.runSubScript(subScript)
            return
        } else if ((man.worldX != destination.positionX) && !java.lang.Float.isNaN(destination.positionX)) {
            if ((man.worldZ != destination.positionZ) && !java.lang.Float.isNaN(destination.positionZ)) {
                Logger.error("both z and x do not match")
                return
            }
            val subScript = WalkBehavior(man)
            subScript.suspended= true
            checkNotNull(currentLocation)
            val x = if (destination.positionX.isNaN()) currentLocation.positionX else destination.positionX
            subScript.setTargetX(x)
            subScript.onFinished.add(this.lateralListener)
            this.runSubScript(subScript)
            return
        }
        // He is at the destination already (its depth and x are his): it is reached.
        onPointReached()
    }

    /** The route's next point is reached: the last one starts its segment, any other is entered and the walk goes on. */
    private fun onPointReached() {
        val reached = route.removeAt(0)
        reached.onAttached()
        if (route.size == 0) {
            startSegment(reached)
            return
        }
        man.enterLocation(reached)
        startNextPathSegment()
    }


    override fun doFinish() {
        // The body holder is reset only while the man still exists. A cancelled script returns
        // before any exit.
        if (!man.isDisposed) {
            man.getBodyHolder().reset()
        }
        if (cancelled) {
            return
        }
        if (this.exitOnFinish) {
            man.exited()
        }
    }

    override fun doStart() {
        val dateInfo = man.landscapeView.context.getDateInfo()
        // When isNotableDate(2) holds, about half the men get a hearts effect, by the check
        // nextDouble() < 0.5. The effect starts once the man's body is ready.
        if (dateInfo.isNotableDate(2)) {
            if (RandomGenerator.shared.nextDouble() < 0.5) {
                val effect = ManHeartsEffect(man)
                man.addHeartsEffect(effect)
                effect.startWhenReady()
            }
        }
        // Every point is detached up front. Each is attached again when it is popped or dropped.
        for (x in route) {
            x.onDetached()
        }
        val lastAnchor = route[route.size - 1].anchor
        exitOnFinish = lastAnchor == 2 || lastAnchor == 1
        if (initialized) {
            this.startNextPathSegment()
            return
        }
        val firstSegment = route.removeAt(0)
        firstSegment.onAttached()
        // enterLocation is skipped when the man already stands at the first point.
        if (man.location !== firstSegment) {
            man.enterLocation(firstSegment)
        }
        this.startNextPathSegment()
    }
}
