package rs.lib.mp.pixi

/** An input event on a display object: the stage's input event. */
typealias InteractionEvent = Behavior
