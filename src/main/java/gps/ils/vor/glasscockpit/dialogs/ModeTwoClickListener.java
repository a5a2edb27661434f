/*
 * A click on the view this is attached to makes the owning data folder dialog apply folder type 2.
 */
package gps.ils.vor.glasscockpit.dialogs;

/** Click handler that applies folder type 2. */
public final class ModeTwoClickListener implements android.view.View.OnClickListener {
    final DataFolderDialog owner;
    public ModeTwoClickListener(DataFolderDialog owner) { this.owner = owner; }
    @Override public void onClick(android.view.View v) { owner.applyFolderType(2); }
}
