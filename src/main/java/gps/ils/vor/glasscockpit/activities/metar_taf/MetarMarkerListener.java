package gps.ils.vor.glasscockpit.activities.metar_taf;

/**
 * Holds the activity but adds no behavior.
 */
public final class MetarMarkerListener implements MetarMarkerInterface {
    final MetarActivity activity;

    public MetarMarkerListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
}
