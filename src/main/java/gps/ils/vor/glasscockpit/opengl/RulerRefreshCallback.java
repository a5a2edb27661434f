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
    @Override
    public final void onRefresh() {
        NotepadScreen.getNotepad(this$0).reload();
        this$0.updatePageLabel();
        if (NotepadScreen.isPenActivated(this$0))
            this$0.activatePen();
        if (NotepadScreen.isRubberActivated(this$0))
            this$0.activateRubber();
    }
}
