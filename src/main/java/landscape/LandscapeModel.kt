package landscape

import yo.lib.mp.model.landscape.LandscapeInfo

/** The app's model of the landscape shown: its main record, the landscape info it shows. */
class LandscapeModel {
    private var mainInfo: LandscapeInfo? = null

    fun getMainInfo(): LandscapeInfo = mainInfo ?: throw IllegalStateException("No landscape info yet")

    fun setMainInfo(info: LandscapeInfo) {
        mainInfo = info
    }
}
