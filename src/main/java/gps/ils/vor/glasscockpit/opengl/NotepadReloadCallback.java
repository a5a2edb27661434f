/*
 * Refresh hook for the notepad dialogs: on each refresh it reloads the notepad of the
 * NotepadScreen given at construction, updates that screen's page label, and then turns the pen or
 * rubber on again if it was active.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.dialogs.NotepadRefreshCallback;

public final class NotepadReloadCallback implements NotepadRefreshCallback {
    final NotepadScreen screen;

    public NotepadReloadCallback(NotepadScreen screen) {
        this.screen = screen;
    }

    /**
     * Reloads the notepad view, then reapplies whichever drawing tool was active so the refreshed
     * view keeps the same mode.
     */
    @Override
    public final void onRefresh() {
        NotepadScreen.getNotepad(screen).reload();
        screen.updatePageLabel();
        if (NotepadScreen.isPenActivated(screen))
            screen.activatePen();
        if (NotepadScreen.isRubberActivated(screen))
            screen.activateRubber();
    }
}
