/*
 * Callback interface that receives the single outcome of a data-folder move.
 */
package gps.ils.vor.glasscockpit.tools;

/**
 * Told the result of moving the data folder (DataLocationTask).
 */
public interface DataLocationMoveListener {
    void onFinished(OperationResult result);
}
