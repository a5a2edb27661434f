package gps.ils.vor.glasscockpit.dialogs;

/** OptionMarker callback bound to a dialog together with a green flag. */
public final class GreenFlagListener implements OptionMarker {
    final TerrainColorsDialog owner;
    final boolean green;
    /**
     * Adds no methods; it only keeps the owner and the flag.
     */
    public GreenFlagListener(TerrainColorsDialog owner, boolean green) { this.owner = owner; this.green = green; }
}
