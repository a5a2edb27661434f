/*
 * Builds one shared configuration object from a route-options and client-builder pair in the
 * static initializer and exposes it as a constant.
 */
package app.auth;

import clients.ClientBuilder;

import helpers.CountryColorHelper;

import routes.RouteOptions;

public abstract class AuthConstants {

    /** The Google sign-in API. */
    public static final CountryColorHelper configuration;

    static {
        RouteOptions routeOptions = new RouteOptions(17);
        ClientBuilder clientBuilder = new ClientBuilder(4);
        configuration = new CountryColorHelper("Auth.GOOGLE_SIGN_IN_API", clientBuilder, routeOptions);
    }
}
