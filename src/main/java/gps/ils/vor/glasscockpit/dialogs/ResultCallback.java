/*
 * Callback that receives a single String through onResult.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface ResultCallback {
    void onResult(String result);
}
