/*
 * Wraps only a reference to an AeolusSenseData owner, typed as a DataMarker.
 */
package gps.ils.vor.glasscockpit.externaldata;

public final class AirspaceQueryResult implements DataMarker {
    final AeolusSenseData owner;

    public AirspaceQueryResult(AeolusSenseData owner) {
        this.owner = owner;
    }


}
