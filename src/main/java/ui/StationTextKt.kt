package ui

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import i18n.I18n
import yo.lib.mp.model.location.StationInfo

/**
 * Builds the station label, with the simple id in bold when it differs from the name.
 */
fun buildStationLabel(stationInfo: StationInfo): CharSequence {
    val sb = SpannableStringBuilder()
    sb.append(stationInfo.name)
    val simpleId = stationInfo.simpleId
    if (simpleId != null && stationInfo.name != simpleId) {
        sb.insert(0, simpleId + " ")
        // The span covers only the id; the later label insert at index 0 shifts it along with the
        // text.
        sb.setSpan(StyleSpan(Typeface.BOLD), 0, simpleId.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    val label = I18n.translate("Weather station")
    sb.insert(0, "$label: ")
    return sb
}
