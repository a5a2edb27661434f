package gps.ils.vor.glasscockpit.tools;

/**
 * Told the result of moving the data folder (DataLocationTask).
 */
public interface Marker2 {
    /**
     * Receives the outcome of the data folder move when the task ends.
     */
    void onFinished(OperationResult result);
}
