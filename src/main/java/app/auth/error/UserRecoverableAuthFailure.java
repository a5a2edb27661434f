package app.auth.error;

import app.parcel.ParcelCause;
import app.parcel.ParcelRecoverableCause;

import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * All three getters return the same cause. It must be a ParcelRecoverableCause, or each getter
 * throws ClassCastException.
 */
public final class UserRecoverableAuthFailure extends UserRecoverableAuthIOException {

    @java.lang.SuppressWarnings("serial")
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     *
     * @param cause user-recoverable authentication exception
     */
    public UserRecoverableAuthFailure(ParcelCause cause) {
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
    public final ParcelCause getAuthCause() {
        // Calls the parent's getUserRecoverableCause rather than this class's overrides, so the
        // getters never call each other.
        return (ParcelRecoverableCause) super.getUserRecoverableCause();
    }

    @Override
    public final UserRecoverableAuthException getUserRecoverableCause() {
        return (ParcelRecoverableCause) super.getUserRecoverableCause();
    }

    @Override
    public final Throwable getCause() {
        return (ParcelRecoverableCause) super.getUserRecoverableCause();
    }
}
