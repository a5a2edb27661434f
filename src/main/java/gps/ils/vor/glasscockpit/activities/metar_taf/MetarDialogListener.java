/*
 * Ties a MetarActivity to the empty MetarMarkerInterface and declares no behaviour of its own.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

public final class MetarDialogListener implements MetarMarkerInterface {
    final MetarActivity activity;

    public MetarDialogListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
}
