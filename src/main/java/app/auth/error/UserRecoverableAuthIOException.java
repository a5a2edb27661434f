package app.auth.error;

import app.parcel.ParcelCause;

import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * getAuthCause and getCause both go through getUserRecoverableCause, so they always return the
 * same object.
 */
public class UserRecoverableAuthIOException extends GoogleAuthIOException {

    @java.lang.SuppressWarnings("serial")
    private static final long serialVersionUID = 1L;

    /**
     * Constructor to wrap a user-recoverable authentication exception with an
     * {@link java.io.IOException}.
     *
     * @param cause user-recoverable authentication exception
     */
    public UserRecoverableAuthIOException(ParcelCause cause) {
        super(cause);
    }

    /**
     * Gets the user-recoverable authentication exception that caused this
     * exception.
     * <p>
     * This is identical to {@link #getCause} except it returns a specific type.
     * </p>
     */
    @Override
    public ParcelCause getAuthCause() {
        return getUserRecoverableCause();
    }

    /**
     * Uses super.getAuthCause because this class's own override calls back into this method. A
     * cause that is not a UserRecoverableAuthException throws ClassCastException.
     */
    public UserRecoverableAuthException getUserRecoverableCause() {
        return (UserRecoverableAuthException) super.getAuthCause();
    }

    @Override
    public Throwable getCause() {
        return getUserRecoverableCause();
    }
}
