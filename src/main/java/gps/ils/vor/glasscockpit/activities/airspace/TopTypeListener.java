package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * {@link RangeListener} for the top altitude type picker of {@link AirspaceEdit}.
 *
 * <p>When the user selects a type:</p>
 * <ol>
 *   <li>It updates the button label in the layout using
 *       {@link Airspace#getAltTypeName(int)}.</li>
 *   <li>It writes the integer code into
 *       {@link Airspace#topType}.</li>
 * </ol>
 *
 * <p>Identical in structure to {@link BottomTypeListener}.</p>
 */
public final class TopTypeListener implements RangeListener {

    /** The airspace editor activity that owns this listener. */
    final AirspaceEdit airspaceEdit;

    /**
     * Creates the listener.
     *
     * @param airspaceEdit The parent {@link AirspaceEdit} activity.
     */
    public TopTypeListener(AirspaceEdit airspaceEdit) {
        this.airspaceEdit = airspaceEdit;
    }

    /**
     * Called when the user selects a top altitude type.
     *
     * @param value      The integer code chosen from the type list.
     * @param startValue Unused.
     */
    @Override
    public void onRangeChanged(int value, int startValue) {
        ((Button) airspaceEdit.findViewById(R.id.topselect))
                .setText(AirspaceItem.getAltTypeName(value));
        // The label is set before the value is stored; both use the same code.
        AirspaceEdit.getAirspaceItem(airspaceEdit).topType = value;
    }
}
