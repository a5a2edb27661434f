package gps.ils.vor.glasscockpit.dialogs;

/**
 * Told whether the user agreed to the disclaimer (implemented by activities.DisclaimerListener).
 */
public interface Token {
    void onDisclaimerResult(boolean ok);
}