/*
 * Any row click dismisses the owning ListDialog; the clicked position and id are ignored, and
 * exceptions from dismiss are swallowed.
 */
package gps.ils.vor.glasscockpit.dialogs;

/** Closes this ListDialog when a row is chosen. */
public final class DismissOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ListDialog owner;
    public DismissOnItemClickListener(ListDialog owner) { this.owner = owner; }
    @Override public void onItemClick(android.widget.AdapterView<?> parent, android.view.View v, int position, long id) {
        try { owner.dismiss(); } catch (Exception e) {}
    }
}
