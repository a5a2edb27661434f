/*
 * Copies the red, green, blue and alpha values reported through ValuesListener into the notepad
 * settings dialog's pen color object, then passes that same object to setColorToButton.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class ColorChangeListener implements ValuesListener {
    final NotepadSettingsDialog notepadSettingsDialog;

    public ColorChangeListener(NotepadSettingsDialog notepadSettingsDialog) {
        this.notepadSettingsDialog = notepadSettingsDialog;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.ValuesListener
    public void onValuesChanged(float red, float green, float blue, float alpha) {
        NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog).r = red;
        NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog).g = green;
        NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog).b = blue;
        NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog).a = alpha;
        // The button is refreshed only after all four channels are written, so it never shows a
        // partly updated color.
        this.notepadSettingsDialog.setColorToButton(NotepadSettingsDialog.getPenColor(this.notepadSettingsDialog));
    }
}
