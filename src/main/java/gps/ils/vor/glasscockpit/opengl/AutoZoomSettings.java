package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

/**
 * Persisted zoom ladder of one map. All keys start with the prefix:
 *   prefix                - on/off
 *   prefix HysteresisPct  - hysteresis between the rings (%)
 *   prefix ZoomTaxi       - zoom while not in flight
 *   prefix DistKm0..2 / Zoom0..2 - ring distances and their zooms
 */
public final class AutoZoomSettings
{

    public int zoomTaxi;

    public float[] dist_km;
    public int[] zoom;
    public boolean enabled;
    public float hysteresisPct;
    public final String prefix;
    public final int maxOrder;
    public final ZoomLevels def;

    public AutoZoomSettings(String prefix, int maxZoomOrder, ZoomLevels defaults)
    {
        this.prefix = prefix;
        this.maxOrder = maxZoomOrder;
        this.def = defaults;
        reset();
    }

    public final void load(SharedPreferences prefs)
    {
        enabled = prefs.getBoolean(prefix, def.enabled);
        hysteresisPct = prefs.getFloat(prefix + "HysteresisPct", def.hysteresisPct);

        // Stored zooms are clamped to 0..maxOrder; a stored 12 with maxOrder 9 becomes 9.
        int tax = prefs.getInt(prefix + "ZoomTaxi", def.zoomTaxi);
        if(tax < 0)
            tax = 0;
        else if(tax > maxOrder)
            tax = maxOrder;
        zoomTaxi = tax;
        for(int ring = 0; ring < AutoZoomController.RING_NUM; ring++){
            dist_km[ring] = prefs.getFloat(prefix + "DistKm" + ring, def.dist_km[ring]);
            int z = prefs.getInt(prefix + "Zoom" + ring, def.zoom[ring]);
            if(z < 0)
                z = 0;
            else if(z > maxOrder)
                z = maxOrder;
            zoom[ring] = z;
        }
        // the last ring is always open
        dist_km[2] = AutoZoomController.OPEN_RING_KM;
    }

    public final void reset()
    {
        enabled = def.enabled;
        hysteresisPct = def.hysteresisPct;
        zoomTaxi = def.zoomTaxi;
        // Arrays are cloned so later loads never write into the shared defaults.
        dist_km = def.dist_km.clone();
        zoom = def.zoom.clone();
    }

    public final boolean hasRing(int ring)
    {
        // A ring with distance 0 or less is skipped by the ladder.
        return dist_km[ring] > 0.0F;
    }
}
