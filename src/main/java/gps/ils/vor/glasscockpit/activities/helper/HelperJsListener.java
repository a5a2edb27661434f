package gps.ils.vor.glasscockpit.activities.helper;

// Holds the HelperActivity that processes the JS actions.
public final class HelperJsListener implements JsListener {
    /**
     * Activity that receives the actions sent from the page script.
     */
    final HelperActivity helperActivity;

    /**
     * Creates the listener linked to a HelperActivity instance.
     *
     * @param helperActivity HelperActivity instance.
     */
    public HelperJsListener(HelperActivity helperActivity) {
        this.helperActivity = helperActivity;
    }

}
