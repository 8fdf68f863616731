package light

/** A group of lights on a schedule: on from startHour until endHour, local time. */
class LightSettings {
    var startHour = Float.NaN
    var endHour = Float.NaN
}
