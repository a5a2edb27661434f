package gps.ils.vor.glasscockpit.data.airspace;

// Lightweight airspace reference; owner is the AirspaceRefList that created it.
public final class AirspaceRef {
    public String name;
    public String countryCode;
    public String code;
    public int tag;
    /**
     * Fixed at construction; the reference always points to its creating list.
     */
    final AirspaceRefList owner;

    public AirspaceRef(AirspaceRefList owner) {
        this.owner = owner;
    }
}
