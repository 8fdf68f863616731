package rs.lib.mp;

/** An error value with an id and a message for the user. */
public class RsError {
    public final String id;
    public final String message;
    /**
     * Null when the error has no cause.
     */
    public final Throwable cause;

    public RsError(String id, String message) {
        this(id, message, null);
    }

    public RsError(String id, String message, Throwable cause) {
        this.id = id;
        this.message = message;
        this.cause = cause;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, "id: message".
        return id + ": " + message;
    }
}
