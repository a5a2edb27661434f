/*
 * Gathers the readiness of the world navigation database, terrain, maps and PDF info, plus the
 * active aircraft and pilots, into fields that the getters and isDataOK report. Each check method
 * refreshes only its own fields, so a getter reflects the last matching check. checkAllData runs
 * the database, terrain, map and PDF checks, but not the aircraft or pilot ones. getPDFStatus and
 * isDataOK dereference mPDFInfo, so checkPDFs or checkAllData must run before them.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;
import gps.ils.vor.glasscockpit.opengl.MBTiles;
import gps.ils.vor.glasscockpit.opengl.MapSource;

public class DataCheck {
    public static final int NOT_DOWNLOADED = 0;
    public static final int OUTDATED = 1;
    public static final int UP_TO_DATE = 2;
    private boolean mTerrainDownloaded = false;
    private boolean mMapDownloaded = false;
    /**
     * Holds one of NOT_DOWNLOADED, OUTDATED or UP_TO_DATE.
     */
    private int mDatabaseState = NOT_DOWNLOADED;
    private AircraftItem mAircraft = null;
    private PilotItem mPilot1 = null;
    private PilotItem mPilot2 = null;
    private PDFInfoList mPDFInfo = null;

    private boolean checkDatabase(Context context) {
        mDatabaseState = NOT_DOWNLOADED;
        NavDatabase database = new NavDatabase();
        // If the database cannot be opened, the state stays NOT_DOWNLOADED and false is returned;
        // checkAllData ignores this result.
        if (!database.openReadOnly()) return false;
        long pathId = database.findPathId("World database", false);
        // The database counts as downloaded only when a path named "World database" exists.
        // Up-to-date versus outdated is then decided by DownloadWorldNavDatabaseInfo from the
        // default shared preferences.
        if (pathId > 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (DownloadWorldNavDatabaseInfo.isDatabaseUpToDate(preferences)) mDatabaseState = UP_TO_DATE; else mDatabaseState = OUTDATED;
        }
        database.close();
        return true;
    }

    private boolean checkMaps() {
        MapSource[] maps = MBTiles.getAvailableMaps("", false);
        // Any non-null result, even an empty array, counts as maps downloaded.
        if (maps == null) mMapDownloaded = false; else mMapDownloaded = true;
        return true;
    }

    private boolean checkTerrain() {
        if (ElevationData.getHeaderNum3() > 0) mTerrainDownloaded = true; else mTerrainDownloaded = false;
        return true;
    }

    public boolean checkAircraftInUse(Context context) {
        mAircraft = AircraftItem.getActiveAircraft(context);
        return true;
    }

    public boolean checkAllData(Context context) {
        checkDatabase(context);
        checkTerrain();
        checkMaps();
        checkPDFs(context);
        return true;
    }

    public boolean checkPDFs(Context context) {
        mPDFInfo = new PDFInfoList();
        return mPDFInfo.downloadInfo(context, true);
    }

    public boolean checkPilots(Context context) {
        mPilot1 = new PilotItem();
        mPilot2 = new PilotItem();
        // A pilot slot that getActivePilot does not fill becomes null, so the matching getter
        // returns null.
        if (!PilotItem.getActivePilot(mPilot1, context, 1)) mPilot1 = null;
        if (!PilotItem.getActivePilot(mPilot2, context, 2)) mPilot2 = null;
        return true;
    }

    public AircraftItem getAircraftInUse() {
        return mAircraft;
    }

    public int getDatabaseState() {
        return mDatabaseState;
    }

    public int getPDFStatus() {
        return mPDFInfo.getStatus();
    }

    public PilotItem getPilot1() {
        return mPilot1;
    }

    public PilotItem getPilot2() {
        return mPilot2;
    }

    public boolean isDataOK() {
        // Only PDF status 2 fails the check; every other status passes.
        boolean isPdfOK = mPDFInfo.getStatus() != 2;
        if (mDatabaseState != UP_TO_DATE) return false;
        if (!mTerrainDownloaded) return false;
        if (!mMapDownloaded) return false;
        if (!isPdfOK)  return false;
        return true;
    }

    public boolean isDatababseDownloaded() {
        return mDatabaseState != NOT_DOWNLOADED;
    }

    public boolean isMapDownloaded() {
        return mMapDownloaded;
    }

    public boolean isTerrainDownloaded() {
        return mTerrainDownloaded;
    }
}
