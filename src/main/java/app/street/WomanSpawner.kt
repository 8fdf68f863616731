/*
 * Spawns a woman with a companion actor while the local hour is between 8.5 and 20 (exclusive)
 * outside winter. Delays are drawn from a RandomTimer between 5000 and 300000 that is shared by
 * all instances, and at start there is a 10% chance of one woman. Each spawn builds a
 * non-interactive woman with body variant 2, places her at a street entrance or a random point,
 * and sets a WomanActor beside her with her depth, direction, scale and speed; the companion is
 * disposed together with her. She then runs a StreetEntryCreature script and is disposed on exit.
 */
package app.street

import street.creature.StreetEntryCreature
import extra.WomanActor
import kotlin.math.abs
import kotlin.random.Random
import welrivex.man.WomanBody
import math.MathUtils
import util.RandomTimer
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent

class WomanSpawner : SpawnScheduler {
    companion object {
        private val INTERVAL = RandomTimer(5000f, 300000f)
    }

    constructor(welriVex: WelriVex) : super(welriVex) {
        this.interval = INTERVAL
    }

    override fun shouldSpawn(): Boolean {
        var localRealHour = getWelriVex().getContext().moment.getLocalRealHour()
        var seasonId = getWelriVex().getContext().getSeasonInfo().getSeasonId()
        return localRealHour > 8.5 && localRealHour < 20 && seasonId != "winter"
    }

    public override fun spawn(fromEdge: Boolean) {
        var vectorScale = getWelriVex().getVectorScale()
        var speed = vectorScale * 0.35f
        var menController = getWelriVex().menController
        var builder = menController.manFactory
        var actor = builder.createNamed("woman")
        actor.visible = true
        actor.gazeAtCamera = false
        actor.collidable = false
        actor.hasShadow = false
        actor.setSelectable(false)
        (actor.body as WomanBody).variant = 2
        actor.build()
        var streetInfo = menController.randomStreet()
        actor.placeAt(if (fromEdge) menController.streetEntrance(streetInfo) else menController.randomPointOnStreet(streetInfo))
        var womanActor = WomanActor(getWelriVex())
        womanActor.setup()
        // The companion actor goes away together with the woman
        actor.onDisposed.add(object : EventListener<ActorEvent> {
            override fun onEvent(e: ActorEvent) {
                if (womanActor.isDisposed) return
                womanActor.dispose()
            }

        })
        womanActor.setScale(actor.getActorScale())
        womanActor.setDirection(actor.getDirection())
        // Speed is updated before vx is copied; abs keeps the companion's speed positive, since
        // direction is set separately.
        actor.updateSpeed()
        womanActor.vx = abs(actor.vx)
        womanActor.setWorldY(actor.getWorldY())
        womanActor.setWorldZ(actor.getWorldZ())
        // With vector scale 1 and scaleX 1 this is 68*0.35 = 23.8, added toward larger x whatever
        // the direction.
        var deltaX = 68f * speed * womanActor.getScaleX()
        womanActor.setWorldX(actor.getWorldX() + deltaX)
        getWelriVex().addActor(womanActor)
        if (fromEdge) {
            // Both actors shift back by the same amount, which keeps their spacing; for example, a
            // width of 40 and sign +1 give 23.8+20 = 43.8.
            var deltaX2 = deltaX + womanActor.getWidth() / 2f * MathUtils.directionSign(actor.getDirection())
            actor.setWorldX(actor.getWorldX() - deltaX2)
            womanActor.setWorldX(womanActor.getWorldX() - deltaX2)
        }
        // The companion is added and started before the woman's script runs.
        womanActor.start()
        var v = StreetEntryCreature(actor, streetInfo)
        actor.toDisposeOnExit = true
        actor.runScript(v)
    }

    override fun getSpawnCount(): Int {
        return if (Random.nextDouble() < 0.1) {
            1
        } else 0
    }

}
