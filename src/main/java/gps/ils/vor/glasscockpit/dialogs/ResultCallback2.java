package gps.ils.vor.glasscockpit.dialogs;

/**
 * Receives the chosen radio row state.
 */
public interface ResultCallback2 {
    void onResult(RadioRowState radioRowState);
}
