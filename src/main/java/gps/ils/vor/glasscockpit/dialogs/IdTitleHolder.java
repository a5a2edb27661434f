/*
 * Pairs an id with a title for a list dialog. A new holder starts with id -1 and an empty title.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class IdTitleHolder {
    final ListDialog dialog;
    int mID;
    String mTitle;
    public IdTitleHolder(ListDialog dialog) {
        this.dialog = dialog;
        mID = -1;
        this.mTitle = "";
    }
}
