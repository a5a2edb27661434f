/*
 * Downloads a key=value text listing of world navigation database builds and keeps the latest
 * AIRAC cycle, its build number, notes and a list of older cycle/build pairs. ReadInfo checks
 * connectivity, downloads the text and hands it to analyzeFile, which sends each recognised key to
 * a setter and then runs validate. Any failure goes through SetBad, which clears the parsed data
 * and records the reason in checkVersionStatus. The selected cycle and build start at the latest
 * ones; selectAiracCycle can switch them, and getDatabaseFileName builds its name from the
 * selection. Build numbers seen and imported are kept in shared preferences under the two keys
 * below.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;

import java.util.ArrayList;

public class ImportWorldNavDatabaseInfo   {
    private int fileVersion = 0;
    private String lastAiracCycle="";
    private int lastBuiltNum = 0;
    private String lastNotes="";
    /**
     * Older cycle/build pairs in the order they appear in the file; null after SetBad or when the
     * listing value is empty.
     */
    private ArrayList<AiracCycle> availableAiracCycles = new ArrayList<>(5);

    /**
     * Holds one of the constants below; only a successful analyzeFile sets OK, and every failure
     * path sets it through SetBad.
     */
    public int checkVersionStatus = 0;
    public final static int NOT_DOWNLOADED = 0;
    public final static int OK = 1;
    public final static int FILE_DAMAGED = 2;
    public final static int NO_CONNECTION = 3;
    public final static int DOWNLOAD_ERROR = 4;



    /**
     * The checked key stores the newest build seen by a marked check; the imported key is written
     * only by setLastImportedBuiltNum.
     */
    public final static String LAST_CHECKED_BUILT_KEY = "LastWorldDatabaseBuiltImported";
    public final static String LAST_IMPORTED_BUILT_KEY = "LastImportedWorldDatabaseBuilt";

    private String selectedAiracCycle=""; // Cycle of the selected airac
    private int selectedBuiltNum=0;
    /**
     * Wipes the results of a partial parse so a failed read leaves no mix of old and new values.
     */
    private void SetBad(int s)
    {
       fileVersion = 0;
       lastAiracCycle="";
       lastBuiltNum = 0;
       lastNotes = "";
       availableAiracCycles = null;
       checkVersionStatus = s;
       selectedAiracCycle = "";
    }
    /**
     * Returns true only after a full successful parse; the connection test comes first so no
     * download is tried while offline.
     */
    public boolean ReadInfo(Context c)
    {
        if (!DownloadNavDatabase.CheckInternetConnection(c))
        {
            SetBad(NO_CONNECTION);
            return false;
        }
        String fileContent = AppUtils.downloadTextHttps("https://downloads.example/downloads/worlddatabase/list","version.info");
        // An empty reply counts as a download error rather than a damaged file.
        if (fileContent.length()<=0)
        {
            SetBad(DOWNLOAD_ERROR);
            return false;
        }

        if (!analyzeFile(fileContent))
        {
            SetBad(FILE_DAMAGED);
            return false;
        }
        return true;

    }
    private boolean analyzeFile(String fileContent) {
        // Splits on runs of CR and LF, so Windows line endings and blank lines give no extra
        // entries, e.g. "fileVersion=3\r\n\r\nlastBuiltNum=142" gives two lines.
        String[] lines = fileContent.split("[\n\r]+");
        for (int i = 0; i < lines.length; i++) {
            // Lines with no '=' give one item and are skipped; only the text between the first and
            // second '=' is used, so "lastNotes=a=b" keeps "a".
            String[] items = lines[i].split("[=]");
            if (items.length >= 2)
            {
                // Unknown keys are ignored and a repeated key overwrites the earlier value; only
                // bad numeric or cycle values abort the whole parse, while bad cycle lists and
                // notes never do.
                switch (items[0])
                {
                    case "fileVersion":
                      if (!setFileVersion(items[1]))
                          return false;
                      break;
                    case "lastBuiltNum":
                        if (!setLastBuiltNum(items[1]))
                            return false;
                        break;
                    case "availableAiracCycles":
                        setAvailableAiracCycles(items[1]);
                        break;
                    case "lastAiracCycle":
                        if  (!setLastAiracCycle(items[1]))
                            return false;
                        break;

                    case "lastNotes":
                         setLastNotes(items[1]);
                        break;
                }
            }
        }
        if (validate())
        {
            checkVersionStatus = OK;
            return true;
        }
        return false; // Something is wrong
    }

    /**
     * Available cycles and notes are optional; a file passes only with a positive version, a
     * positive build number and a latest cycle.
     */
    private boolean validate() {
        if (fileVersion <=0)
            return  false;
        if (lastBuiltNum<=0)
            return  false;
        if (lastAiracCycle.isEmpty())
            return false;
        return  true;
    }

    private boolean setFileVersion(String s) {
       try
       {
           // Integer.valueOf throws on anything but an integer, e.g. "3" gives 3 while "3a" makes
           // the parse fail.
           int fileVersion = Integer.valueOf(s);
           this.fileVersion = fileVersion;
           return  true;
       }
       catch (NumberFormatException e)
       {
           e.printStackTrace();
           fileVersion = 0;
           return  false;
       }
    }

    private boolean setLastAiracCycle(String s) {
        try
        {
            // The cycle must be exactly four characters that parse as an integer, e.g. "2203"
            // passes while "22030" or "22ab" fails; the parsed number is only a check and the
            // string is what gets stored.
            if(s.length()!=4)
                return  false;
            int airacCycle = Integer.valueOf(s);
            lastAiracCycle = s;
            // Makes the latest cycle the default selection.
            selectedAiracCycle = s;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            lastAiracCycle = "";
            return  false;
        }
        return  true;
    }
    private boolean setLastBuiltNum(String s) {
        try
        {
            int fileVersion = Integer.valueOf(s);
            lastBuiltNum = fileVersion;
            // Keeps the default selected build in step with the latest one.
            selectedBuiltNum = fileVersion;
            return  true;
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            lastBuiltNum = 0;
            return  false;
        }
    }
    private void setLastNotes(String s) {
        if (s == null)
            lastNotes = "";
        else
            lastNotes = s;
    }
    private boolean setAvailableAiracCycles(String s) {
        // The list is rebuilt on each call, so a repeated key replaces all earlier pairs.
        availableAiracCycles = new ArrayList<>(5);
        if (s == null || s.isEmpty())
        {
            availableAiracCycles = null;
            return  false;
        }
        // Entries are separated by spaces, each written as "cycle,build", e.g. "2201,130 2202,135"
        // gives two AiracCycle objects; a malformed entry is skipped on its own and does not fail
        // the rest.
        String[] items = s.split("[ ]+");
        if (items == null || items.length==0)
            return  false; // Contradiction should be valid at least one cycle
        for (int i = 0; i < items.length; i++) {
            try {
                String[] pair = items[i].split("[,]");
                if (pair.length != 2)
                    continue; // Should be cycle and buildnum pair
                if (pair[0].length()!=4)
                    continue;
                int airacCycle = Integer.valueOf(pair[0]);
                int buildNum = Integer.valueOf(pair[1]);
                AiracCycle airacCycle1 = new AiracCycle(pair[0],buildNum);
                availableAiracCycles.add(airacCycle1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }
    /**
     * Reads the build number under the checked key, with 128 if it is absent and 0 if the read
     * throws, for example when the stored value is not an int.
     */
    public int GetLastImportedBuiltNumber(SharedPreferences pref)
    {
        try {
             return  pref.getInt(LAST_CHECKED_BUILT_KEY,128);
        }
        catch (Exception e)
        {
            return  0;
        }

    }
    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    private void SetLastCheckedBuiltNumber(SharedPreferences pref, int buildNum)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(LAST_CHECKED_BUILT_KEY, buildNum);
        ed.commit();
    }
    static public void setLastImportedBuiltNum(SharedPreferences pref, int buildNum)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(LAST_IMPORTED_BUILT_KEY, buildNum);
        ed.commit();
    }
    static public  boolean isDatabaseUpToDate(SharedPreferences pref)
    {
        // Lets assume that last version at the startup was  128
        int lastCheckedBuiltNum = pref.getInt(LAST_CHECKED_BUILT_KEY,128);
        // With nothing imported yet, -1 is compared with the checked value or 128, so the result
        // is false.
        int lastImported = pref.getInt(LAST_IMPORTED_BUILT_KEY,-1);
        return  (lastImported >= lastCheckedBuiltNum);
    }
    /**
     * Returns true only when the check preference is on, the listing reads cleanly and its build
     * is newer than the stored one. When mark is set, the newer build is saved so
     * isDatabaseUpToDate compares against it later. Any exception yields false.
     */
    public boolean CheckIfNewVersionAvailable(Context c, boolean mark)
    {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
            boolean checkEnabled = pref.getBoolean("checkIfNewDatabaseVersionAvailable",true);
            if (!checkEnabled)
                return false;
            if (!ReadInfo(c))
                return  false;
             int lastImportedBuiltNumber = GetLastImportedBuiltNumber(pref);
            // E.g. stored 140 and listed 142 gives true, and with mark set 142 is saved.
            if (lastBuiltNum > lastImportedBuiltNumber)
            {
                // New version available, remember it as checked
                if (mark)
                    SetLastCheckedBuiltNumber(pref,lastBuiltNum);
                return  true;
            }

        }
        catch (Exception e)
        {

        }


        return  false;
    }

    /**
     * One older cycle string together with its build number.
     */
    public static class   AiracCycle
    {
       public  String airacCycle="";
       public  int builtNum = 0;

       public AiracCycle( String c, int b)
       {
           airacCycle = c;
           builtNum = b;
       }
    };

    public int getSelectedBuildNum()
    {
        return selectedBuiltNum;
    }
    public String getSelectedAiracCycle()
    {
        return selectedAiracCycle;
    }
    public int getLastBuiltNum()
    {
        return lastBuiltNum;
    }

    /**
     * Appends the effective date that NavItem derives from the cycle, e.g. "2203 - " followed by
     * that date.
     */
    public String getAiracCycleInfoStr(String airacCycle)  // airac e.g. "2022", followed by its effective date
    {
        return airacCycle +" - "+ NavItem.GetEffectiveDateStringFromAiracCycle(airacCycle);
    }

    /**
     * The array is one longer than the list: the latest cycle comes first and the older ones
     * follow in reverse file order, e.g. latest "2203" with list [2201, 2202] gives 2203, 2202,
     * 2201.
     */
    public String[] getAvailableAiracCycles()
    { // First entry is last
        String[] cycles = new String[availableAiracCycles.size()+1];
        int i = 0;
        cycles[i++] = getAiracCycleInfoStr(lastAiracCycle);
        for (int k = availableAiracCycles.size()-1; k>=0; k--)
        {
            cycles[i++] = getAiracCycleInfoStr(availableAiracCycles.get(k).airacCycle);
        }
        return cycles;
    }
    /**
     * Stores s even when no match is found, so getDatabaseFileName follows it anyway; it compares
     * case-insensitively with the raw cycle strings, not the dated strings from
     * getAvailableAiracCycles. If no cycle matches, it returns false and selectedBuiltNum keeps
     * its old value.
     */
    public boolean selectAiracCycle(String s)
    {
        selectedAiracCycle = s;
        if (s.equalsIgnoreCase(lastAiracCycle))
        {
            selectedBuiltNum = lastBuiltNum;
            return  true;
        }
        for (int i = 0; i < availableAiracCycles.size(); i++) {
            AiracCycle ac = availableAiracCycles.get(i);
            if (s.equalsIgnoreCase(ac.airacCycle))
            {
                selectedBuiltNum = ac.builtNum;
                return true;
            }
        }
        return  false;
    }
    public String getDatabaseFileName()
    {
        Log.d("AAA","File name: "+selectedAiracCycle+".zip");
        // E.g. a selected cycle of "2203" gives "2203.zip".
        return selectedAiracCycle+".zip";
    }
}
