/*
 * ActionCallback2 for EditNavItemDialog whose action body is empty, so triggering it has no
 * effect.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Callback whose onAction does nothing.
 */
public final class TypeListNoOpCallback implements ActionCallback2 {
    final EditNavItemDialog dialog;

    public TypeListNoOpCallback(EditNavItemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAction() {
        // no action
    }
}
