package gps.ils.vor.glasscockpit.data.wind;

/**
 * Listener for load results.
 */
public interface LoadListener {
    /**
     * Called when loading succeeds.
     */
    void onLoaded();

    void onFailed();
}
