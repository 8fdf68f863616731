package errors

import core.Logger

/** Reports the errors that the program gets over: each goes to the log with its stack trace. */
class ErrorReporter {
    companion object {
        @JvmStatic
        fun reportError(e: Throwable) {
            Logger.error("ErrorReporter: " + Logger.getStackTrace(e, true))
        }

        /**
         * Does the same as reportError, so either name sends the error to the log.
         */
        @JvmStatic
        fun report(e: Throwable) {
            reportError(e)
        }
    }
}
