package command

/**
 * A walker's scene command: (kind, value, argument). Kind 4 runs the state value with the argument,
 * kind 5 waits the value in milliseconds.
 */
typealias SceneCommand = Triple<Int, Int, Int>
