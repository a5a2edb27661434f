/*
 * Callback that receives a new range as a low and a high integer.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface RangeListener {
    void onRangeChanged(int low, int high);
}
