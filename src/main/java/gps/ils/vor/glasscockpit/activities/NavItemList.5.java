/*
 * Part of the navigation-item list screen: it reads the VFR/IFR filter settings, decides whether
 * an export may include world database content, imports items from two KML layouts and from
 * line-based WPT files into an FIFDatabase, and opens folder, export, PDF, METAR and
 * coordinate-shift dialogs. The KML importers walk a pull parser and keep a stack of open tag
 * names, so text events can be matched against their parent element. The importers close and
 * reopen the database whenever the running total of saved items reaches a multiple of 1000. The
 * row list navItemList, mEditedPos, mCurrentDirectory and the static mCopyItemID are shared
 * between the methods. mEditedPos must point at a row before a rename dialog opens, and
 * mCopyItemID must be set before either paste method runs.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DistanceAndRadialDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.StoredPDFInfo;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NavItemList extends ListActivity
  {
  /**
   * Index into navItemList of the row being edited, with -1 meaning none; OpenAddFolderDlg reads
   * it for request 10104, so it must be a valid index then.
   */
  private int mEditedPos = -1;
  /**
   * Folder path that pasted items are written into.
   */
  private String mCurrentDirectory="";
  /**
   * Keeps the selection handed to OpenExportActivity, so it is still known when the export result
   * comes back; -2 is the value IsExportPossible treats as "all checked rows".
   */
  private int mExportSelected = -1;
  /**
   * Static, so it is shared by every instance; only LoadPreferences sets it.
   */
  private static boolean mEnableEditWorldDatabase = false;

  /**
   * Zero for an ordinary folder listing; any other value makes IsNearestOrFindOrWWW return true.
   */
  private int mContentType = 0;

  /**
   * Static filter flags that LoadPreferences sets from one stored choice.
   */
  public static boolean mShowIFR = true;
  public static boolean mShowVFR = true;
  private SwipeDetector mSwipeDetector = new SwipeDetector();
  private boolean mHideUI = false;

  /**
   * The initial capacity of 256 only pre-sizes the list; it is not a limit.
   */
  private ArrayList<NavListItem> navItemList = new ArrayList<NavListItem>(256);
  private NavItemListAdapter mAdapter = null;


  /**
   * Maps the stored filter string to the two flags: "1" shows VFR only, "2" shows IFR only, and
   * any other number, including the default "0", shows both. A non-numeric stored value throws
   * NumberFormatException from Integer.valueOf.
   */
  public static void LoadPreferences (SharedPreferences prefs)
    {
    String f = prefs.getString ("navItemListVFR_IFR_Filter", "0");

    int  i = Integer.valueOf (f);
    switch (i)
      {
      case 1:
        mShowVFR = true;
        mShowIFR = false;
        break;

      case 2:
        mShowVFR = false;
        mShowIFR = true;
        break;

      default:
        mShowVFR = true;
        mShowIFR = true;
        break;
      }

    mEnableEditWorldDatabase = prefs.getBoolean("enableEditWorldDatabase", false);

    }

  private boolean IsNearestOrFindOrWWW()
    {
    if (mContentType != 0)
      return true;

    return false;
    }

  // world database content may be exported only with the special licence
  private boolean IsExportPossible (String path, String name, int selected)
    {
    // The licence check overrides all the others. After it, a "World database" substring in the
    // path, in the name or, for a multi-selection, in any checked row's name blocks the export;
    // for example, a path of "Export/World database/X" returns false.
    if (FIFLicence.IsPetrLicence ())
      return true;

    if (path.contains ("World database"))
      return false;

    if (name != null && name.contains ("World database"))
      return false;

    // Only -2 triggers the scan of checked rows (mSelected == 1); a single index or -1 relies on
    // the path and name checks alone.
    if (selected == -2)
      {
      int len = navItemList.size ();
      for (int i = 0; i < len; i++)
        {
        NavListItem nli = navItemList.get (i);
        if (nli.mSelected == 1 && nli.Name.contains ("World database"))
          return false;
        }
      }

    return true;
    }

  /**
   * Accepts only the ASCII characters '0' to '9', so other Unicode digits that Character.isDigit
   * would accept return false here.
   */
  static public boolean IsDigit (char ch)
    {
    if (ch >= '0' && ch <= '9')
      return true;
    return false;
    }

  /**
   * Each Placemark is filled from its text events and saved when it closes: Point geometry becomes
   * a waypoint (type 8) and LineString geometry a runway (type 7). Folder names build folder_path.
   * Returns the sum of what SaveVIItemFromKML reports, and parser or IO exceptions go to the
   * caller.
   */
  private int ImportKMLFileLada (FIFDatabase fifdb, String directoryName, String fileName, boolean overwrite)
      throws IOException, XmlPullParserException
    {
    int nTotal = 0;
    File file = new File (directoryName + "/" + fileName);
    // Days since the epoch of the file's modification time; for example, 172800000 ms gives 2.
    int fileDate = (int) (file.lastModified() / 86400000l); // *24*3600*1000

    // Used as a stack: pushed on START_TAG and popped on END_TAG, so a TEXT event can see its own
    // element (last) and its parent (second to last).
    List<String> tags = new ArrayList<String>();

    // One NavItem is reused for every record; Clean() at each Placemark or GPSILSVORWayPoint start
    // keeps fields from leaking into the next record.
    NavItem vi = new NavItem();

    Log.d("AAA", "importing Ondra Brix "+fileName);
    InputStream stream = new FileInputStream (file);

    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    XmlPullParser parser = factory.newPullParser();

    // A null encoding lets the parser take the encoding from the XML declaration.
    parser.setInput (stream, null);

    int eventType = parser.getEventType();

    // Non-zero from a Placemark start to its end; text outside that span never touches vi.
    int insideItem = 0;
    String folder_path = "";
    String notes = "";

    while (eventType != XmlPullParser.END_DOCUMENT)
      {
      String tagName;

      switch (eventType)
        {
        case XmlPullParser.START_TAG:
          tagName = parser.getName();
          tags.add (tagName);

          if (tagName.compareToIgnoreCase ("GPSILSVORWayPoint") == 0)
            vi.Clean();
          
          if (tagName.compareToIgnoreCase ("Placemark") == 0)
            {
            vi.Clean();
            insideItem = 1;
            }
          break;




        case XmlPullParser.END_TAG:
          tagName = parser.getName();

          // Closing a Folder drops its segment from folder_path and clears notes, so later items
          // in the parent folder get empty notes.
          if (tagName.compareToIgnoreCase ("Folder") == 0)
            {
            folder_path = FIFDatabase.RemoveLastFolderFromPath(folder_path, null);
            notes = "";
            }

          if (tagName.compareToIgnoreCase ("GPSILSVORWayPoint") == 0)
            {
            nTotal += SaveVIItemFromKML(fifdb, folder_path, vi, overwrite, notes);
            if (nTotal % 1000 == 0)
              {
              fifdb.Close ();
              fifdb.Open (false, null);
              }
            }

          if (tagName.compareToIgnoreCase ("Placemark") == 0)
            {
            vi.IssueType = 5;
            vi.IssueDate = fileDate;

            // Each item is stored in a subfolder named after its code; for example, folder "A" and
            // code "ABCDEF" give "A/ABCDEF".
            String item_path = folder_path + "/" + vi.ICAOCode;

            // Only types 8 and 7 are saved, and waypoints get an elevation computed first; a
            // Placemark with neither geometry is dropped.
            if (vi.ItemType == 8) {
              vi.calculateElev();
              nTotal += SaveVIItemFromKML(fifdb, item_path, vi, overwrite, notes);
            }

            if (vi.ItemType == 7)
            {
              // Lengths outside 600 to 3500 are only logged, multiplied by 0.3048 for the message,
              // and the runway is still saved.
              if (vi.RWYLength>3500.0f || vi.RWYLength<600.0f)
                Log.d("AAA", "RWY length "+vi.ICAOCode+" "+vi.RWYLength*0.3048f);

              nTotal += SaveVIItemFromKML(fifdb, item_path, vi, overwrite, notes);
            }

            if (nTotal % 1000 == 0)
            {
              fifdb.Close ();
              fifdb.Open (false, null);
            }


            insideItem = 0;

            }

          // Pops the name pushed at the matching START_TAG, keeping the stack aligned with the
          // open elements.
          tags.remove (tags.size()-1);

          break;




        case XmlPullParser.TEXT:
          String text = parser.getText();
          String lastTag="";
          String prevTag="";
          lastTag = tags.get (tags.size() - 1);
          // prevTag stays empty unless more than two tags are open, so parent-based tests fail at
          // shallow depth.
          if (tags.size() > 2) prevTag = tags.get (tags.size() - 2);



          // A name directly under a Folder appends a sanitized path segment and posts the new path
          // as a progress message through handlerProgress.
          if (lastTag.compareToIgnoreCase("name")==0 && prevTag.compareToIgnoreCase("Folder")==0)
            {
            folder_path = FIFDatabase.AddFolderToPath(folder_path, NavItem.RemoveAllBadChars(text));
            Tools.SendMessage(4, 0, handlerProgress, folder_path + "\n" + getString(R.string.dialogs_PleaseWait));
            }

          if (lastTag.compareToIgnoreCase("notes")==0 && prevTag.compareToIgnoreCase("Folder")==0)
            {
            notes = text;
            }


          if (insideItem != 0) // inside a Placemark
          {

            // The coordinates branches split vi.Name, so they rely on the Placemark name text
            // arriving before the geometry.
            if (prevTag.compareToIgnoreCase("Placemark") == 0) {
              if (lastTag.compareToIgnoreCase("name") == 0)
                vi.Name = text;
            }

            if (prevTag.compareToIgnoreCase("Point") == 0) {
              if (lastTag.compareToIgnoreCase("coordinates") == 0)
                {
                if (text != null)
                  {
                  TranslateKMLWPCoordinates(vi, text);
                  vi.ItemType = 8;
                  vi.Detail = 8;
                  vi.countryCode = "LK";
                  // The name is read as four ';'-separated fields: code, notes, runway designator,
                  // and width. For "ABCDEF;x;09;25", a runway gets ICAO "ABCDEF", name "RWY 09"
                  // and width 25 / 0.3048 ≈ 82.0.
                  String [] splitted = vi.Name.split("[;]");

                  if (splitted.length != 4)
                    Log.d("AAA", "Splitted != 4 "+vi.Name);

                  vi.Name = vi.ICAOCode = splitted [0].trim();

                  if (vi.ICAOCode.length() != 6)
                    Log.d("AAA", "ICAO != 6 "+ vi.Name);

                  vi.Notes = splitted [1];


                  }
                }
              }

            if (prevTag.compareToIgnoreCase("LineString")==0) {
              if (lastTag.compareToIgnoreCase("coordinates")==0)
              {
                if (text != null)
                  {
                  // Two space-separated points, the runway ends, are expected; any other count is
                  // only logged.
                  String [] procCoords = text.trim().split("[ ]");
                  if (procCoords.length != 2 )
                    {
                    Log.d("AAA", "CoordError "+ vi.Name);
                    Log.d("AAA", text);
                    }
                  TranslateKLMLineCoordinates (vi, text);

                  vi.ItemType = 7;
                  vi.Detail = 2;
                  vi.countryCode = "LK";
                  String [] splitted = vi.Name.split("[;]");
                  if (splitted.length != 4) Log.d("AAA", "Splitted != 4 "+vi.Name);

                  vi.ICAOCode = splitted [0].trim();
                  if (vi.ICAOCode.length() != 6) Log.d("AAA", "ICAO != 6 "+ vi.Name);

                  String rwy = splitted [2].trim();

                  if (rwy.length() != 2) Log.d("AAA", "RWY != 2 "+ vi.ICAOCode);

                  // The designator should parse as an integer no greater than 36; failures are
                  // only logged, and the raw text still goes into the name.
                  try {
                    int irwy =   Integer.valueOf(rwy);
                    if (irwy > 36)  Log.d("AAA", "RWY Error" + vi.ICAOCode);
                  } catch (NumberFormatException e) {
                    Log.d("AAA", "RWY Error" + vi.ICAOCode);
                    }

                  vi.Name =  "RWY " + rwy;

                  try {
                    vi.RWYWidth = Float.valueOf(splitted [3].trim()) / 0.3048f;
                    if (vi.RWYWidth > 300) Log.d("AAA", "RWY big width" + vi.ICAOCode);
                  } catch (NumberFormatException e) { Log.d("AAA", "RWY width Error" + vi.ICAOCode);}

                  // Looks up elevation at the latitude and longitude that
                  // TranslateKLMLineCoordinates has just set, then divides it by 0.3048.
                  vi.Elev = ElevationData.getOnePointElevation3(vi.Latitude, vi.Longitude) / 0.3048f;
                  }
                }
              }
            }

          break;
        }

      // Advances to the next event; the loop stops at END_DOCUMENT.
      eventType = parser.next();
      }



    stream.close();


    return (nTotal);
    }

  /**
   * Has the same parser walk as the importer above, but only LineString runways are saved. Their
   * code and surface come from the enclosing folder names rather than from the Placemark name, and
   * they are saved under folder_path itself.
   */
  private int ImportKMLFileItalyRWY (FIFDatabase fifdb, String directoryName, String fileName, boolean overwrite)
      throws IOException, XmlPullParserException
    {
    int nTotal = 0;
    File file = new File (directoryName + "/" + fileName);
    // Every item gets the same issue date, derived from the cycle string "1802" instead of the
    // file time.
    int fileDate = NavItem.GetIntDateFromAiracCycle("1802");

    List<String> tags = new ArrayList<String>();

    NavItem vi = new NavItem();

    InputStream stream = new FileInputStream (file);

    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    XmlPullParser parser = factory.newPullParser();

    parser.setInput (stream, null);

    int eventType = parser.getEventType();

    int insideItem = 0;
    String folder_path = "";
    String notes = "";
    // These two values persist across placemarks: they change only when a new folder name arrives
    // and are not reset when a folder closes.
    String surface_type = "";
    String airport_name = "";

    while (eventType != XmlPullParser.END_DOCUMENT)
      {
      String tagName;

      switch (eventType)
        {
        case XmlPullParser.START_TAG:
          tagName = parser.getName();
          tags.add (tagName);

          if (tagName.compareToIgnoreCase ("GPSILSVORWayPoint") == 0)
            vi.Clean();

          if (tagName.compareToIgnoreCase ("Placemark") == 0)
            {
            vi.Clean();
            insideItem = 1;
            }
          break;

        case XmlPullParser.END_TAG:
          tagName = parser.getName();

          if (tagName.compareToIgnoreCase ("Folder") == 0)
            {
            folder_path = FIFDatabase.RemoveLastFolderFromPath(folder_path, null);
            notes = "";
            }

          if (tagName.compareToIgnoreCase ("GPSILSVORWayPoint") == 0)
            {
            nTotal += SaveVIItemFromKML(fifdb, folder_path, vi, overwrite, notes);

            if (nTotal % 1000 == 0)
              {
              fifdb.Close ();
              fifdb.Open (false, null);
              }
            }

          if (tagName.compareToIgnoreCase ("Placemark") == 0)
            {
            vi.IssueType = 6;
            vi.IssueDate = fileDate;
            vi.countryCode = "LI";
            // Overwrites any code taken from the Placemark description, so the folder-derived
            // airport name always wins.
            vi.ICAOCode = airport_name;

            if (vi.ItemType == 7)
            {
              // "Hard paved" gives Detail 1 and width 60, "Hard unpaved" gives 5 and 80, and
              // "Soft" gives 2 and 166. Any other surface leaves Detail and width as parsing left
              // them.
              if (surface_type.equalsIgnoreCase("Hard paved"))
                {
                vi.Detail = 1;
                vi.RWYWidth = 60;
                }
              if (surface_type.equalsIgnoreCase("Hard unpaved"))
                {
                vi.Detail = 5;
                vi.RWYWidth = 80;
                }
              if (surface_type.equalsIgnoreCase("Soft"))
                {
                vi.Detail = 2;
                vi.RWYWidth = 166;
                }

              vi.Elev = ElevationData.getOnePointElevation3(vi.Latitude, vi.Longitude) / 0.3048f;
              nTotal += SaveVIItemFromKML(fifdb, folder_path, vi, overwrite, notes);


              if (nTotal % 1000 == 0)
                {
                fifdb.Close ();
                fifdb.Open (false, null);
                }
              }

            insideItem = 0;

            }

          tags.remove (tags.size()-1);

          break;




        case XmlPullParser.TEXT:
          String text = parser.getText();
          String lastTag="";
          String prevTag="";
          lastTag = tags.get (tags.size() - 1);
          if (tags.size() > 2) prevTag = tags.get (tags.size() - 2);



          if (lastTag.compareToIgnoreCase("name")==0 && prevTag.compareToIgnoreCase("Folder")==0)
            {
            folder_path = FIFDatabase.AddFolderToPath(folder_path, NavItem.RemoveAllBadChars(text));
            Tools.SendMessage(4, 0, handlerProgress, folder_path + "\n" + getString(R.string.dialogs_PleaseWait));

            // surface type is given by the folder name
            if (text.equalsIgnoreCase("Hard paved")) surface_type = text;
            if (text.equalsIgnoreCase("Hard unpaved")) surface_type = text;
            if (text.equalsIgnoreCase("Soft")) surface_type = text;
            }

          if (lastTag.compareToIgnoreCase("notes")==0 && prevTag.compareToIgnoreCase("Folder")==0)
            {
            notes = text;
            }

          // Every folder name is taken, including the surface names, so the innermost folder wins;
          // with "Soft" containing "ABC", surface_type is "Soft" and airport_name is "ABC".
          if (lastTag.compareToIgnoreCase("name")==0 && prevTag.compareToIgnoreCase("Folder")==0)
             airport_name = text;

          if (insideItem != 0) // inside a Placemark
          {

            if (prevTag.compareToIgnoreCase("Placemark") == 0) {
              if (lastTag.compareToIgnoreCase("name") == 0)
                vi.Name = NavItem.RemoveAllBadChars(text);
              if (lastTag.compareToIgnoreCase("description") == 0)
                vi.ICAOCode = NavItem.RemoveAllBadChars(text);
              }

            if (prevTag.compareToIgnoreCase("Point") == 0) {
              if (lastTag.compareToIgnoreCase("coordinates") == 0)
                {
                if (text != null)
                  {
                  TranslateKMLWPCoordinates(vi, text);
                  // Points get type 5, but only type 7 is saved at the Placemark end, so point
                  // placemarks are not stored.
                  vi.ItemType = 5;
                  }
                }
              }

            if (prevTag.compareToIgnoreCase("LineString")==0) {
              if (lastTag.compareToIgnoreCase("coordinates")==0)
                {
                if (text != null)
                  {
                  TranslateKLMLineCoordinates (vi, text);
                  vi.ItemType = 7;
                  }

                }
              }
            }

          break;
        }

      eventType = parser.next();
      }


    stream.close();


    return (nTotal);
    }

  /**
   * Reads the file line by line, turns each line into a NavItem through TranslateWPTLine, skips
   * rejected lines, and inserts or updates the rest under path. Returns the number accepted by
   * InsertOrUpdateVI, or -1 if opening or reading fails.
   */
  private int ImportWPT (FIFDatabase fifdb, String directoryName, String filename, String path, boolean overwrite)
  {
    File file = new File (directoryName + "/" + filename);
    // Days since the epoch of the file's modification time, used as the issue date for every line.
    int fileDate = (int)(file.lastModified() / 86400000l);  // *24*3600*1000

    InputStream stream;
    try
      {
      stream = new FileInputStream (file);
      } catch (FileNotFoundException e)    { e.printStackTrace ();
      return -1;
      }
  InputStreamReader isr = new InputStreamReader (stream);
  BufferedReader br = new BufferedReader (isr);

  int nTotal = 0;
  String line;
  try
      {
      while ( (line = br.readLine ()) != null)
        {
        NavItem ni = new NavItem();
        if (!TranslateWPTLine (ni, line, fileDate))
          continue;

        if (fifdb.InsertOrUpdateVI (path, ni, overwrite))
          nTotal++;

        // Reports progress after items 1, 18, 35 and so on, which limits the number of messages.
        if (nTotal % 17 == 1)
          Tools.SendMessage (4, 0, handlerProgress,
              getString (R.string.dialogs_Imported) + " " + nTotal + " " + getString (R.string.dialogs_Items));

        if (nTotal % 1000 == 0)
          {
          fifdb.Close ();
          fifdb.Open (false, null);
          }
        }
      stream.close ();
      return nTotal;
      } catch (IOException e)   { e.printStackTrace ();
      return -1;
      }
}

  /**
   * Parses lines like ImportWPT but hands each item to AddNewItemToList instead of counting
   * inserts. Returns 0 on success and -1 when the file cannot be opened or read.
   */
  private int ImportWWW (FIFDatabase fifdb, String directoryName, String filename)
  {
    File file = new File (directoryName + "/" + filename);
    int fileDate = (int)(file.lastModified() / 86400000l);  // *24*3600*1000

    InputStream stream;
    try
      {
      stream = new FileInputStream (file);
      } catch (FileNotFoundException e)    { e.printStackTrace ();
      return -1;
      }
  InputStreamReader isr = new InputStreamReader (stream);
  BufferedReader br = new BufferedReader (isr);

  String line;
  try
      {
      while ( (line = br.readLine ()) != null)
        {
        NavItem ni = new NavItem();
        if (TranslateWPTLine (ni, line, fileDate))
          {
          AddNewItemToList (fifdb, ni.Name, ni.Notes, ni.ItemType, ni, false, 1, true);
          }
        }
      stream.close ();
      } catch (IOException e)   { e.printStackTrace ();
      return -1;
      }

  return 0;
}

  /**
   * The first call creates and attaches the adapter, and later calls only refresh it; both paths
   * unlock the swipe detector's touch handling.
   */
  private void NotifyDataChanged ()
    {
    if (mAdapter == null)
      {
      setListAdapter (mAdapter = new NavItemListAdapter ());
      mSwipeDetector.UnlockTouch ();
      }
    else
      {
      mAdapter.notifyDataSetChanged ();
      mSwipeDetector.UnlockTouch ();
      }
    }

  /**
   * Opens FolderName with the name, notes and title; ShowOnMap is added only for a non-zero onMap.
   * For request 10104, the current name of the row at mEditedPos is passed as DeleteFolder.
   */
  private void OpenAddFolderDlg (String f, String f2, String title, int requestCode, int onMap)
    {
    Intent i = new Intent (this, FolderName.class);
    i.putExtra ("FolderName",  f);
    i.putExtra ("FolderNotes", f2);
    i.putExtra ("DialogLabel", title);

    if (onMap != 0)
          i.putExtra ("ShowOnMap", 1);

    if (requestCode == 10104) // rename folder
      {
      i.putExtra ("DeleteFolder", navItemList.get(mEditedPos).Name);
      i.putExtra ("DeleteFar", "1");
      }
    startActivityForResult(i, requestCode);
    }

  /**
   * The name hint is added only for a row index; a bad index is caught and printed, and the export
   * screen still opens with request 10102.
   */
  private void OpenExportActivity (int selected)
    {
    mExportSelected = selected;

    Intent i = new Intent (this, FileOpenActivity.class);

    i.putExtra ("Type", 1);  //Export

    if (selected >= 0)
      {
      try
        {
        NavListItem nli = navItemList.get (selected);

        i.putExtra ("NameHint", nli.Name.trim());
        }
      catch (Exception ex) {ex.printStackTrace();}
      }

    startActivityForResult (i, 10102); // export

    }

  /**
   * Lists the PDFs returned by Tools.getPDFList in a one-column menu, dropping the last four
   * characters from each label ("chart.pdf" shows as "chart"). Opens the chosen file with request
   * 10106 and ignores failures of show().
   */
  private static void OpenPDFChooseDialog (final Context ctx, final String v1, final String v2,
                             final String title, final Activity activity, boolean v3)
    {
    final StoredPDFInfo[] spdf = Tools.getPDFList(v1, v2);
    CustomMenu cm = new CustomMenu(ctx);
    cm.setColumnNum(1,2);
    cm.setType(3);
    cm.setRootTitle(R.string.OtherMenuHeaders_SelectPDFFile);
    for (int i=0; i<spdf.length; i++) {
      // The menu item id is the array index, which lets the click callback index spdf directly.
      cm.addMenuItem(i, -1, spdf[i].mName.substring(0,spdf[i].mName.length()-4), "", -1);
    }
    CustomMenuDlg selectPDFDlg = new CustomMenuDlg(ctx, cm, -1,
      new CustomMenuDlg.OnMenuItemClickListener()
      {
      @Override
      public void menuItemPressed(int itemID, int menuID)
        {
        Tools.OpenPDFActivity(activity, spdf[itemID].mPath, 10106);
        }
      }, new CustomMenuDlg.OnDetachedFromWindow()
      {
        @Override
        public void detachedFromWindow()
        {
        }
      }, v3);
    selectPDFDlg.setTitleBarVisibility(1);
    try {selectPDFDlg.show();} catch (Exception e) {}
    }

  private void OpenMetarNearest(double latitude, double longitude, String title)
    {
    SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(this);
    float range = MetarTafHelper.getDefaultRange(Prefs);
    range *= 1.85166f;
    // The range is the default METAR range scaled by 1.85166; longitude is passed before latitude,
    // following the parameter order.
    Tools.OpenMetarRangeActivity(this, 10107, range, (float)longitude, (float)latitude, title, false);

    }

  /**
   * Loads the row, closes the database before using the item, sets the descent angle and threshold
   * crossing altitude, sets type 0, and passes the serialized item on. Returns silently if the
   * database or the row is missing.
   */
  private void MakeILSAndFinish (int rowid, float descentAngle, float thresholdCrossAltitude)
    {
    FIFDatabase db = GetReadOnlyDatabase (38, handlerProgress);
    if (db == null)
      return;
    NavItem ni = db.GetVI (rowid);
    db.Close ();
    if (ni == null)
      return;

    ni.DescentAngle = descentAngle;
    ni.ThresholdCrossAltitude = thresholdCrossAltitude;
    ni.ItemType = 0;
    SaveSelectedItemAndFinish (ni.FormatStringToFile (), false, rowid);
    }

  private void Navigate2 (int rowid)
    {
    SaveSelectedItemAndFinish2 (rowid);
    }

  /**
   * Static, so a copied id outlives one instance of the screen; -1 means nothing is copied, and a
   * completed paste resets it.
   */
  private static int mCopyItemID = -1;

  /**
   * Copies the item with id mCopyItemID into mCurrentDirectory. If CheckIfVIExists finds the same
   * name and notes there, the localized "copy" text is appended to the notes, so "Tower" becomes
   * "Tower " followed by that text.
   */
  private void PasteItem ()  // copy item to other folder
    {
    FIFDatabase db = GetReadWriteDatabase (2);
    if (db == null)
      return;
    NavItem ni = db.GetVI (NavItemList.mCopyItemID);
    if (ni == null)
      {
      InfoEngine.Toast (this, R.string.navItemList_PasteError, 1);
      db.Close ();
      return;
      }

    String text = getString(R.string.navItemList_Copy);
    int nResult = db.CheckIfVIExists (mCurrentDirectory, ni.Name, ni.Notes, null, null);
    if (nResult > 0)
      ni.Notes += " " + text;

    ni.Path = mCurrentDirectory;

    // AddNewItem runs while the database is still open; it is closed only afterwards.
    AddNewItem (db, ni);
    db.Close ();
    mCopyItemID = -1;
    displayBottomMenu();
    }

  /**
   * Reads the copied item and closes the database before the dialog opens. Only when new
   * coordinates are confirmed does the item get the "shifted" note, the current folder and the new
   * position, and is saved through AddNewItemThread.
   */
  private void PasteWithShift ()
    {
    FIFDatabase db = GetReadOnlyDatabase (38, handlerProgress);
    if (db == null)
      return;
    final NavItem ni = db.GetVI (NavItemList.mCopyItemID);
    db.Close ();
    if (ni == null)
      {
      InfoEngine.Toast (this, R.string.navItemList_PasteError, 1);
      return;
      }

    DistanceAndRadialDlg dlg = new DistanceAndRadialDlg (this, ni.Latitude, ni.Longitude, 1,
      new DistanceAndRadialDlg.OnNewCoordinatesListener ()
          {
          @Override
          public void coordinatesChanged (double latitude, double longitude)
            {
            String text = getString ( R.string.navItemList_Shifted );
            ni.Notes += " " + text;

            ni.Path      = mCurrentDirectory;
            ni.Latitude  = latitude;
            ni.Longitude = longitude;

            AddNewItemThread (ni);
            // mCopyItemID is cleared only here, so leaving the dialog without new coordinates
            // keeps the copy available.
            mCopyItemID = -1;
            displayBottomMenu();
            }
          },
      mHideUI );
    // The dialog is shown only while the activity is not finishing.
    if (! this.isFinishing ())
      dlg.show ();
    }

}
