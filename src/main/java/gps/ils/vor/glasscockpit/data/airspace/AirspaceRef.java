package gps.ils.vor.glasscockpit.data.airspace;

// Lightweight airspace reference; owner is the AirspaceList2 that created it.
public final class AirspaceRef {
    public String name;
    public String countryCode;
    public String code;
    public int tag;
    /**
     * Fixed at construction; the reference always points to its creating list.
     */
    final AirspaceList2 owner;

    public AirspaceRef(AirspaceList2 owner) {
        this.owner = owner;
    }
}
