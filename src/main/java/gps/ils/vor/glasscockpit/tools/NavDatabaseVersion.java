/*
 * Keeps the navigation database version data read from the server's version.info file, together
 * with the user's choice of AIRAC cycle to download. loadVersionInfo checks the network and
 * downloads the file. It parses the key=value lines into the latest cycle, build number, notes and
 * available cycles, then sets checkVersionStatus to OK or, through resetStatus, to an error code.
 * isNewVersionToImport wraps that load and compares the build number with values kept in the
 * default SharedPreferences. After a load, getAiracCycleLabels feeds a choice list,
 * selectAiracCycle fixes the selected cycle and build, and getZipFileName derives the download
 * name from the selected cycle.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.activities.download.NavDatabaseImporter;

import geo.NavItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NavDatabaseVersion
{
    public static final String NAV_DATABASE_DIRECTORY = "https://navdata.example/nav/v1";
    public static final String NAV_DATABASE_INFO_FILE_NAME = "version.info";
    public static final String LAST_IMPORTED_BUILT_KEY = "LastImportedWorldDatabaseBuilt";
    /**
     * Holds the newest build that isNewVersionToImport has already reported, so each new build is
     * reported only once.
     */
    public static final String LAST_CHECKED_BUILT_KEY = "LastWorldDatabaseBuiltImported";
    /**
     * Status codes stored in checkVersionStatus. NOT_DOWNLOADED comes from the constructor, and
     * the others are set by loadVersionInfo.
     */
    public static final int NOT_DOWNLOADED = 0;
    public static final int OK = 1;
    public static final int FILE_DAMAGED = 2;
    public static final int NO_CONNECTION = 3;
    public static final int DOWNLOAD_ERROR = 4;
    private int fileVersion;            // Version of file structure on maps server
    private String lastAiracCycle;      // 2512, if version.info = "lastAiracCycle=2512"
    private int lastBuiltNum;     // 20251213, if version.info = "lastBuiltNum=20251213"
    private String lastNotes;   // Value of the "lastNotes=" line of version.info
    private ArrayList<BuildInfo> availableAiracCycles;    // "availableAiracCycles=cycle,builtNum cycle,builtNum ..."

    // Airac cycles available for download ( e.g. 2305, 2306), user selectable
    private String selectedAiracCycle; // AIRAC cycle selected by user (default lastAiracCycle)
    /**
     * Set together with lastBuiltNum by loadVersionInfo and changed by selectAiracCycle.
     * resetStatus leaves it as it is.
     */
    private int selectedBuiltNum;        // Selected database build num

    public int checkVersionStatus;      // One of above availability codes


    /**
     * Starts with NOT_DOWNLOADED status and an empty, non-null cycle list until loadVersionInfo
     * runs.
     */
    public NavDatabaseVersion()
    {
        fileVersion = 0;
        lastAiracCycle = "";
        lastBuiltNum = 0;
        lastNotes = "";
        availableAiracCycles = new ArrayList<>(5);
        selectedAiracCycle = "";
        selectedBuiltNum = 0;
        checkVersionStatus = NOT_DOWNLOADED;
    }


    /******************************************************************************************
     * Returns if newAiracDatabase contains new database, which was not imported or seen yet
     * @param xc Context
     * @return true = Yes new database available
     ******************************************************************************************/
    public final boolean isNewVersionToImport( Context xc )
    {
        // Any exception from preferences, the download or parsing makes the method answer false.
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( xc );

            // Read if enabled new database version check
            boolean checkNewDatabase = prefs.getBoolean( "checkIfNewDatabaseVersionAvailable", true );
            // When the check is switched off, the method returns before any network access.
            if( ! checkNewDatabase )
                return false;

            // Read navigation database available version
            if( ! loadVersionInfo( xc ) )
                return false;

            // Read last known imported database built number
            int lastImportedBuilt = 0;
            int lastCheckedBuilt = 0;
            try
            {
                // A stored value of another type makes getInt throw; that is swallowed and the
                // checked build stays 0.
                lastCheckedBuilt = prefs.getInt(LAST_CHECKED_BUILT_KEY, 128);
            }
            catch (Exception e)
            {
            }

            // The default of -1 means no import has been recorded, so any positive build exceeds
            // it.
            lastImportedBuilt = prefs.getInt(LAST_IMPORTED_BUILT_KEY, -1);

            // Example: with imported and checked builds 20250101 and a server build of 20250201,
            // the method stores 20250201 as checked and returns true. The next call then returns
            // false until a higher build appears.
            if( lastBuiltNum > lastImportedBuilt && lastBuiltNum > lastCheckedBuilt )
            {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt( LAST_CHECKED_BUILT_KEY, lastBuiltNum );
                // commit writes synchronously, so the checked build is stored before true is
                // returned.
                edit.commit();
                return true;
            }
            return false;
        }

        catch( Exception e )
        {
            return false;
        }
    }


    /******************************************************************************************
     * Returns last version followed by the available versions, newest first, as String array
     * @return String Array with Strings "Version - Date";
     ******************************************************************************************/
    public final String[] getAiracCycleLabels()
    {
        try
        {
            // The array has one slot for the latest cycle plus one for each available cycle.
            String[] airacCycles = new String[availableAiracCycles.size() + 1];
            int idx = 0;
            airacCycles[idx++] = lastAiracCycle + " - " + getCycleDateString( lastAiracCycle );
            // The available cycles are walked backwards from their order in version.info. Example:
            // with lastAiracCycle 2306 and a list of 2304,2305, the labels come out as 2306, 2305,
            // 2304.
            for( int i = availableAiracCycles.size()-1; i >= 0; i-- )
            {
                BuildInfo airacInfo = availableAiracCycles.get( i );
                String dateStr = getCycleDateString( airacInfo.airacCycle );
                airacCycles[idx++] = airacInfo.airacCycle + " - " + dateStr;
            }
            return airacCycles;
        }
        catch( Exception e )
        {
            // This path is also taken when availableAiracCycles is null after resetStatus.
            e.printStackTrace();
            return null;
        }
    }


    // Date of the AIRAC cycle (GMT) as text, or "" if the cycle has no known day
    private static String getCycleDateString( String airacCycle )
    {
        // The parsed value is treated as whole days since the epoch; 0 means no known day.
        int day = NavItem.parseIssueDate( airacCycle );
        if( day == 0 )
            return "";
        Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
        // A GMT calendar keeps the shown date from shifting with the device time zone.
        cal.setTimeInMillis( day * 86400000L );
        return AppUtils.getDateString( cal );
    }


    /******************************************************************************************
     * Returns download ZIP filename
     * @return Download filename
     ******************************************************************************************/
    public final String getZipFileName()
    {
        String zipFile = selectedAiracCycle;
        Log.d("AAA","File name: " + zipFile + ".zip");
        // The name is the selected cycle plus .zip, for example 2305.zip. After resetStatus the
        // name is just .zip.
        return selectedAiracCycle + ".zip";
    }


    /******************************************************************************************
     * Returns last available database build number
     * @return Build number, e.g. last "20091021" or 0
     ******************************************************************************************/
    public final int getLastBuiltNum()
    {
        // Returns 0 after resetStatus or when the lastBuiltNum line failed to parse.
        return lastBuiltNum;
    }


    /******************************************************************************************
     * Returns selected by user navigation database version, airac cycle e.g. 2305
     * @return Selected database version
     ******************************************************************************************/
    public final String getSelectedAiracCycle()
    {
        return selectedAiracCycle;
    }


    /******************************************************************************************
     * Returns build num of selected AIRAC cycle e.g. if selected AIRAC version 2507 return 20250702
     * @return build num or 0
     ******************************************************************************************/
    public final int getSelectedBuiltNum()
    {
        return selectedBuiltNum;
    }


    /******************************************************************************************
     * Downloads version.info from the navigation database server and updates object fields
     *  resulting versions info
     * @param xc Context
     * @return true = valid version info loaded
     ******************************************************************************************/
    public final boolean loadVersionInfo( Context xc )
    {
        // Without a network, the fields are cleared and the status becomes NO_CONNECTION before
        // any download is tried.
        if( ! DownloadNavDatabase.isNetworkAvailable( xc ) )
        {
            resetStatus( NavDatabaseVersion.NO_CONNECTION );
            return false;
        }

        // Download info file text
        String infoStr = AppUtils.downloadTextHttps( PreferenceManager.getDefaultSharedPreferences( xc )
                .getString( NavDatabaseImporter.SERVER_URL_KEY, NAV_DATABASE_DIRECTORY ), NAV_DATABASE_INFO_FILE_NAME );
        // The server URL comes from preferences under SERVER_URL_KEY, with NAV_DATABASE_DIRECTORY
        // as the default. An empty response counts as DOWNLOAD_ERROR.
        if( infoStr.length() <= 0 )
        {
            resetStatus( NavDatabaseVersion.DOWNLOAD_ERROR );
            return false;
        }

        // Parse info and parse information
        String[] lines = infoStr.split("[\n\r]+");
        // The text is split on runs of CR and LF, so CRLF endings and blank lines give no extra
        // entries. Fields are not cleared first, so a key missing from this file keeps its value
        // from an earlier load.
        for( int i = 0; i < lines.length; i++ )
        {
            String line = lines[i];
            // Lines without '=' or with nothing after it are skipped. Only the text up to a second
            // '=' is kept as the value.
            String[] parts = line.split("[=]");
            if( parts.length < 2 )
                continue;

            // Unknown keys fall through the switch and are ignored.
            switch( parts[0] )
            {

                case "fileVersion":
                    try
                    {
                        fileVersion = Integer.valueOf(parts[1]);
                    }
                    catch( NumberFormatException e )
                    {
                        e.printStackTrace();
                        fileVersion = 0;
                        // Setting i to lines.length ends the loop. fileVersion stays 0, so the
                        // final check reports FILE_DAMAGED.
                        i = lines.length;
                        continue;               // Error, skip
                    }
                    break;

                case "lastAiracCycle":
                    // A wrong length returns at once with FILE_DAMAGED. A non-numeric
                    // four-character value instead empties lastAiracCycle and stops parsing, which
                    // also ends in FILE_DAMAGED.
                    if( parts[1].length() != 4) // Must be xxyy e.g. 2304
                    {
                        resetStatus( FILE_DAMAGED );    // Error
                        return false;
                    }
                    try
                    {
                        Integer.valueOf( parts[1] ); // May thrown exception
                        lastAiracCycle = parts[1];
                        selectedAiracCycle = parts[1];
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                        lastAiracCycle = "";
                        i = lines.length;           // Error, skip
                    }
                    break;

                case "lastBuiltNum":
                    try
                    {
                        // A parsed build sets both the latest and the selected build number, so
                        // the newest cycle is preselected.
                        selectedBuiltNum = lastBuiltNum = Integer.valueOf( parts[1] );
                    }
                    catch( NumberFormatException e )
                    {
                        e.printStackTrace();
                        lastBuiltNum = 0;
                        // valueOf threw before the assignment, so selectedBuiltNum keeps its old
                        // value while lastBuiltNum is zeroed. Ending the loop leads to
                        // FILE_DAMAGED.
                        i = lines.length;           // Error, skip
                    }
                    break;

                case "lastNotes":
                    if( parts[1] == null )
                        lastNotes = "";
                    else
                        lastNotes = parts[1];
                    break;

                case "availableAiracCycles":        // Load all available cycles
                    // Each occurrence of this key replaces the whole list rather than adding to
                    // it.
                    if( availableAiracCycles == null )
                        availableAiracCycles = new ArrayList<>(5);
                    else
                        availableAiracCycles.clear();
                    if( parts[1] != null && ! parts[1].isEmpty() )
                    {
                        String[] cycles = parts[1].split("[ ]+");
                        if( cycles != null && cycles.length > 0 )
                        {
                            for( int ic = 0; ic < cycles.length; ic++ )
                            {
                                try
                                {
                                    String[] cycleParts = cycles[ic].split("[,]");
                                    // Each space-separated token must be cycle,builtNum with a
                                    // four-character cycle, for example 2305,20250417. Other
                                    // tokens are skipped silently.
                                    if( cycleParts.length == 2 && cycleParts[0].length() == 4 )
                                    {
                                        // A non-numeric cycle or build throws here, and only that
                                        // token is dropped by the catch below.
                                        Integer.valueOf(cycleParts[0]); // Test for existing cycle
                                        int builtNum = Integer.valueOf(cycleParts[1]);
                                        BuildInfo airacVersion = new BuildInfo();
                                        airacVersion.airacCycle = cycleParts[0];
                                        airacVersion.builtNum = builtNum;
                                        availableAiracCycles.add(airacVersion);
                                    }
                                }
                                catch( Exception e )
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                        availableAiracCycles = null;
                    break;
            }
        }

        // Success needs a positive file version, a positive build and a non-empty latest cycle.
        // Notes and available cycles are optional.
        if( fileVersion > 0 && lastBuiltNum > 0 && ! lastAiracCycle.isEmpty() )
        {
            checkVersionStatus = OK;
            return true;
        }

        // Any earlier parse error reaches this point and clears every version field.
        resetStatus( FILE_DAMAGED );
        return false;
    }


    /******************************************************************************************
     * Set selected by user Airac cycle and related BuiltNum
     * @param version_ Selected version to download
     ******************************************************************************************/
    public final void selectAiracCycle( String version_ )
    {
        // The cycle is stored even if it matches nothing known. In that case selectedBuiltNum
        // keeps its previous value.
        selectedAiracCycle = version_;
        if( version_.equalsIgnoreCase( lastAiracCycle ) )
        {
            selectedBuiltNum = lastBuiltNum;
            return;
        }
        // Reached only for cycles other than the latest one, and it needs availableAiracCycles
        // filled by loadVersionInfo. The first case-insensitive match wins.
        for( int i = 0; i < availableAiracCycles.size(); i++ )
        {
            BuildInfo airacVersion = availableAiracCycles.get( i );
            if( version_.equalsIgnoreCase( airacVersion.airacCycle ) )
            {
                selectedBuiltNum = airacVersion.builtNum;
                break;
            }
        }
    }


    /******************************************************************************************
     * Resets version fields
     * @param status_ New status
     ******************************************************************************************/
    public final void resetStatus( int status_ )
    {
        // The selected build number is not touched here, unlike the other version fields.
        fileVersion = 0;
        lastAiracCycle = "";
        lastBuiltNum = 0;
        lastNotes = "";
        // Null rather than empty, so callers that read the list must cope with that.
        availableAiracCycles = null;
        checkVersionStatus = status_;
        selectedAiracCycle = "";         // Nothing selected
    }

}
