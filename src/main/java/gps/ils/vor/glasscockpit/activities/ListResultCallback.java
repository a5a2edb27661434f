package gps.ils.vor.glasscockpit.activities;

import java.util.ArrayList;

/**
 * Receives the items chosen in a list.
 */
public interface ListResultCallback {
    /**
     * Raw list: the element type depends on the list that calls back.
     */
    void onListResult(ArrayList selected);
}
