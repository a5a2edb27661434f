/*
 * Collects what local data exists and whether it is current: the world navigation database,
 * terrain, maps, documents, and separately the active aircraft and two pilots. refresh must run
 * before isReady or getDocumentState, because the document catalog is created there and is null
 * until then. isReady combines every data check, but not the aircraft or pilots.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.opengl.MapSource;
import gps.ils.vor.glasscockpit.opengl.TileMapManager;
import aircraft.Aircraft;
import aircraft.Pilot;

public class DownloadState
{
    static public final int NOT_DOWNLOADED = 0;
    static public final int OUTDATED = 1;
    static public final int UP_TO_DATE = 2;

    private boolean mTerrainDownloaded = false;
    private boolean mMapDownloaded = false;
    private int mDatabaseState = NOT_DOWNLOADED;
    private Aircraft mAircraft = null;
    private Pilot mPilot1 = null;
    private Pilot mPilot2 = null;
    private DocCatalog docInfo = null;

    public void refresh(Context context)
    {
        // Reset first, so a missing database or an empty world set leaves the state
        // NOT_DOWNLOADED.
        mDatabaseState = NOT_DOWNLOADED;
        NavDatabase navDb = new NavDatabase();
        boolean present = navDb.isPresent();
        if (present)
        {
            long recCount = navDb.countRecords("World database", false);
            if (recCount > 0)
            {
                //  nav database is present - check if it's up to date
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int requiredVersion = prefs.getInt("LastWorldDatabaseBuiltImported", 128);
                int existingWorldVersion = prefs.getInt("LastImportedWorldDatabaseBuilt", -1);
                // A missing stored build reads as -1 and so is always older than the required
                // build; with the default required build of 128, an imported build of 127 gives
                // OUTDATED and 128 gives UP_TO_DATE.
                if (existingWorldVersion < requiredVersion)
                    mDatabaseState = OUTDATED;
                else
                    mDatabaseState = UP_TO_DATE;
            }
            navDb.close();
        }

        //  Terrain
        int terrainCount = ElevationField.getHeader3Count();
        if (terrainCount > 0)
            mTerrainDownloaded = true;
        else
            mTerrainDownloaded = false;

        //  Maps
        String mapsDirPath = "";
        MapSource[] maps = TileMapManager.listAvailableMaps(mapsDirPath, false);
        // Any non-null result counts as downloaded, including an empty array.
        if (maps == null)
            mMapDownloaded = false;
        else
            mMapDownloaded = true;

        //  Documents
        docInfo = new DocCatalog();
        docInfo.refresh(context, true);
    }

    public void loadAircraft(Context context)
    {
        mAircraft = Aircraft.getActiveAircraft(context);
    }

    public void loadPilots(Context context)
    {
        mPilot1 = new Pilot();
        mPilot2 = new Pilot();
        // A pilot that fails to load is set to null, so callers must check getPilot1 and getPilot2
        // for null.
        boolean result = Pilot.loadActivePilot(mPilot1, context, 1);
        if (!result)
            mPilot1 = null;
        result = Pilot.loadActivePilot(mPilot2, context, 2);
        if (!result)
            mPilot2 = null;
    }

    public boolean isReady()
    {
        int docState = docInfo.getStatus();
        // True when the document status is not 2, the status of some outdated documents.
        boolean docsNotOutdated = (docState != 2);
        return ((mDatabaseState == UP_TO_DATE) && mTerrainDownloaded && mMapDownloaded && docsNotOutdated);
    }

    public int getDatabaseState()
    {
        return mDatabaseState;
    }

    public boolean isTerrainDownloaded()
    {
        return mTerrainDownloaded;
    }

    public boolean isMapDownloaded()
    {
        return mMapDownloaded;
    }

    public int getDocumentState()
    {
        return docInfo.getStatus();
    }

    public Aircraft getAircraft()
    {
        return mAircraft;
    }

    public Pilot getPilot1()
    {
        return mPilot1;
    }

    public Pilot getPilot2()
    {
        return mPilot2;
    }
}
