package gps.ils.vor.glasscockpit.views;

/**
 * Notified when one or more of the view elements has been updated
 */

public interface UpdateNotifier {

    /**
     * Called after a view element has been updated
     */
    public void onUpdated();
}
