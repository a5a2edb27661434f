/*
 * Scans the overlay root folder and its direct subfolders for pictures.json files and turns each
 * into a group of UI-ready picture entries with defaults filled in. loadAll opens the navigation
 * database once and passes it to loadFolder for every folder, so airport names can be looked up,
 * then closes it. The root folder's group, if it has any pictures, comes first. Subfolder groups
 * follow, sorted by header. Within a group, pictures are ordered by ICAO code and then by name,
 * with entries lacking a code placed last.
 */
package app.overlay;

import com.google.gson.Gson;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PictureLoader
{
    public static final int ZERO = 0;

	// One folder containing pictures.json
	public static class PictureGroup
	{
	    public String header;					// group name from pictures.json
	    public final ArrayList<PictureEntry> pictures = new ArrayList<>();
	}

	// Single picture item (ready for UI)
	public static class PictureEntry
	{
	    /**
	     * Built by OverlayKey.makeKey from the root, the folder path and the file name.
	     */
	    public String key;
	    public String name;						// Picture name from pictures.json
	    public String absPngPath;
	    /**
	     * The def fields hold the config values with fallbacks applied: picture value first, then
	     * folder-level value, then built-in constant.
	     */
	    public boolean defShow;
	    public int defOpacity;
	    public String defMinZoom;
	    public String defMaxZoom;
	    public String defIcao;

	    public String airportName;				// airport name looked up from DB (may be null)
	    public boolean isSelected;
	}

    /**
     * Example: codes "EPWA", "" and "EPKK" sort as EPKK, EPWA, then the empty one. Equal codes
     * fall back to comparing names, using the default locale's collation rules.
     */
    private static final Comparator<PictureEntry> ICAO_ORDER = new Comparator<PictureEntry>() {
        private final Collator col = Collator.getInstance();
        public int compare (PictureEntry s1, PictureEntry s2)
        {
            String i1 = s1.defIcao != null ? s1.defIcao : "";
            String i2 = s2.defIcao != null ? s2.defIcao : "";
            boolean e1 = i1.isEmpty(), e2 = i2.isEmpty();
            if (e1 != e2)
                return e1 ? 1 : -1;          // non-empty ICAO comes first
            int d = col.compare(i1, i2);
            if (d != 0)
                return d;
            String n1 = s1.name != null ? s1.name : "";
            String n2 = s2.name != null ? s2.name : "";
            return col.compare(n1, n2);
        }
    };

    private static final Comparator<PictureGroup> HEADER_ORDER = new Comparator<PictureGroup>() {
        private final Collator col = Collator.getInstance();
        public int compare (PictureGroup g1, PictureGroup g2)
        {
            return col.compare(g1.header != null ? g1.header : "", g2.header != null ? g2.header : "");
        }
    };

	public static ArrayList<PictureGroup> loadAll()
	{
		ArrayList<PictureGroup> groups = new ArrayList<>();
		String root = DataFolders.getMapPictureOverlayDir();
		File rootDir = new File(root);
		NavDatabase nav = new NavDatabase();
		// If the database fails to open, null is passed on and airportName stays null. The
		// database is closed only when it actually opened.
		boolean navOk = nav.openDatabase();
		try
		{
			// First, the root folder itself - it is NOT sorted with the subfolders
			loadFolder(rootDir, root, groups, navOk ? nav : null);
			// Then analyse subfolders of the root folder - they are sorted
			File[] entries = rootDir.listFiles();
			if (entries != null)
			{
			    ArrayList<File> subdirs = new ArrayList<>();
				for (File f : entries)
				    if (f.isDirectory())
				        subdirs.add(f);
			    // Collections.sort is stable, so subfolders whose headers compare equal keep this
			    // case-insensitive folder-name order after the header sort.
			    Collections.sort(subdirs, new FileNameComparator());
			    // Subfolder groups are collected separately and sorted by header.
			    ArrayList<PictureGroup> sub = new ArrayList<>();
				for (File d : subdirs)
				    loadFolder(d, root, sub, navOk ? nav : null);
	            Collections.sort(sub, HEADER_ORDER);
	            groups.addAll(sub);
	        }
		}
		finally
		{
		    if (navOk)
		        nav.closeDatabase();
		}
		return groups;
	}

	public static void loadFolder (File folder, String root, ArrayList<PictureGroup> out, NavDatabase nav)
	{
		// A folder produces no group when pictures.json is missing, unreadable, empty or
		// malformed, or when it lacks data.pictures.
		File jsonFile = new File(folder, "pictures.json");
		if (!jsonFile.exists())							// Missing pictures.json
			return;
		String text = AppUtils.readFileText(jsonFile.getAbsolutePath());
		if (text == null || text.isEmpty())				// Error reading pictures.json file
			return;
		PictureConfig config;
		try
		{
		    config = new Gson().fromJson(text, PictureConfig.class);
            if (config == null)                         // Wrong format of pictures.json file
                return;
		}
		catch (Exception e)
		{													// Error in pictures.json file
			return;
		}
		if (config.data == null || config.data.pictures == null)
			return;

		PictureGroup group = new PictureGroup();
		group.header = (config.name != null) ? config.name : "";

		for (PictureConfig.Picture pic : config.data.pictures)
		{
			// An entry is kept only if it has a file name, at least two reference points and an
			// existing picture file.
			if (pic == null || pic.fileName == null)
				continue;
			if (pic.points == null || pic.points.size() < 2)
				continue;
			File png = new File(folder, pic.fileName);
			if (!png.exists())
				continue;

			PictureEntry e = new PictureEntry();

			e.absPngPath = png.getAbsolutePath();
			e.key = OverlayKey.makeKey(root, folder.getAbsolutePath(), pic.fileName);
			e.name = (pic.name != null) ? pic.name : "";
			e.defShow = (pic.showByDefault != null) ? pic.showByDefault : PictureConfig.DEFAULT_SHOW;
			// Opacity is clamped to 0..100. Example: 150 becomes 100, -5 becomes 0, and an absent
			// value becomes 100.
			int op = (pic.opacity != null) ? pic.opacity : PictureConfig.DEFAULT_OPACITY;
			if (op < 0)
				op = 0;
			if (op > 100)
				op = 100;
			e.defOpacity = op;
			// Blank strings count as missing. Example: a blank picture minZoom with folder minZoom
			// "1.0 km" yields "1.0 km". If both are blank, the result is "0.5 km".
			e.defMinZoom = PictureConfig.isBlank(pic.minZoom) ? ((config.data != null && !PictureConfig.isBlank(config.data.minZoom)) ? config.data.minZoom : PictureConfig.DEFAULT_MIN_ZOOM) : pic.minZoom;
			e.defMaxZoom = PictureConfig.isBlank(pic.maxZoom) ? ((config.data != null && !PictureConfig.isBlank(config.data.maxZoom)) ? config.data.maxZoom : PictureConfig.DEFAULT_MAX_ZOOM) : pic.maxZoom;
			e.defIcao = (pic.ICAOcode != null) ? pic.ICAOcode : "";
            // The airport name is looked up only for a non-empty code with an open database.
            e.airportName = (nav != null && !e.defIcao.isEmpty()) ? nav.getAirportName(e.defIcao, false) : null;
			group.pictures.add(e);
		}

		Collections.sort(group.pictures, ICAO_ORDER);

		// A group whose pictures were all filtered out is not added.
		if (!group.pictures.isEmpty())
			out.add(group);
	}
}
