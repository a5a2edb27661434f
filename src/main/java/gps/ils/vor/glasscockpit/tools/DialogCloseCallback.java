/*
 * A dialog tag whose onClosed forwards to the wind engine's onDialogClosed, so the engine reacts
 * when the dialog closes.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.DialogTag;

public final class DialogCloseCallback implements DialogTag {
    final WindEngine engine;
    
    public DialogCloseCallback(final WindEngine windEngine) {
        engine = windEngine;
    }
    
    @Override
    public final void onClosed() {
        engine.onDialogClosed();
    }
}
