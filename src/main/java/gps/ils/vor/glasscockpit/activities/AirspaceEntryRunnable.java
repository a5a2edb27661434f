package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * User entered airspace - runnable passing the airspace to the renderer
 */
public final class AirspaceEntryRunnable implements Runnable {

    /**
     * Owner activity to get renderer
     */
    final FIFActivity owner;

    /**
     * Airspace item
     */
    final AirspaceItem airspaceItem;

    /**
     * Entry distance in meters
     */
    final float entryDistM;

    /**
     * Exit distance in meters
     */
    final float exitDistM;

    /**
     * Constructor
     * @param owner Owner activity to get renderer
     * @param airspaceItem Airspace item
     * @param distM Entry distance in meters
     * @param exitDistM Exit distance in meters
     */
    public AirspaceEntryRunnable(FIFActivity owner, AirspaceItem airspaceItem, float distM, float exitDistM) {
        this.owner = owner;
        this.airspaceItem = airspaceItem;
        // The constructor argument distM is stored as entryDistM; both distances are in meters and
        // reach the renderer unchanged.
        this.entryDistM = distM;
        this.exitDistM = exitDistM;
    }

    /**
     * Run
     */
    @Override
    public final void run() {
        try {
            // If getting the renderer or onAirspaceTouch throws, the render request below is
            // skipped and run() still returns normally, so a failed hand-over never reaches the
            // caller.
            FIFActivity.getRenderer(owner).onAirspaceTouch(airspaceItem, entryDistM, exitDistM);
            GlScreenRenderer.requestRenderIfDirty();
        } catch (Exception e){
        }
    }

}
