package gps.ils.vor.glasscockpit.tools;

/**
 * Receives index changes and the chosen wind route result.
 */
public interface OptionSelectionListener {
    void onIndexChanged(int index);
    
    void onOptionSelected(RouteWindCalculator.WindResult result);

    /** The forecast was cancelled by the user; nothing is shown then. */
    default void onCancelled() {
    }
}
