package gps.ils.vor.glasscockpit.tools;

/** Outcome of an operation: a code (0 = OK, other values are the operation's error codes), a message and optional data. */
public class Result {
    public static final int OK = 0;

    private final int code;
    private final String message;
    private final Object data;

    public Result(int code) {
        // The message is empty and the data is null, so getMessage does not return null for this
        // form.
        this(code, "", null);
    }

    public Result(int code, String message) {
        this(code, message, null);
    }

    public Result(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    /**
     * Only code 0 counts as OK. Every other code is a failure.
     */
    public boolean isOK() {
        return code == OK;
    }
}
