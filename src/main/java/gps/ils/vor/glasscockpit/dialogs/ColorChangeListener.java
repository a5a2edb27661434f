package gps.ils.vor.glasscockpit.dialogs;

/**
 * Copies the four picked components (red, green, blue, alpha in that order) into the shared pen
 * colour, then repaints the colour button from it.
 */
public final class ColorChangeListener implements ValuesListener {
    final NotepadSettingsDialog notepadSettingsDialog;

    public ColorChangeListener(NotepadSettingsDialog notepadSettingsDialog) {
        this.notepadSettingsDialog = notepadSettingsDialog;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.ValuesListener
    public void onValuesChanged(float f, float f2, float f3, float f4) {
        NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog).r = f;
        NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog).g = f2;
        NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog).b = f3;
        NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog).a = f4;
        this.notepadSettingsDialog.setColorToButton(NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog));
    }
}
