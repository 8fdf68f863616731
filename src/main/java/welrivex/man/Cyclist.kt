package welrivex.man

/** A man who pedals by himself, at his own pedal speed. */
interface Cyclist {
    /**
     * His own pedalling speed, kept per cyclist.
     */
    var pedalSpeed: Float
}
