/*
 * Callback through which a caller receives the index of a selected item.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface IndexCallback
{
    void onIndexSelected(int index);
}
