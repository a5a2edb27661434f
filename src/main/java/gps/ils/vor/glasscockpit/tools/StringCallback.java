package gps.ils.vor.glasscockpit.tools;

/**
 * Callback that hands back one string.
 */
public interface StringCallback {
    void onString(String t);
}
