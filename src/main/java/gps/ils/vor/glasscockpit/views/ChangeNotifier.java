package gps.ils.vor.glasscockpit.views;

/**
 * Listener for when data has changed.
 */

public interface ChangeNotifier {
    /**
     * Called with no arguments; receivers must re-read whatever state they need.
     */
    public void onChanged ();
}
