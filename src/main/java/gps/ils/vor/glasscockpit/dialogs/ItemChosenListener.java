package gps.ils.vor.glasscockpit.dialogs;

/**
 * Callback invoked with the id and text of a chosen item.
 */
public interface ItemChosenListener {
    /**
     * itemId identifies the chosen entry, and selectedItem is its text.
     */
    void onItemChosen(long itemId, String selectedItem);
}
