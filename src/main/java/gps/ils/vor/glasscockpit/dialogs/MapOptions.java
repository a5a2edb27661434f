/*
 * A mutable set of public boolean flags, one per named option, tied to the CustomizeDialog that
 * creates it. The constructor sets every flag to false, so a new instance starts with no option
 * selected; callers read and write the fields directly.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class MapOptions {
    final CustomizeDialog owner;
    public boolean valueWindows;
    public boolean designAndSizes;
    public boolean colorPalette;
    public boolean objectsSizes;
    public boolean mapObjects;
    public boolean airspaceFilter;
    public boolean airspaceDesign;
    public boolean airspaceVisibility;
    public boolean linesAll;
    public boolean terrain;
    public boolean verticalProfile;
    public boolean autozoom;
    public boolean windForecast;

    public MapOptions(CustomizeDialog owner) {
        this.owner = owner;
        this.valueWindows = false;
        this.designAndSizes = false;
        this.colorPalette = false;
        this.objectsSizes = false;
        this.mapObjects = false;
        this.airspaceFilter = false;
        this.airspaceDesign = false;
        this.airspaceVisibility = false;
        this.linesAll = false;
        this.terrain = false;
        this.verticalProfile = false;
        this.autozoom = false;
        this.windForecast = false;
    }
}
