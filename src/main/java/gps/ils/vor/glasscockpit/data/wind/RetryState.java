package gps.ils.vor.glasscockpit.data.wind;

/** Retry count and the time after which a retry is allowed. */
public class RetryState {
    /**
     * Only package code reads or changes these fields.
     */
    int count;
    long retryAfter;

    private RetryState() {
        super();
    }

    /**
     * The argument is ignored; both fields start at zero.
     */
    public RetryState(int i) {
        this();
    }
}
