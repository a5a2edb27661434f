/*
 * Finds the documents for one airport and opens them. Both plate directories for the airport
 * (types 1 and 2) are scanned for files ending in .pdf, .png, .jpg or .www, ignoring case. With no
 * match a toast is shown, a single match opens at once, and several matches are offered in a menu
 * dialog, sorted by name, whose pick opens the same way. Opening goes by extension: PDFs go to the
 * PDF activity, pictures to the picture viewer, and .www files are read as a URL and handed to the
 * system viewer.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.PictureViewer;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Documents
    {
    /**
     * Expects data of the form "country;icao", so "A;B" gives country "A" and code "B", and any
     * fields after the second are ignored. Empty data, a single field or any exception gives
     * false; otherwise this returns what show returns, using a fixed request code.
     */
    public static boolean showAirportPlate(Context context, String data, Activity parentActivity, boolean showAsDlg)
        {
        try
            {
            if (Tools.isEmpty(data))
                return false;
            String[] elements = data.split("[;]");
            if (elements.length < 2)
                return false;
            String country = elements[0];
            String icao = elements[1];
            return show(context, parentActivity, country, icao,
                    10119, showAsDlg);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            return false;
            }
        }
    /** Returns true, if processed, data points to valid link
     */
    public static boolean show(Context context, Activity parentActivity, String country, String icao, int requestCode, boolean showAsDlg)
        {
        // An empty code returns false before any directory is touched. Otherwise the match count
        // picks the path: 0 shows a toast naming the type-1 directory, 1 opens that file, and 2 or
        // more opens the chooser and returns true before anything has been opened.
        if (icao.length() == 0)
            return false;
        SearchResult fileName = getPlateNameFromIcaoDir(country, icao);
        switch (fileName.getNum())
            {
            case 0:
                String plateIcaoDir1 = DataLocation.getPlateIcaoDirectory(country, icao, 1);
                InfoEngine.toast(parentActivity, context.getString(R.string.error_PDFNotavailable) + " " + plateIcaoDir1, Toast.LENGTH_LONG);
                return false;
            case 1:
                displayPlate(parentActivity, fileName.getFileName(), requestCode);
                return true;
            default:
                // With several matches the search result holds an empty name, so the chooser
                // builds its own list from the directories.
                openChooseDialog(context, parentActivity, country, icao, fileName.getFileName(), requestCode,
                        showAsDlg);
            }
        return true;
        }
    private static void openChooseDialog(Context context, final Activity activity,
                                         String country, String icao, String selectedChoice, final int requestCode, boolean showAsDlg)
        {
        // Menu item ids are the array indexes, so the click listener below maps id i straight back
        // to plates[i].
        final Plate[] plates = getPlatesList(country, icao);
        CustomMenu menu = new CustomMenu(context);
        menu.setColumnNum(1, 2);
        menu.setType(2);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectDoc);
        for (int i = 0; i < plates.length; ++i)
            {
            // Every name that passed isDisplayable ends in a four-character extension, so cutting
            // the last four characters strips whichever one it has: "ILS 24.png" becomes "ILS 24".
            String name = plates[i].name.substring(0, plates[i].name.length() - ".PDF".length());
            menu.addMenuItem(i, -1, name, "", getIconResId(plates[i].path));
            }
        CustomMenuDlg menuDlg = new CustomMenuDlg(context, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                    {
                    @Override
                    public void menuItemPressed(int i, int index)
                        {
                        displayPlate(activity, plates[i].path, requestCode);
                        }
                    }, new CustomMenuDlg.OnDetachedFromWindow()
                {
                @Override
                public void detachedFromWindow()
                    {
                    }
                }, showAsDlg);
        menuDlg.setTitleBarVisibility(1);
        // An exception while showing the dialog is swallowed, so show still returns true to its
        // caller.
        try
            {
            menuDlg.show();
            }
        catch (Exception e)
            {}
        }
    /**
     * Picks the menu icon by extension and returns -1 for anything else, which listed entries
     * cannot reach because they passed isDisplayable.
     */
    private static int getIconResId(String path)
        {
        String uppercase = path.toLowerCase();
        if (uppercase.endsWith(".pdf"))
            return R.drawable.icon_nearest_pdf;
        if (uppercase.endsWith(".png"))
            return R.drawable.icon_picture_white;
        if (uppercase.endsWith(".jpg"))
            return R.drawable.icon_picture_white;
        if (uppercase.endsWith(".www"))
            return R.drawable.icon_www_white;
        return -1;
        }
    /**
     * These extension checks match isDisplayable, so every listed file reaches a viewer; any other
     * name is logged and gives false.
     */
    private static boolean displayPlate(Activity activity, String fileName, int requestCode)
        {
        String lowercase = fileName.toLowerCase();
        if (lowercase.endsWith(".pdf"))
            return Tools.openPdfActivity(activity, fileName, requestCode);
        if (lowercase.endsWith(".png"))
            return displayPicture(activity, fileName, requestCode);
        if (lowercase.endsWith(".jpg"))
            return displayPicture(activity, fileName, requestCode);
        if (lowercase.endsWith(".www"))
            return displayUrl(activity, fileName, requestCode);
        Log.d("AAA", "Format is not supported");
        return false;
        }
    /**
     * The .www file holds the address as text. Surrounding whitespace is trimmed, a blank file
     * shows a toast, and a failure to start the view intent, such as no app handling the URI,
     * gives false instead of an exception.
     */
    private static boolean displayUrl(Activity activity, String fileName, int requestCode)
        {
        String url = Tools.loadStringFromFile(fileName).trim();
        if (url.isEmpty())
            {
            InfoEngine.toast(activity, R.string.FIFActivity_UrlNotValid, Toast.LENGTH_LONG);
            return false;
            }
        Uri uri = Uri.parse(url);
        try
            {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
            }
        catch (Exception e)
            {
            return false;
            }
        }
    /**
     * The viewer gets the path and, as its title, the file name without extension. It is started
     * for a result, so the calling activity receives requestCode back; this always returns true.
     */
    private static boolean displayPicture(Activity activity, String fileName, int requestCode)
        {
        File file = new File(fileName);
        Intent intent = new Intent(activity, PictureViewer.class);
        intent.putExtra("PictureViewer.filenameKey", fileName);
        intent.putExtra("PictureViewer.title", Tools.getFileNameWithoutExtension(file.getName()));
        activity.startActivityForResult(intent, requestCode);
        return true;
        }
    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    private static SearchResult getPlateNameFromIcaoDir(String country, String name)
        {
        // Only counts matches across both directories: the result keeps a path only while exactly
        // one displayable file has been seen.
        SearchResult result = new SearchResult();
        File dir1 = new File(DataLocation.getPlateIcaoDirectory(country, name, 1));
        getDisplayableFiles(dir1, result);
        File dir2 = new File(DataLocation.getPlateIcaoDirectory(country, name, 2));
        getDisplayableFiles(dir2, result);
        return result;
        }
    private static boolean isDisplayable(String fileName)
        {
        String lowercase = fileName.toLowerCase();
        if (lowercase.endsWith(".pdf"))
            return true;
        if (lowercase.endsWith(".png"))
            return true;
        if (lowercase.endsWith(".jpg"))
            return true;
        if (lowercase.endsWith(".www"))
            return true;
        return false;
        }
    private static boolean getDisplayableFiles(File directory, SearchResult result)
        {
        // mkdirs creates the plate directory if it is missing; a path that is still not a
        // directory gives false, and a null listing counts as an empty directory. Only regular
        // files with a displayable extension are added, as absolute paths.
        directory.mkdirs();
        if (!directory.isDirectory())
            return false;
        File[] list = directory.listFiles();
        if (list == null)
            return true;
        for (File file : list)
            {
            if (file.isFile())
                {
                String fileName = file.getAbsolutePath();
                if (isDisplayable(fileName))
                    result.add(fileName);
                }
            }
        return true;
        }

    // Returns the displayable files found in plate directories of type 1 and 2, sorted by name
    private static Plate[] getPlatesList(String navdatabaseRoot, String airportId)
        {
        // Each per-type array may be null or end in nulls, so getPdfNum counts only real entries
        // and copyPlates skips nulls. Sorting by file name ignoring case mixes type 1 and type 2
        // files together.
        Plate[] list1 = getPlatesList(navdatabaseRoot, airportId, 1);
        Plate[] list2 = getPlatesList(navdatabaseRoot, airportId, 2);
        // Check if some plate available
        if (getPdfNum(list1) + getPdfNum(list2) == 0)
            return null;
        // Move to arraylist
        ArrayList<Plate> list = new ArrayList<>();
        copyPlates(list, list1);
        copyPlates(list, list2);
        // Sort using name
        Collections.sort(list, new Comparator<Plate>()
            {
            @Override
            public int compare(Plate p1, Plate p2)
                {
                return p1.name.compareToIgnoreCase(p2.name);
                }
            });
        // Move to Plate[]
        int len = list.size();
        Plate[] finalArray = new Plate[len];
        for (int i = 0; i < len; ++i)
            {
            finalArray[i] = list.get(i);
            }
        return finalArray;
        }
    private static Plate[] getPlatesList(String country, String airportId, int type)
        {
        File dir = new File(DataLocation.getPlateIcaoDirectory(country, airportId, type));
        dir.mkdirs(); // Create the dir structure
        if (!dir.isDirectory())
            return null;
        File[] files = dir.listFiles();
        if (files == null)
            return null;
        // The array is sized for every directory entry and filled from the front, leaving nulls
        // after the last displayable file: three entries of which two are displayable give [plate,
        // plate, null].
        Plate[] plates = new Plate[files.length];
        int num = 0;
        for (File file : files)
            {
            if (file.isFile())
                {
                String path = file.getAbsolutePath();
                if (isDisplayable(path))
                    {
                    plates[num] = new Plate();
                    plates[num].path = path;
                    plates[num].name = file.getName();
                    plates[num++].type = type;
                    }
                }
            }
        return plates;
        }
    /**
     * Counts the leading non-null entries, which equals the plate count because getPlatesList
     * fills from the front; the example above gives 2, and null gives 0.
     */
    private static int getPdfNum(Plate[] list)
        {
        if (list == null)
            return 0;
        for (int i = 0; i < list.length; ++i)
            if (list[i] == null)
                return i;
        return list.length;
        }
    private static int copyPlates(ArrayList<Plate> destination, Plate[] source)
        {
        for (Plate plate : source)
            if (plate != null)
                destination.add(plate);
        return destination.size();
        }
    /**
     * Copies source[0..len) into destination starting at offset, stopping at the first null, and
     * returns len whatever the number copied.
     */
    private static int copyPlates(Plate[] destination, Plate[] source, int offset, int len)
        {
        for (int i = 0; i < len; ++i)
            if (source[i] == null)
                break;
            else
                destination[i + offset] = source[i];
        return len;
        }
    // Represents a result from plate search
    private static class SearchResult
        {
        private int num;
        private String fileName;
        public SearchResult()
            {
            num = 0;
            fileName = "";
            }
        /**
         * Counts every call, but the name survives only for the first file: add("a") leaves 1 and
         * "a", then add("b") leaves 2 and an empty name.
         */
        public void add(String fileName)
            {
            this.fileName = ++num > 1 ? "" : fileName;
            }
        public String getFileName()
            {
            return fileName;
            }
        public int getNum()
            {
            return num;
            }
        }
    ///////////////////////////////////////////////////////////////////////////
    // Private class
    private static class Plate
        {
        /**
         * Bare file name, used for the menu label and for sorting; path holds the absolute path
         * used to open the file, and type holds the directory type it came from.
         */
        public String name;
        public String path;
        public int type;
        public Plate()
            {
            name = "";
            path = "";
            type = 0;
            }
        }
    }
