package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * {@link RangeListener} for the airspace class picker of {@link AirspaceEdit}.
 *
 * <p>When the user picks a class:</p>
 * <ol>
 *   <li>It writes the chosen integer code into
 *       {@link gps.ils.vor.glasscockpit.data.airspace.Airspace#airspaceClass}.</li>
 *   <li>It then looks up the display name in the
 *       {@link ContextMenuBuilder} and sets the button label.  If
 *       that lookup fails, the button is cleared.</li>
 * </ol>
 */
public final class AirspaceClassListener implements RangeListener {

    /** The airspace editor activity that owns this listener. */
    final AirspaceEdit airspaceEdit;

    /**
     * The context menu builder — retained so the listener can
     * look up the display name for the chosen class code.
     */
    final ContextMenuBuilder contextMenu;

    /**
     * Creates the listener.
     *
     * @param airspaceEdit The parent {@link AirspaceEdit} activity.
     * @param contextMenu  The class-picker menu builder, used to
     *                     resolve the integer class code to a
     *                     human-readable name.
     */
    public AirspaceClassListener(AirspaceEdit airspaceEdit, ContextMenuBuilder contextMenu) {
        this.airspaceEdit = airspaceEdit;
        this.contextMenu = contextMenu;
    }

    /**
     * Called when the user selects an airspace class.
     *
     * @param value      The integer class code chosen.
     * @param startValue Unused.
     */
    @Override
    public void onRangeChanged(int value, int startValue) {
        // The class code is stored before the label lookup, so the edited airspace keeps the
        // chosen value even when the label cannot be resolved.
        AirspaceEdit.getAirspaceItem(airspaceEdit).airspaceClass = value;
        // If no menu item matches the code, or the lookup throws for any other reason, the button
        // text is cleared instead of showing a stale name.
        try {
            Button button = (Button) airspaceEdit.findViewById(R.id.classselect);
            // The lookup reads the value back from the edited item, so it resolves the code that
            // was just stored.
            String s = contextMenu.findItemById(
                    AirspaceEdit.getAirspaceItem(airspaceEdit).airspaceClass).title;
            button.setText(s);
        } catch (Exception e) {
            ((Button) airspaceEdit.findViewById(R.id.classselect)).setText("");
        }
    }
}
