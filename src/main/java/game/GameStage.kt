package game

import landscape.LandscapeModel
import stage.WeatherStage

/** The app on its stage: the stage and the model of the landscape it shows. */
class GameStage(val stage: WeatherStage, private val landscapeModel: LandscapeModel) {
    /**
     * The model is private, and this getter is the only way out of the class.
     */
    fun getLandscapeModel(): LandscapeModel = landscapeModel
}
