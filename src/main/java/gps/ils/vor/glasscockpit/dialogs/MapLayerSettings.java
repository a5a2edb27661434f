/*
 * Holds one on/off flag per map customization group (value windows, design and sizes, zoom levels,
 * airspace, overlays, terrain and weather layers) for the default map customize dialog. Each flag
 * starts false and is public, so holders read and set them directly.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class MapLayerSettings {
    final DefaultMapCustomizeDialog owner;
    public boolean valueWindowGPS,valueWindowBaro,designAndSizes,colorPalette,allMapVariants,
            mapObjects,zoomLevelsLowRes,zoomLevelsHiRes,zoomLevelsUltraRes,
            airspaceFilter,airspaceDesign,airspaceVisibility,
            mapOverlaysDeleteSettings,autozoom,objectsSizes,linesAll,
            terrain,verticalProfile,rainfallRadar,metarTaf,windForecast;

    /**
     * All 21 flags are cleared explicitly, which is the same state Java's default field values
     * would give.
     */
    public MapLayerSettings(DefaultMapCustomizeDialog defaultMapCustomizeDialog) {
        owner = defaultMapCustomizeDialog;
        valueWindowGPS = false;
        valueWindowBaro = false;
        designAndSizes = false;
        colorPalette = false;
        allMapVariants = false;
        mapObjects = false;
        zoomLevelsLowRes = false;
        zoomLevelsHiRes = false;
        zoomLevelsUltraRes = false;
        airspaceFilter = false;
        airspaceDesign = false;
        airspaceVisibility = false;
        mapOverlaysDeleteSettings = false;
        autozoom = false;
        objectsSizes = false;
        linesAll = false;
        terrain = false;
        verticalProfile = false;
        rainfallRadar = false;
        metarTaf = false;
        windForecast = false;
    }
}
