/*
 * Rebuilds the radar object list on a worker thread from the internal radar and from external
 * data, using label settings loaded from the default shared preferences. The receive counters are
 * captured before building and stored only after the new list is published. The replaced list is
 * queued, under a lock, for later cleanup. The in-copy flag is cleared in the finally block even
 * when building throws.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/* RadarObjectsThread -- Worker thread building the radar object list. */
public final class RadarObjectsThread extends Thread {
    final RadarOverlay overlay;

    public RadarObjectsThread(RadarOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run()
    {
        ArrayList newList;
        try {
            int internalRadarReceivedNumTemp = RadarOverlay.getNavEngine(overlay).internalRadar.getReceiveCounter();
            int exDataReceivedNumTemp = RadarOverlay.getNavEngine(overlay).exData.getCount();
            AircraftLabel label = new AircraftLabel();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RadarOverlay.getAppContext(overlay));
            RadarOverlay.loadLabelSetting(preferences, label, RadarOverlay.getPrefNameAppend(overlay), RadarOverlay.getMapScaleOrder(overlay));
            newList = new ArrayList();
            if (InternalRadar.isRadarEnabled())
                RadarOverlay.addInternalRadarObjects(overlay, newList, label);
            // External objects are added only when isRecent(200) reports the external data as
            // recent.
            if (RadarOverlay.getNavEngine(overlay).exData.isRecent(200))
                RadarOverlay.addExternalDataObjects(overlay, newList, label);
            // The old list is handed to the cleanup set only after the new list is in use.
            ArrayList oldList = RadarOverlay.getObjectListInUse(overlay);
            RadarOverlay.setObjectListInUse(overlay, newList);
            // Access to the cleanup list is synchronised on that list object.
            synchronized (RadarOverlay.getOldObjectsToClean(overlay)) {
                RadarOverlay.getOldObjectsToClean(overlay).addAll(oldList);
            }
            RadarOverlay.setInternalRadarReceivedNum(overlay, internalRadarReceivedNumTemp);
            RadarOverlay.setExDataReceivedNum(overlay, exDataReceivedNumTemp);
            GlScreenRenderer.requestRenderIfDirty();
        } finally {
            RadarOverlay.clearInCopyArrays(overlay);
        }
    }
}
