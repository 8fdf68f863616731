package rs.lib.mp.pixi

/** A touch on a display object: the stage's input event. */
typealias TouchEvent = InteractionEvent
