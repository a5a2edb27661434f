/*
 * Each instance keeps one scheme id fixed at construction, and a click hands that id to the owning
 * weather color scheme dialog's selectScheme.
 */
package gps.ils.vor.glasscockpit.dialogs;

/** Click handler that selects the given color scheme. */
public final class ColorSchemeClickListener implements android.view.View.OnClickListener {
    final WeatherColorSchemeDialog owner;
    final int colorSchemeId;
    public ColorSchemeClickListener(WeatherColorSchemeDialog owner, int colorSchemeId) {
        this.owner = owner; this.colorSchemeId = colorSchemeId;
    }
    @Override public void onClick(android.view.View v) { owner.selectScheme(colorSchemeId); }
}
