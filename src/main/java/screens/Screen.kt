package screens

import game.GameStage
import rs.lib.mp.gl.ui.Container

/** A screen of the app on the stage. */
open class Screen(private val gameStage: GameStage) : Container() {
    /**
     * The stage the screen was made with; it never changes.
     */
    fun getGameStage(): GameStage = gameStage
}
