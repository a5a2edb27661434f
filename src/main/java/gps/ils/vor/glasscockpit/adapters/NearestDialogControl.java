/*
 * Implemented by the dialog hosting the list: the rows call dismissIfShowing to close it, and
 * setWindowVisible with true or false to show or hide its window.
 */
package gps.ils.vor.glasscockpit.adapters;

/**
 * Control of the dialog that shows the nearest-objects list: its rows close or hide it.
 */
public interface NearestDialogControl {
    void dismissIfShowing();

    void setWindowVisible(boolean visible);
}
