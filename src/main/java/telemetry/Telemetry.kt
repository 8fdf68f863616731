/*
 * Holds shared named state values and, for each reported throwable, logs the whole map before
 * passing the throwable to the error reporter; every put and report variant funnels into setValue
 * or report.
 */
package telemetry

import core.Logger
import errors.ErrorReporter

/** Values that describe the program's state, reported along with the errors that follow them. */
class Telemetry {
    companion object {
        /**
         * Insertion-ordered; setting an existing key replaces its value but keeps its place.
         */
        private val values = LinkedHashMap<String, Any?>()

        @JvmStatic
        fun setValue(key: String, value: Any?) {
            values[key] = value
        }

        @JvmStatic
        fun putString(key: String, value: String?) = setValue(key, value)

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) = setValue(key, value)

        @JvmStatic
        fun putInt(key: String, value: Int) = setValue(key, value)

        @JvmStatic
        fun reportException(e: Throwable) = report(e)

        @JvmStatic
        fun reportError(e: Throwable) = report(e)

        @JvmStatic
        fun recordException(e: Throwable) = report(e)

        @JvmStatic
        fun report(e: Throwable) {
            Logger.error("Telemetry: $values")
            ErrorReporter.reportError(e)
        }
    }
}
