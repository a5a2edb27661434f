package gps.ils.vor.glasscockpit.adapters;

/**
 * Listener of the file list rows
 */
public interface SelectionListener {
    /** A row was tapped. */
    void onFileIndexSelected(int index);

    /** A row was long-tapped: its menu is wanted. */
    void onFileOpenRequested(int index);
}
