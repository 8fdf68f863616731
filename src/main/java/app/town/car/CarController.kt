/*
 * Script base that exposes its actor as a Car via car.
 */
package app.town.car

import rs.lib.mp.gl.actor.ActorScript as ActorController

open class CarController(car: Car): ActorController(car) {

    val car: Car = this.actor as Car
}
