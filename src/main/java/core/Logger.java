/*
 * Writes log lines to standard error, each opened by a one-letter level (I, D, W or E) and a
 * space; the tagged forms put the tag and a colon before the message. Every method ends in print,
 * so clearing enabled silences them all.
 */
package core;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The program's log: lines go to standard error, each with its level. */
public final class Logger {
    public static boolean enabled = true;

    private Logger() {
    }

    public static void log(String message) {
        print("I", message);
    }

    public static void info(String message) {
        print("I", message);
    }

    public static void i(String tag, String message) {
        print("I", tag + ": " + message);
    }

    public static void d(String tag, String message) {
        print("D", tag + ": " + message);
    }

    public static void debug(String message) {
        print("D", message);
    }

    public static void warning(String message) {
        print("W", message);
    }

    public static void i(String message) {
        log(message);
    }

    public static void e(String message) {
        error(message);
    }

    public static void warn(String message) {
        print("W", message);
    }

    /**
     * The message is built with String.format, so a format asking for more arguments than are
     * given throws before anything is written.
     */
    public static void warn(String tag, String format, Object... args) {
        print("W", tag + ": " + String.format(format, args));
    }

    public static void error(String message) {
        print("E", message);
    }

    public static void e(String tag, String message) {
        print("E", tag + ": " + message);
    }

    /**
     * With full set, this is the whole stack trace; otherwise it is only the throwable's toString
     * line, its class and message.
     */
    public static String getStackTrace(Throwable t, boolean full) {
        StringWriter writer = new StringWriter();
        if (full) {
            t.printStackTrace(new PrintWriter(writer));
        } else {
            writer.write(String.valueOf(t));
        }
        return writer.toString();
    }

    private static void print(String level, String message) {
        if (enabled) {
            System.err.println(level + " " + message);
        }
    }
}
