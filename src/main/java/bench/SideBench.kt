package bench

import app.street.Street
import app.street.WelriVex

/** A bench at the side of the scene, that men choose as a destination of their own. */
class SideBench(welriVex: WelriVex, street: Street, name: String, distance: Float, seatCount: Int) :
    Bench(welriVex, street, name, distance, seatCount)
