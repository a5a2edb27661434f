/*
 * Callback that is handed a single WeightItem through onSelected.
 */
package gps.ils.vor.glasscockpit.dialogs;

import aircraft.WeightItem;

public interface SelectionCallback {
    void onSelected(WeightItem item);
}
