/*
 * Single-method callback taking a RadioRowState and returning nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Receives the chosen radio row state.
 */
public interface ValueResultCallback {
    void onResult(RadioRowState radioRowState);
}
