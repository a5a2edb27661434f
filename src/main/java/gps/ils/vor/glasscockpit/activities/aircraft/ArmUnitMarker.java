package gps.ils.vor.glasscockpit.activities.aircraft;

/**
 * Listener bound to the weight and balance fragment
 */
public final class ArmUnitMarker implements EnvelopeWeightListener
{
    /**
     * Holds the weight and balance screen; no listener methods are overridden here.
     */
    final AircraftEditWbFragment fragment;

    public ArmUnitMarker(AircraftEditWbFragment fragment)
    {
        this.fragment = fragment;
    }

}
