package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.dialogs.OptionalMarker;

public final class RulerRefreshCallback implements OptionalMarker {
    final NotepadScreen this$0;

    public RulerRefreshCallback(NotepadScreen notepadscreen) {
        this$0 = notepadscreen;
    }

    /**
     * Reloads the notepad view, then reapplies whichever drawing tool was active so the refreshed
     * view keeps the same mode.
     */
    public final void onRefresh() {
        NotepadScreen.getNotepadView(this$0).reload();
        this$0.updatePageLabel();
        if (NotepadScreen.isPenActive(this$0))
            this$0.activatePen();
        if (NotepadScreen.isRubberActive(this$0))
            this$0.activateRubber();
    }
}
