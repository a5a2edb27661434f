/*
 * A click on the view this is attached to makes the owning data folder dialog apply folder type 3.
 */
package gps.ils.vor.glasscockpit.dialogs;

/** Click handler that applies folder type 3. */
public final class ModeThreeClickListener implements android.view.View.OnClickListener {
    final DataFolderDialog owner;
    public ModeThreeClickListener(DataFolderDialog owner) { this.owner = owner; }
    @Override public void onClick(android.view.View v) { owner.applyFolderType(3); }
}
