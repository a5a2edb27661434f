/*
 * Action callback for an EditNavItemDialog that does nothing when triggered; it only stores the
 * dialog reference.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class DismissNoOpListener implements ActionCallback2 {
    final EditNavItemDialog editNavItemDialog;
    public DismissNoOpListener(EditNavItemDialog editNavItemDialog) {
        this.editNavItemDialog = editNavItemDialog;
    }

    @Override
    public final void onAction() {
    }
}
