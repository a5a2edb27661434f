/*
 * Enumerates three fixed instantiation kinds; declaration order sets each constant's ordinal.
 */
package app.parcel;

public enum InstantiationType {
    LEGACY,
    AUTH_INSTANTIATION,
    CALLER_INSTANTIATION
}
