package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Describes one selectable data file as source type, directory path and file name, plus the suffix
 * used to strip the extension.
 */
public class FileSource
{
    public static final int UNDEFINED = 0;                       // File source is not specified
    public static final int ASSETS = 1;                          // File is in android assets
    public static final int USER_DEFINED = 2;                    // User defined file

    private String suffix;                                       // Suffix of requested files

    public int type = UNDEFINED;                                 // File source
    public String path = "";                                     // Path exluding file name
    public String fileName = "";                                 // File name

/***************************************************************************
 * In prefs: prefix.type, prefix.path, prefix.fileName, prefix.appendix
 */

/***************************************************************************
 *
 * Static get methods
 */


    // Returns all available file sources as array of FileSource, sorted by file name.
    // if return is null, no source available
    //
    // suffix specifies requested file, e.g. "hgt"
    // assetPath specifies android assets path, e.g. "maps", empty = no asset path search
    // userPath specifies user defined path, empty = no user defined path search
    //
    public static FileSource[] getAllFileSources(Context context, String suffix, String assetPath, String userPath)
    {
        ArrayList<FileSource> result = new ArrayList<>();
        int i;

        if(!assetPath.isEmpty())
        {
            try
            {
                AssetManager am = context.getResources().getAssets();
                // Any failure while listing assets is swallowed, so a bad asset path just
                // contributes no entries.
                String files[] = am.list(assetPath);
                if(files != null)
                    for(i = 0; i < files.length; i++)
                        if(endsWith(files[i], suffix))
                        {
                            FileSource fs = new FileSource(suffix);
                            fs.type = FileSource.ASSETS;
                            fs.path = assetPath;
                            fs.fileName = files[i];
                            result.add(fs);
                        }
            }
            catch(Exception e)
            {
            }
        }

        if(!userPath.isEmpty())
        {
            try
            {
                File dir = new File(userPath);
                // The user directory is created if missing so that later writes there succeed, and
                // listing an empty new directory yields no entries.
                dir.mkdirs();
                // listFiles can return null on an unreadable path, and then this source adds
                // nothing.
                File[] files = dir.listFiles();
                if(files != null)
                    for(File file : files)
                        if(file.isFile())
                        {
                            String name = file.getName();
                            if(endsWith(name, suffix))
                            {
                                FileSource fs = new FileSource(suffix);
                                fs.type = FileSource.USER_DEFINED;
                                fs.path = userPath;
                                fs.fileName = name;
                                result.add(fs);
                            }
                        }
            }
            catch(Exception e)
            {
            }
        }

        // An empty result is reported as null rather than an empty array, so callers must check
        // for null.
        if(result.size() == 0)
            return null;

        CompareFile comp = new CompareFile();
        try
        {
            // Sorting is by file name only, ignoring case, so asset and user files with the same
            // name end up adjacent and their order is not defined by type.
            Collections.sort(result, comp);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return result.toArray(new FileSource[result.size()]);
    }



/***************************************************************************
 *
 * Public static methods
 */


    // Returns fileName without "."suffix, if it ends with it; otherwise fileName unchanged
    public static String getFilenameWithoutAppendix(String fileName, String suffix)
    {
        try
        {
            // The extra 1 removes the dot, e.g. "N50E014.hgt" with suffix "hgt" gives "N50E014".
            // An empty suffix matches every name and would cut off the last character.
            if(endsWith(fileName, suffix))
                return fileName.substring(0, fileName.length() - suffix.length() - 1);
            return fileName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return fileName;
    }


/***************************************************************************
 *
 * Constructor
 */

    public FileSource(String suffix)
    {
        this.suffix = suffix;
    }


/***************************************************************************
 *
 * File source methods
 */


    // Returns filename without appendix
    public String getFilenameWithoutAppendix()
    {
        return getFilenameWithoutAppendix(fileName, suffix);
    }


/***************************************************************************
 *
 * Returns true if both file sources point to the same file
 */

    public boolean isEqual(FileSource fs)
    {
        if(type != fs.type)
            return false;

        // Path and name are compared ignoring case, so "Maps/A.hgt" and "maps/a.hgt" count as the
        // same file.
        if(!path.equalsIgnoreCase(fs.path))
            return false;

        if(!fileName.equalsIgnoreCase(fs.fileName))
            return false;

        return true;
    }


/***************************************************************************
 *
 * Prefs methods
 */


    public void loadFromPrefs(SharedPreferences prefs, String prefix, int defSource, String defPath, String defFile, String defAppendix)
    {
        // Keys are prefix plus ".type", ".path", ".fileName" and ".appendix", and they must match
        // saveToPrefs exactly or stored values are lost.
        type = prefs.getInt(prefix + ".type", defSource);
        path = prefs.getString(prefix + ".path", defPath);
        fileName = prefs.getString(prefix + ".fileName", defFile);
        suffix = prefs.getString(prefix + ".appendix", defAppendix);
    }


    public void saveToPrefs(SharedPreferences.Editor editor, String prefix)
    {
        // Only queues the values, and the caller must apply or commit the editor.
        editor.putInt(prefix + ".type", type);
        editor.putString(prefix + ".path", path);
        editor.putString(prefix + ".fileName", fileName);
        editor.putString(prefix + ".appendix", suffix);
    }


/*****************************************************************************
 *
 * Compares 2 files
 */

    static class CompareFile implements Comparator<FileSource>
    {
        public int compare(FileSource fs1, FileSource fs2)
        {
            return fs1.fileName.compareToIgnoreCase(fs2.fileName);
        }
    }


/***************************************************************************
 *
 * Static methods
 */


    public static boolean endsWith(String path, String appendix)
    {
        // An empty name never matches, while an empty suffix matches any non-empty name. The dot
        // is added here, so callers pass the suffix without it.
        if(path.isEmpty())
            return false;
        if(appendix.isEmpty())
            return true;
        // Matching ignores case, so "A.HGT" matches suffix "hgt".
        String pth = path.toLowerCase();
        String app = "." + appendix.toLowerCase();
        return pth.endsWith(app);
    }

}
