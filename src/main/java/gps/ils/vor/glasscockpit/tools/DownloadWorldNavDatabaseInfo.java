/*
 * Downloads and parses a small key=value info file describing the downloadable world navigation
 * database: file version, latest AIRAC cycle and its build number, notes, and older cycles with
 * their builds. readInfo must run first, because it fills the fields, sets checkVersionStatus and
 * makes the latest cycle the default selection. After that, getAvailableAiracCycles lists the
 * choices and selectAiracCycle picks the build to download. Two build numbers kept in the default
 * shared preferences, last checked and last imported, decide whether a newer build is offered and
 * whether the local database counts as current.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////
// Structure for information about downloadable world NAV database
// - based on file found at WD_HTTP_INFO_FILE_NAME
////////////////////////////////////////////////////////////////////
public class DownloadWorldNavDatabaseInfo
    {
    /**
     * Name of the info file that readInfo requests from the download server.
     */
    public static final String WD_HTTP_INFO_FILE_NAME = "version.info";
    // Returned from checkVersionStatus
    public static final int NOT_DOWNLOADED = 0; // Function not called
    public static final int OK = 1; // Downloaded from the server and OK
    public static final int FILE_DAMAGED = 2;
    public static final int NO_CONNECTION = 3;
    public static final int DOWNLOAD_ERROR = 4;
    /**
     * Keys into the default shared preferences; the checked-build key is read with a fallback of
     * 128 and the imported-build key with -1.
     */
    public static final String LAST_CHECKED_BUILT_KEY = "LastWorldDatabaseBuiltImported";
    public static final String LAST_IMPORTED_BUILT_KEY = "LastImportedWorldDatabaseBuilt";
    // Members
    private int fileVersion;
    private String lastAiracCycle;
    private int lastBuiltNum;
    private String lastNotes;
    private ArrayList<AiracCycle> availableAiracCycles;
    // Info about selected AIRAC cycle
    private String selectedAiracCycle; // Selected to be downloaded
    private int selectedBuiltNum; // Identify the database
    public int checkVersionStatus; // One of NOT_DOWNLOADED, OK, FILE_DAMAGED, NO_CONNECTION, DOWNLOAD_ERROR
    ////////////////////////////////////////////////////////////////////
    // Constructor
    public DownloadWorldNavDatabaseInfo()
        {
        fileVersion = 0;
        lastAiracCycle = "";
        lastBuiltNum = 0;
        lastNotes = "";
        availableAiracCycles = new ArrayList<>(5);
        // Info about selected AIRAC cycle
        selectedAiracCycle = "";
        selectedBuiltNum = 0; // Identify the database
        checkVersionStatus = NOT_DOWNLOADED;
        }
    public boolean checkIfNewVersionAvailable(Context context, boolean markChecked)
        {
        try
            {
            SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
            // This preference can switch the check off; it defaults to on, and when off the method
            // returns false without any network access.
            if (!sharedPref.getBoolean("checkIfNewDatabaseVersionAvailable", true))
                return false;
            boolean status = readInfo(context); // To get info about available AIRAC cycles
            if (!status)
                return false;
            int lastImportedBuiltNumber = getLastImportedBuiltNumber(sharedPref);
            // Example: a stored value of 128 and a latest build of 130 give true and, with
            // markChecked, store 130, so later calls return false until a build above 130 appears.
            // Any exception gives false.
            if (lastBuiltNum > lastImportedBuiltNumber)
                {
                if (markChecked)
                    setLastCheckedBuiltNumber(sharedPref, lastBuiltNum);
                return true;
                }
            }
        catch (Exception e) { }
        return false;
        }
    public String getAiracCycleInfoStr(String airacCycle)
        {
        return airacCycle + " - " + NavItem.getEffectiveDateStringFromAiracCycle(airacCycle);
        }
    public String[] getAvailableAiracCycles()
        {
        try
            {
            // One slot more than the list for the latest cycle; throws when an empty available
            // cycles value left the list null, giving null.
            String[] info = new String[availableAiracCycles.size() + 1];

            // Add the latest cycle first
            info[0] = getAiracCycleInfoStr(lastAiracCycle);

            // Add the rest in reverse order
            int j = 1;
            // The latest cycle goes first, then the stored list from its end: latest L with list
            // [A, B] gives [L, B, A].
            for (int i = availableAiracCycles.size() - 1; i >= 0; --i)
                {
                String airacCycejlString = availableAiracCycles.get(i).airacCycle;
                info[j++] = getAiracCycleInfoStr(airacCycejlString);
                }

            return info;
            }
        catch (Exception e)
            {
            e.printStackTrace();
            return null;
            }
        }
    public String getDatabaseFileName()
        {
        Log.d("AAA", "File name: " + selectedAiracCycle + ".zip");
        // Names the archive after the selected cycle, so "2403" gives "2403.zip".
        return selectedAiracCycle + ".zip"; // Add zip extension
        }
    public int getLastBuiltNum()
        {
        return lastBuiltNum;
        }
    public int getLastImportedBuiltNumber(SharedPreferences sharedPref)
        {
        try
            {
            // Reads LAST_CHECKED_BUILT_KEY, falling back to 128 when it is absent; a read failure,
            // such as a stored value of another type, gives 0.
            return sharedPref.getInt(LAST_CHECKED_BUILT_KEY, 128);
            }
        catch (Exception e)
            {
            return 0;
            }
        }

    public String getSelectedAiracCycle()
        {
        return selectedAiracCycle;
        }
    public int getSelectedBuildNum()
        {
        return selectedBuiltNum;
        }
    public static boolean isDatabaseUpToDate(SharedPreferences sharedPref)
        {
        // Current when the imported build is at least the checked build; before any import the -1
        // fallback against the 128 fallback gives false.
        int d = sharedPref.getInt(LAST_CHECKED_BUILT_KEY, 128);
        int imported = sharedPref.getInt(LAST_IMPORTED_BUILT_KEY, -1);
        return imported >= d;
        }
    public boolean readInfo(Context context)
        { // Download and parse the version info file
        // Each failure path resets the parsed fields through setBad and records why: no network,
        // an empty download, or content that analyzeFile rejects. On success analyzeFile has
        // already set checkVersionStatus to OK.
        if (!DownloadNavDatabase.isNetworkAvailable(context))
            {
            setBad(NO_CONNECTION);
            return false;
            }
        String version = AppUtils.downloadTextHttps("https://www.navdata.example/downloads/worlddatabase/lfa", WD_HTTP_INFO_FILE_NAME);
        if (version.length() <= 0)
            {
            setBad(DOWNLOAD_ERROR);
            return false;
            }
        // Extract
        boolean ok = analyzeFile(version);
        if (!ok)
            {
            setBad(FILE_DAMAGED);
            return false;
            }

        return true;
        }
    public boolean selectAiracCycle(String airacCycle)
        { // Retrieve the database built number
        // Names are compared ignoring case, the latest cycle first and then the list in stored
        // order. On a miss the name is still stored, selectedBuiltNum keeps its previous value,
        // and the method returns false.
        selectedAiracCycle = airacCycle;
        // First check if corresponds to the latest
        if (airacCycle.equalsIgnoreCase(lastAiracCycle))
            {
            selectedBuiltNum = lastBuiltNum;
            return true;
            }

        // Search other available
        for (int i = 0; i < availableAiracCycles.size(); ++i)
            {
            AiracCycle ac = availableAiracCycles.get(i);
            if (airacCycle.equalsIgnoreCase(ac.airacCycle))
                {
                selectedBuiltNum = ac.builtNum;
                return true;
                }
            }

        return false;
        }
    //////////////////////////////////////////////////////////////////////////
    // Private methods
    //////////////////////////////////////////////////////////////////////////////////////////////
    private void setLastCheckedBuiltNumber(SharedPreferences sharedPref, int builtNumber)
        {
        // commit writes synchronously, so the value is stored before this method returns.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(LAST_CHECKED_BUILT_KEY, builtNumber);
        editor.commit();
        }
    public static void setLastImportedBuiltNum(SharedPreferences sharedPref, int builtNumber)
        {
        // Stores the build that isDatabaseUpToDate compares against the checked build.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(LAST_IMPORTED_BUILT_KEY, builtNumber);
        editor.commit();
        }
    private boolean analyzeFile(String fileContent)
        {
        // Splitting on runs of CR and LF drops blank lines. split also removes trailing empty
        // parts, so "lastNotes=" gives one part and is skipped, and only the text before a second
        // '=' is kept: "lastNotes=a=b" stores "a". Unknown keys are ignored, and keys missing from
        // the file leave their fields unchanged.
        String lines[] = fileContent.split("[\n\r]+");
        // Parse lines
        for (int i = 0; i < lines.length; ++i)
            {
            String[] terms = lines[i].split("[=]");
            if (terms.length >= 2)
                {
                // A bad fileVersion, lastBuiltNum or lastAiracCycle stops parsing at once; notes
                // and the cycle list never do.
                switch (terms[0])
                    {
                    case "fileVersion":
                        if (!setFileVersion(terms[1]))
                            return false; // Bad fileVersion
                        break;

                    case "lastBuiltNum":
                        if (!setLastBuiltNum(terms[1]))
                            return false; // Bad lastBuiltNum
                        break;

                    case "lastAiracCycle":
                        if (!setLastAiracCycle(terms[1]))
                            return false; // Bad Airac
                        break;

                    case "lastNotes":
                        setLastNotes(terms[1]);
                        break;

                    case "availableAiracCycles":
                        setAvailableAiracCycles(terms[1]); // Bad update has no impact
                        break;
                    }
                }
            }
        // This is where a file lacking any required field is rejected, even if every line it does
        // contain parsed.
        if (!validate())
            return false;
        checkVersionStatus = OK;
        return true; // OK
        }
    private boolean setAvailableAiracCycles(String line)
        {
        availableAiracCycles.clear();
        if (line == null || line.isEmpty())
            {
            availableAiracCycles = null;
            return false;
            }

        // Entries are space-separated "cycle,build" pairs whose cycle has four characters and is
        // numeric; a malformed entry is logged and skipped on its own, so "2401,5 24X1,6 2402,7"
        // keeps 2401 and 2402.
        String[] airacCycles = line.split("[ ]+");
        if (airacCycles == null || airacCycles.length == 0)
            return false;
        for (int i = 0; i < airacCycles.length; ++i)
            {
            try
                {
                String cycles[] = airacCycles[i].split("[,]");
                if (cycles.length == 2 && cycles[0].length() == 4)
                    {
                    Integer.valueOf(cycles[0]).intValue(); // Cycle must be numeric
                    int builtNum = Integer.valueOf(cycles[1]).intValue();
                    AiracCycle airacCycle = new AiracCycle(cycles[0], builtNum);
                    availableAiracCycles.add(airacCycle);
                    }
                }
            catch (Exception e)
                {
                e.printStackTrace();
                }
            }
        return true;
        }
    private void setBad(int status)
        {
        // Resets the parsed values to their constructor defaults and stores the failure code in
        // checkVersionStatus.
        fileVersion = 0;
        lastAiracCycle = "";
        lastBuiltNum = 0;
        lastNotes = "";
        availableAiracCycles = new ArrayList<>(5);
        checkVersionStatus = status;
        selectedAiracCycle = "";
        }
    private boolean setFileVersion(String line)
        {
        try
            {
            fileVersion = Integer.valueOf(line).intValue();
            return true;
            }
        catch (NumberFormatException e)
            {
            e.printStackTrace();
            fileVersion = 0;
            return false;
            }
        }
    private boolean setLastAiracCycle(String line)
        {
        try
            {
            // Accepts exactly four characters that parse as an integer, such as "2403"; "203" and
            // "24A3" are rejected.
            if (line.length() != 4)
                return false;
            Integer.valueOf(line).intValue(); // Cycle must be numeric
            lastAiracCycle = line;
            selectedAiracCycle = line; // Set default value
            return true;
            }
        catch (Exception e)
            {
            e.printStackTrace();
            lastAiracCycle = "";
            return false;
            }
        }
    private boolean setLastBuiltNum(String line)
        {
        try
            {
            // Zero or negative builds parse here but are rejected later by validate.
            lastBuiltNum = Integer.valueOf(line).intValue();
            selectedBuiltNum = lastBuiltNum; // Set default value
            return true;
            }
        catch (NumberFormatException e)
            {
            e.printStackTrace();
            lastBuiltNum = 0;
            return false;
            }
        }
    private void setLastNotes(String line)
        {
        if (line == null)
            {
            lastNotes = "";
            return;
            }
        lastNotes = line;
        }
    private boolean validate()
        {
        if (fileVersion <= 0)
            return false;
        if (lastBuiltNum <= 0)
            return false;
        if (lastAiracCycle.isEmpty())
            return false;
        return true;
        }
    ////////////////////////////////////////////////////////////////////
    // Structure representing AIRAC cycle
    public static class AiracCycle
        {
        /**
         * One older cycle from the availableAiracCycles line, with the build number that
         * selectAiracCycle copies into selectedBuiltNum when it is chosen.
         */
        public String airacCycle;
        public int builtNum;
        public AiracCycle(String airacCycle, int builtNum)
            {
            this.airacCycle = airacCycle;
            this.builtNum = builtNum;
            }
        }
    }
