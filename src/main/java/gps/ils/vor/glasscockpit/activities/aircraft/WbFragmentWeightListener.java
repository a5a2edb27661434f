/*
 * Lets the weight and balance fragment be passed where an EnvelopeWeightListener is expected. The
 * class adds no behaviour beyond keeping the fragment.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

/**
 * Listener bound to the weight and balance fragment
 */
public final class WbFragmentWeightListener implements EnvelopeWeightListener
{
    /**
     * Holds the weight and balance screen; no listener methods are overridden here.
     */
    final AircraftEditWbFragment fragment;

    public WbFragmentWeightListener(AircraftEditWbFragment fragment)
    {
        this.fragment = fragment;
    }

}
