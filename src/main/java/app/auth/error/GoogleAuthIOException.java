package app.auth.error;

import app.parcel.ParcelCause;

import java.io.IOException;

public class GoogleAuthIOException extends IOException {

    /**
     * Constructor to wrap a authentication exception with an IOException.
     *
     * @param cause authentication exception
     */
    public GoogleAuthIOException(ParcelCause cause) {
        super();
        // The cause is set through initCause instead of the super constructor, so the message
        // stays null. initCause works only once per exception.
        this.initCause(cause);
    }

    @java.lang.SuppressWarnings("serial")
    private static final long serialVersionUID = 1L;

    /**
     * Gets the authentication exception that caused this exception.
     * <p>
     * This is identical to {@link #getCause} except it returns a specific type.
     * </p>
     */
    public ParcelCause getAuthCause() {
        return (ParcelCause) super.getCause();
    }

    @Override
    public Throwable getCause() {
        // Goes through getAuthCause, so a subclass that overrides that one method also changes
        // getCause.
        return getAuthCause();
    }
}
