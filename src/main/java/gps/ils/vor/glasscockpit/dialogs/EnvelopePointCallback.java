/*
 * Single-method callback through which the added WeightPoint is handed to the implementer.
 */
package gps.ils.vor.glasscockpit.dialogs;

import aircraft.WeightPoint;

/**
 * Told the point added in the envelope point dialog (implemented by activities.aircraft.EnvelopeAddListener).
 */
public interface EnvelopePointCallback {
    void onItemAdded(WeightPoint weightPoint);
}
