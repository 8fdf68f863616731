package app.town.car

/** Where a decoration sits on a vehicle, in symbol units from its middle, and its scale. */
class DecorPlacement(val x: Float, val y: Float, val scale: Float)
