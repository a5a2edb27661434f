/*
 * Immutable options holding a hosted-domain string and an ID-token flag, both copied from a
 * CountryColorHelper when constructed. A shared default instance is built with the flag set to
 * false.
 */
package app.auth;

import airspace.AirspaceAltitude;

import helpers.CountryColorHelper;

import java.util.Arrays;

public final class SignInOptions implements com.google.android.gms.common.api.b {

    public static final SignInOptions _default;

    public final String hostedDomain;
    public final boolean idTokenRequested;

    static {
        CountryColorHelper options = new CountryColorHelper(15, false);
        // Set explicitly because the constructor unboxes this value and would throw on null.
        options.idTokenRequested = Boolean.FALSE;
        _default = new SignInOptions(options);
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SignInOptions)) {
            return false;
        }
        SignInOptions signInOptions = (SignInOptions) o;
        return AirspaceAltitude.equal(null, null) && this.idTokenRequested == signInOptions.idTokenRequested && AirspaceAltitude.equal(this.hostedDomain, signInOptions.hostedDomain);
    }

    public final int hashCode() {
        // Arrays.hashCode mixes a fixed null slot with the flag and the domain, so two instances
        // with the same flag and domain hash alike.
        return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.idTokenRequested), this.hostedDomain});
    }

    public SignInOptions(CountryColorHelper options) {
        this.idTokenRequested = ((Boolean) options.idTokenRequested).booleanValue();
        this.hostedDomain = (String) options.hostedDomain;
    }
}
