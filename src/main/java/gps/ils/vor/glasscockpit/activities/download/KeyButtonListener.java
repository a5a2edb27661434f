package gps.ils.vor.glasscockpit.activities.download;

/**
 * Callbacks of the document list rows (implemented by DocsItemCallback): a row check box changed.
 */
public interface KeyButtonListener {
    void onDocChecked(int mapInfoPos, boolean checked);
}
