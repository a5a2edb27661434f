package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import gps.ils.vor.glasscockpit.opengl.GlTextLabel;

import java.util.ArrayList;

/**
 * Airspace column data model: the bands of the airspaces above a point and the terrain there.
 *
 * Mutable struct; band altitudes are in meters.
 */
public final class AirspaceColumn {
    // ==============
    // MEMBERS
    // ==============

    public final ArrayList<AirspaceBand> bands;

    public final double latitude;
    public final double longitude;
    /** Terrain elevation in meters, -1E06 if unknown. */
    public final float terrain_m;
    /** Maximum altitude in meters. */
    public final float maxAlt_m;

    /** Pre-rendered terrain elevation label. */
    public final GlTextLabel terrainText = new GlTextLabel();
    /**
     * Width and descent of terrainText, set by the loader after construction; 0 until then.
     */
    public float terrainTextW;
    public float terrainTextDescent;

    // ==============
    // CONSTRUCTOR
    // ==============

    public AirspaceColumn(double latitude, double longitude, float terrain_m, float maxAlt_m, ArrayList<AirspaceBand> bands) {
        terrainTextW = 0;
        terrainTextDescent = 0;
        this.latitude = latitude;
        this.longitude = longitude;
        this.terrain_m = terrain_m;
        this.maxAlt_m = maxAlt_m;
        // The list is stored, not copied; the loader changes band fields after this constructor.
        this.bands = bands;
    }
}
