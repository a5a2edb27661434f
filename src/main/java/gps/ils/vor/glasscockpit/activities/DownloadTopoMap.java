/*
 * Lists topographic map files that can be downloaded into the map directory, along with map files
 * already stored there, and downloads, deletes or imports them. Background threads read a remote
 * catalogue, build mAllMapList from it and from the directory, and filter it into the rows of
 * mList for the current folder path mListBoxPath. Each thread posts numbered messages to
 * handlerProgress, which updates views and closes the progress dialog on the UI thread. Both lists
 * and the path survive a configuration change through SavedState. Each worker locks the screen
 * orientation first, and dismissProgress restores it afterwards.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.FolderSelectDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

// ---------------------------------------------------------------------------------------------------------------------
public class DownloadTopoMap extends ListActivity
{
   /**
    * Static and volatile so that the Cancel button and Back key of the import dialog, running on
    * the UI thread, can stop a download loop in a worker thread. DownloadMaps reads it after each
    * file.
    */
   static public volatile boolean mFinishImportThread;

   /**
    * The one progress dialog in use. Each worker launcher replaces it, and message 2 dismisses it
    * through dismissProgress.
    */
   private ProgressDialog mProgressDialog;
   /**
    * Text for the infotext view. setInfo hides that view while the text is empty, and removeInfo
    * clears it on scroll or list tap.
    */
   private String         mInfo = "";

   /**
    * Slash-separated folder currently shown, with "" as the root. It is compared
    * case-insensitively against MapInfo.mListBoxPath in fillListBox.
    */
   private String mListBoxPath            = "";
   /**
    * Rows visible in the current folder, shared directly with TopoAdapter as its backing list. It
    * is rebuilt in place by fillListBox so the adapter keeps the same instance.
    */
   private ArrayList<ListItem> mList      = new ArrayList<ListItem>(20);;
   /**
    * Every known map, from the catalogue and the directory. ListItem.mMapInfoPos holds indexes
    * into this list, so entries are only cleared as a whole in DownloadInfo and never removed one
    * by one.
    */
   private ArrayList<MapInfo>  mAllMapList = new ArrayList<MapInfo>(300);
   /**
    * Created lazily on the first NotifyDataChanged and reused after that.
    */
   private TopoAdapter         mTopoAdapter = null;

   /**
    * Passed to every dialog this screen opens.
    */
   private boolean mHideUI = false;

   /**
    * Context menu ids, handled by onContextMenuItemPressed.
    */
   private static final int MENUITEM_SHOW_URL = 10000;
   private static final int MENUITEM_DELETE_FIF_MAP = 10001;
   private static final int MENUITEM_DELETE_USER_MAP = 10002;
   /**
    * Row kinds stored in ListItem.mType. They choose the layout in getView and the sort group in
    * compareListItems.
    */
   private static final int FIF_MAP = 0;
   private static final int USER_MAP = 1;
   private static final int FOLDER = 2;
   private static final int BACK = 3;

   /**
    * Request code for TileMapImportActivity. A RESULT_OK with it makes onActivityResult reload the
    * list.
    */
   public static final int TILE_MAP_IMPORT_ACTIVITY = 10001;

   /**
    * Catalogue file fetched by DownloadInfo. Its text is a header, then '#', then one map per
    * line.
    */
   public static final String INFO_FILE_NAME = "map2.info";
   /**
    * Base location handed to Tools.DownloadFileToString together with INFO_FILE_NAME.
    */
   public static final String WWW_INFO_PATH = "http://www.maps-download.example/downloads/maps/";




// Global data structure for changing orientation ======================================================================
public class SavedState
{
   String                mListBoxPath;
   ArrayList<ListItem>   mList;
   ArrayList<MapInfo>    mAllMapList;
   String                mInfo;

   public SavedState()
   {
      mListBoxPath = "";
      mInfo        = "";
      mList        = null;
      mAllMapList  = null;
   }
}

// ---------------------------------------------------------------------------------------------------------------------
protected void onCreate(Bundle savedInstanceState)
{
   // A null retained state means a fresh start, so the catalogue is fetched. Otherwise the lists
   // and path from the previous instance are reused and the adapter is rebuilt over them.
   super.onCreate(savedInstanceState);

   FIFActivity.SetScreen(this);

   setContentView(R.layout.download_topo_map);
   Tools.SetListDivider(this, getListView());
   getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

   // Set long tap action on list of objects
   getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
   {
      // A long press on any row opens the context menu for that row. onCreateCustomContextMenu
      // adds items only for map rows, so folder and back rows show nothing.
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
         FIFActivity.LongTapAction(100, DownloadTopoMap.this);
         DownloadTopoMap.this.onCreateCustomContextMenu(position);
         return(true);
      }
   });

   // Read data and fill list box
   SavedState state = (SavedState) getLastNonConfigurationInstance();
   if (state == null) FillInfoAndListBoxThread();
   else
   {
      mListBoxPath  = state.mListBoxPath;
      mList         = state.mList;
      mAllMapList   = state.mAllMapList;
      mInfo         = state.mInfo;
      setInfo();
      NotifyDataChanged();
   }

   // Runs before any background fill has finished, so on a fresh start mAllMapList is empty and
   // the download bar stays hidden. Message 2 calls it again once data exists.
   enableDownload();

   getListView().setOnScrollListener(new AbsListView.OnScrollListener()
   {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
         // Any change of scroll state hides the info banner.
         removeInfo();
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
      }
   });
}

// ---------------------------------------------------------------------------------------------------------------------
private void NotifyDataChanged()
{
   // The first call attaches a new adapter over mList. Later calls only notify it, because mList
   // is the same instance the adapter was built with.
   if (mTopoAdapter == null) setListAdapter(mTopoAdapter = new TopoAdapter());
   else                      mTopoAdapter.notifyDataSetChanged();
}

// ---------------------------------------------------------------------------------------------------------------------
private void onContextMenuItemPressed(int menuItemId, int position)
{
   // Position is the mList row. Its mMapInfoPos gives the MapInfo. The delete action for user maps
   // still passes the row position, because deleteUserMapThread also removes that row.
   MapInfo mi = mAllMapList.get(mList.get(position).mMapInfoPos);
   switch (menuItemId)
   {
      case MENUITEM_SHOW_URL:
         showMapURL(mi);
         break;

      case MENUITEM_DELETE_FIF_MAP:
         deleteFIFMapDialog(mi);
         break;

      case MENUITEM_DELETE_USER_MAP:
         deleteUserMapDialog(position);
         break;
   }
}

// ---------------------------------------------------------------------------------------------------------------------
public void onCreateCustomContextMenu(int position)
{
   // The map branches pick menu items per row kind. Show-URL is disabled for user maps, which have
   // no web path, and Delete is enabled only when the file is present.
   ListItem li = mList.get(position);

   CustomMenu contextMenu = new CustomMenu(this);
   contextMenu.setType(1);
   contextMenu.setInteligentLandscape(true);

   try
   {
      switch (li.mType)
      {
         case FIF_MAP:
         {
            MapInfo mi = mAllMapList.get(li.mMapInfoPos);
            contextMenu.addMenuItem(MENUITEM_SHOW_URL, -1, getString(R.string.TopoMapDownload_ShowURL),
                                    "", R.drawable.icon_url_white).setEnabled(true);
            contextMenu.addMenuItem(MENUITEM_DELETE_FIF_MAP, -1, getString(R.string.ContextMenu_Delete),
                                    "", R.drawable.icon_delete_red).setEnabled(mi.mDownloaded);
            break;
         }

         case USER_MAP:
         {
            MapInfo mi = mAllMapList.get(li.mMapInfoPos);
            contextMenu.addMenuItem(MENUITEM_SHOW_URL, -1, getString(R.string.TopoMapDownload_ShowURL),
                                    "", R.drawable.icon_url_white).setEnabled(false);
            contextMenu.addMenuItem(MENUITEM_DELETE_USER_MAP, -1, getString(R.string.ContextMenu_Delete),
                                    "", R.drawable.icon_delete_red).setEnabled(mi.mDownloaded);
            break;
         }
      }
   }
   catch (Exception ignored) { return; }

   // Folder and back rows add no items, so they end here.
   if (contextMenu.getItemNum() <= 0) return;
   openCustomContextCustomMenu(contextMenu, position);
}

// ---------------------------------------------------------------------------------------------------------------------
private void openCustomContextCustomMenu(CustomMenu menu, int position)
{
   // Keeps a second menu from stacking on top of one already open.
   if (CustomMenuDlg.isAlreadyOpened()) return;

   CustomMenuDlg cmenu = new CustomMenuDlg(this, menu, position, new CustomMenuDlg.OnMenuItemClickListener()
   {
      public void menuItemPressed(int menuItemId, int position)
      {
         onContextMenuItemPressed(menuItemId, position);
      }
   }, new CustomMenuDlg.OnDetachedFromWindow()
   {
      @Override
      public void detachedFromWindow()
      {
      } // No action
   }, mHideUI);

   cmenu.setTitleBarVisibility(1);

   // Skipped while the activity is finishing, so no dialog is attached to a closing window.
   if (!isFinishing()) cmenu.show();
}

// ---------------------------------------------------------------------------------------------------------------------
private void onCustomMenuItemPressed(int menuItemID, int position)
{
   // Actions from the options menu: download the checked maps, or import tiles from a folder the
   // user picks.
   switch (menuItemID)
   {
      case R.id.downloadTopoMap:
         onDownloadPressed(null);
         break;

      case R.id.importSlippyMercatorZoomColRow:
         importSlippyMercatorZoomColRow();
         break;
   }
}

// ---------------------------------------------------------------------------------------------------------------------
private void openOptionsCustomMenu(CustomMenu menu)
{
   if (CustomMenuDlg.isAlreadyOpened()) return;

   CustomMenuDlg cmenu = new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
   {
      public void menuItemPressed(int menuItemId, int position)
      {
         onCustomMenuItemPressed(menuItemId, position);
      }
   }, new CustomMenuDlg.OnDetachedFromWindow()
   {
      @Override
      public void detachedFromWindow()
      {
      } // No action
   }, mHideUI);

   cmenu.setTitleBarVisibility(1);

   if (!isFinishing()) cmenu.show();
}

// ---------------------------------------------------------------------------------------------------------------------
// Prepare whole menu background and title
// ---------------------------------------------------------------------------------------------------------------------
private void prepareOptionsMenu(boolean checkIfCanShow)
{
   // The true path comes from the system menu key through onPrepareOptionsMenu. The button path
   // passes false.
   if (checkIfCanShow) FIFActivity.LongTapAction(100, this);

   CustomMenu menu = new CustomMenu(this);
   menu.setType(1);
   menu.setColumnNum(2, 2);
   // Stops quietly if the menu resource can't be built or has no items.
   if (!menu.createMenu(R.menu.download_topo_map)) return;

   if (menu.getItemNum() <= 0) return;

   // The Download item mirrors the download bar, whose visibility enableDownload sets from the
   // checked maps and free space.
   menu.findItem(R.id.downloadTopoMap)
       .setEnabled(((LinearLayout) findViewById(R.id.layoutDownload)).getVisibility() == View.VISIBLE);

   openOptionsCustomMenu(menu);
}

// ---------------------------------------------------------------------------------------------------------------------
public void onOptionMenuPressed(View view)
{
   prepareOptionsMenu(false);
}

// ---------------------------------------------------------------------------------------------------------------------
@Override public boolean onPrepareOptionsMenu(Menu menu)
{
   prepareOptionsMenu(true);
   // Returning false keeps the system menu hidden, because prepareOptionsMenu has already opened
   // the custom menu in its place.
   return(false);
}

// ---------------------------------------------------------------------------------------------------------------------
@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
   super.onActivityResult(requestCode, resultCode, data);
   if (requestCode == TILE_MAP_IMPORT_ACTIVITY)
   {
      if (resultCode == RESULT_OK)
      {
         // A successful tile import may have added files, so the catalogue and directory are read
         // again.
         FillInfoAndListBoxThread();
      }
   }
}

// ---------------------------------------------------------------------------------------------------------------------
class TopoAdapter extends ArrayAdapter<ListItem>
{
   TopoAdapter()
   {
      // Backed directly by mList, so changes made by fillListBox show after notifyDataSetChanged.
      super(DownloadTopoMap.this, R.layout.topo_download_row, mList);
   }

   public View getView(final int position, View convertView, ViewGroup parent)
   {
      View row               = convertView;
      ListItem listItem   = mList.get(position);

      // The checkbox listener is attached once per inflated row. Rows are recycled across
      // positions, so the listener reads the position from the tag, which each bind of a map row
      // rewrites.
      if (row == null)
      {
         LayoutInflater inflater = getLayoutInflater();

         row = inflater.inflate(R.layout.topo_download_row, parent, false);


         CheckBox chbox = row.findViewById(R.id.downloadCheckBox);
         chbox.setTag(position);
         chbox.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               CheckBox checkBox = (CheckBox) view;
               // The tag holds the row's current position in mList.
               int mapCount = (Integer) checkBox.getTag();

               ListItem li = mList.get(mapCount);
               // Only FIF maps can be marked for download. A click on any other row kind changes
               // nothing.
               if (li.mType != FIF_MAP) return;

               MapInfo mi = mAllMapList.get(li.mMapInfoPos);
               // The checked state is kept on the MapInfo, not the row, so it survives scrolling,
               // folder changes and rotation. enableDownload then recomputes the size and the bar.
               mi.mIsChecked = checkBox.isChecked();
               enableDownload();
            }
         });

      }

      ImageView icon;
      TextView  text;
      LinearLayout sub;
      switch (listItem.mType)
      {
         case FIF_MAP:
         {
            // FIF map row: shows name, size in GB, zooms, creation text and optional notes, with a
            // checkbox the user can tick.
            MapInfo mi = mAllMapList.get(listItem.mMapInfoPos);

            sub = row.findViewById(R.id.map_row);
            sub.setVisibility(View.VISIBLE);
            sub = row.findViewById(R.id.no_map_row);
            sub.setVisibility(View.GONE);

            text = row.findViewById(R.id.countryname);
            // Green text marks a file already present in the map directory, white one that is not.
            SetColor(text, mi.mDownloaded);
            text.setText(mi.mMapName);

            text = row.findViewById(R.id.fileSize);
            SetColor(text, mi.mDownloaded);
            text.setText(mi.mFileSize + " GB");

            text = row.findViewById(R.id.zoomLevels);
            SetColor(text, mi.mDownloaded);
            text.setText(getString(R.string.rmpasDownload_ZoomLevels) + " " + mi.mZooms + ", " + getString(R.string.rmpasDownload_Created) + " " + mi.mFileTime);

            text = row.findViewById(R.id.notes);
            text.setText(mi.mNotes);
            // The notes line is shown only when the catalogue gave notes for this map.
            if (mi.mNotes.length() > 0)
            {
               text.setVisibility(View.VISIBLE);
               SetColor(text, mi.mDownloaded);
            }
            else
            {
               text.setVisibility(View.GONE);
            }

            CheckBox ch = row.findViewById(R.id.downloadCheckBox);
            ch.setVisibility(View.VISIBLE);
            // Restores the ticked state from MapInfo, because a recycled view may carry another
            // row's state.
            ch.setChecked(mi.mIsChecked);
            ch.setTag(position);

            break;
         }

         // User map row: the checkbox stays INVISIBLE rather than GONE, so the text lines up with
         // FIF rows. It is also forced unchecked, so a recycled view can't show a tick.
         case USER_MAP:
         {
            MapInfo mi = mAllMapList.get(listItem.mMapInfoPos);

            sub = row.findViewById(R.id.map_row);
            sub.setVisibility(View.VISIBLE);
            sub = row.findViewById(R.id.no_map_row);
            sub.setVisibility(View.GONE);

            text = row.findViewById(R.id.countryname);
            SetColor(text, mi.mDownloaded);
            text.setText(mi.mMapName);

            text = row.findViewById(R.id.fileSize);
            SetColor(text, mi.mDownloaded);
            text.setText(mi.mFileSize + " GB");

            text = row.findViewById(R.id.zoomLevels);
            SetColor(text, mi.mDownloaded);
            text.setText(getString(R.string.rmpasDownload_Created) + " " + mi.mFileTime);

            text = row.findViewById(R.id.notes);
            text.setVisibility(View.GONE);

            CheckBox ch = row.findViewById(R.id.downloadCheckBox);
            ch.setVisibility(View.INVISIBLE);
            ch.setChecked(false);
            ch.setTag(position);

            break;
         }

         // Folder and back rows hide the map layout and show only a name and an icon.
         case FOLDER:
            sub = row.findViewById(R.id.map_row);
            sub.setVisibility(View.GONE);
            sub = row.findViewById(R.id.no_map_row);
            sub.setVisibility(View.VISIBLE);
            text = row.findViewById(R.id.folder_name);
            text.setText(listItem.mName);
            icon = row.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.foldericon);
            break;

         case BACK:
            sub = row.findViewById(R.id.map_row);
            sub.setVisibility(View.GONE);
            sub = row.findViewById(R.id.no_map_row);
            sub.setVisibility(View.VISIBLE);
            text = row.findViewById(R.id.folder_name);
            // The back row has no label, only the arrow icon.
            text.setText("");
            icon = row.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_back_arrow_white_small);
            break;
      }
      return(row);
   }
};

// ---------------------------------------------------------------------------------------------------------------------
@Override public void onListItemClick(ListView lv, View v, int position, long id)
{
   // Posts message 56, so any tap on a row also hides the info banner.
   Tools.SendMessage(56, 0, handlerProgress, "");

   ListItem listItem = mList.get(position);
   // Taps on map rows do nothing here. Those rows act through the checkbox and the long-press
   // menu.
   switch (listItem.mType)
   {
      // Go inside folder
      case FOLDER:
         onGoInside(listItem);
         break;

      // Previous window
      case BACK:
         onGoBack();
         break;
   }
}

// ---------------------------------------------------------------------------------------------------------------------
public void onCancelPressed(View view)
{
   setResult(RESULT_CANCELED, new Intent());
   finish();
}

// ---------------------------------------------------------------------------------------------------------------------
private void SetColor(TextView text, boolean downloaded)
{
   // Green marks downloaded files, white marks the others.
   if (downloaded) text.setTextColor(0xFF00FF00);
   else            text.setTextColor(0xFFFFFFFF);
}

// ---------------------------------------------------------------------------------------------------------------------
void FinishAndDownload(String selectedFiles)
{
   DownloadMapsThread(selectedFiles);
}

// ---------------------------------------------------------------------------------------------------------------------
public void onDownloadPressed(View view)
{
   // Builds "file#path" pairs joined by ';'. For example, two ticked maps a.sqlitedb at p1 and
   // b.sqlitedb at p2 give "a.sqlitedb#p1;b.sqlitedb#p2". DownloadMaps splits this string back
   // apart.
   String selectedFiles = "";
   boolean already_exist = false;
   for (int i = 0; i < mAllMapList.size(); i++)
   {
      MapInfo mi = mAllMapList.get(i);
      if (mi.mIsChecked)
      {
         if (selectedFiles.length() != 0) selectedFiles += ";";
         selectedFiles += mi.mFileName;
         selectedFiles += "#";
         selectedFiles += mi.mWWWPath;

         if (mi.mDownloaded) already_exist = true;
      }
   }

   // If any ticked map already exists on disk, the user must confirm before it is downloaded
   // again. Cancel leaves everything as it was.
   if (already_exist)
   {
      final String finalSelectedFiles = selectedFiles;
      MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
      {
         public void cancelPressed() {}
      }, new MessageDlg.OKListener()
      {
         public void okPressed(String edit)
         {
            FinishAndDownload(finalSelectedFiles);
         }
      }, mHideUI);

      dlg.setTitle(R.string.dialogs_Download);
      dlg.setMessage(R.string.rmpasDownload_AlreadyDownloaded);
      dlg.setTitleIcon(R.drawable.icon_question);
      if (!isFinishing()) dlg.show();
   }
   else FinishAndDownload(selectedFiles);
}

// ---------------------------------------------------------------------------------------------------------------------
private void enableDownload()
{
   // Sums the sizes of the ticked maps, lists their names and shows or hides the download bar.
   long size_needed_MB = 0;
   String map_names = "";
   boolean enabled = false;
   for (int i = 0; i < mAllMapList.size(); i++)
   {
      MapInfo mi = mAllMapList.get(i);
      if (mi.mIsChecked)
      {
         if (!map_names.isEmpty()) map_names += ", ";
         map_names += mi.mMapName;

         try
         {
            // mFileSize is a GB string from the catalogue, turned into MB by ×1000. For example,
            // "1.5" adds 1500. A size that doesn't parse adds nothing but still enables the
            // download.
            float val = Float.valueOf(mi.mFileSize);
            size_needed_MB += (long)(val * 1000);
         }
         catch (NumberFormatException ignored) {}

         enabled = true;
      }
   }

   // Bytes to decimal MB, matching the 1000-based sizes above.
   long free_size_MB = Tools.GetFreeSpace() / 1000000;

   TextView text;
   text = findViewById(R.id.sizeInfo);
   // A free-space value of -1 is shown in orange as not computable, and the bar's state then rests
   // only on whether something is ticked.
   if (free_size_MB == -1)
   {
      text.setText(R.string.rmpasDownload_ImpossibleCalculate);
      text.setTextColor(Color.rgb(255, 165, 0));
   }
   else
   {
      text.setText(getString(R.string.rmpasDownload_AvailableSpace) + " "
                 + free_size_MB + " MB, " + getString(R.string.rmpasDownload_Needed) + " " + size_needed_MB + " MB");

      // For example, 2500 MB needed against 2000 MB free shows the error colour and hides the bar
      // even though maps are ticked.
      if (size_needed_MB > free_size_MB)
      {
         text.setTextColor(OpenGLLabel.getErrorTextColor());
         enabled = false;
      }
      else text.setTextColor(0xFF00FF00);
   }

   if (enabled) ((LinearLayout) findViewById(R.id.layoutDownload)).setVisibility(View.VISIBLE);
   else         ((LinearLayout) findViewById(R.id.layoutDownload)).setVisibility(View.GONE);

   text = findViewById(R.id.mapToDownload);
   text.setText(map_names);
   // The list of names is hidden when nothing is ticked.
   if (map_names.isEmpty()) text.setVisibility(View.GONE);
   else                     text.setVisibility(View.VISIBLE);
}

// ---------------------------------------------------------------------------------------------------------------------
private void DownloadMapsThread(final String selectedFiles)
{
   // An empty selection starts no thread and shows no dialog.
   if (selectedFiles.length() == 0) return;

   // Locks the orientation while the worker runs. Message 2 leads to dismissProgress, which
   // releases the lock.
   FIFActivity.FixCurrentOrientation(this);
   showImportProgressDialog();
   new Thread()
   {
      public void run()
      {
         // Reset here so that a cancel from an earlier run does not stop this one.
         mFinishImportThread = false;
         long timeSpent = SystemClock.elapsedRealtime();
         DownloadMaps(selectedFiles, timeSpent);         // Download descried items
         // This runs whatever DownloadMaps returned. The view goes back to the root, maps found on
         // disk are unticked, and the root rows are rebuilt before message 2 refreshes the screen.
         // The result dialog (message 8 or 16) is queued before that refresh.
         mListBoxPath = "";
         reCheckMaps();                                  // Check if files exist
         fillListBox();                                  // Refill list for the top level

         // Show refreshed data
         Tools.SendMessage(2, 0, handlerProgress, "");
      }
   }.start();
}

// ---------------------------------------------------------------------------------------------------------------------
// Download maps separated by semicolon
// ---------------------------------------------------------------------------------------------------------------------
private boolean DownloadMaps(String mapsToDownload, long timeSpentOnImport)
{
   boolean downloadStopped = true;
   String failedPackages = "";
   // Each entry has the form "file#path" as built by onDownloadPressed. An entry with no '#' would
   // make fileDetails[1] throw.
   String map[] = mapsToDownload.split("[;]");

   for (int i = 0; i < map.length; i++)
   {
      String fileDetails[] = map[i].split("[#]");
      String fileName  = fileDetails[0];
      String httpPath  = fileDetails[1];

      // Files are fetched one at a time into the map directory, with the progress dialog fed
      // through handlerProgress.
      downloadStopped = ImportNavDatabase.downloadFile(DataFolderDlg.GetRMapDirectory(), fileName, httpPath, fileName, 0, 100,
                                                       handlerProgress, false, true, null);
                                                             
      // A false return with no cancel request counts as success, and the name is added to the list
      // shown after the "imported" label.
      if (!downloadStopped && !mFinishImportThread)
      {
         if (failedPackages.length() != 0) failedPackages += ", ";
         failedPackages += fileName;
      }
      else
      {
         // An error or a user cancel stops the loop at once. The partial file of the current map
         // is deleted, and maps fetched earlier in the loop stay on disk.
         String msg = getString(R.string.dialogs_ImportError);
         if (mFinishImportThread) msg = getString(R.string.FIFActivity_CanceledByUser);

         File fileRMP = new File(DataFolderDlg.GetRMapDirectory() + "/" + fileName);
         fileRMP.delete();

         Tools.SendMessage(16, 0, handlerProgress, msg);
         return(false);
      }
   }

   // Display results
   int min = (int)((SystemClock.elapsedRealtime() - timeSpentOnImport) / 60000);
   int hours = min / 60;
   min = min % 60;
   if (min == 0 && hours == 0) min = 1;

   String message = getString(R.string.FIFActivity_ImportedColon) + " " + failedPackages + "\n" +
                    getString(R.string.FIFActivity_TotalTime) + " " + NavItem.GetTimeString(hours, min) + "\n\n" +
                    getString(R.string.FIFActivity_SelMapInfo); 
   Tools.SendMessage(8, 0, handlerProgress, message);

   return(true);
}

// ---------------------------------------------------------------------------------------------------------------------
private boolean CheckIfDownloaded(String map_name)
{
   // Presence is judged only by a file of that name existing in the map directory. Its size and
   // content are not checked.
   File fileToCheck = new File(DataFolderDlg.GetRMapDirectory() + "/" + map_name);
   return(fileToCheck.exists());
}

// ---------------------------------------------------------------------------------------------------------------------
private void reCheckMaps()
{
   // Only ticked maps are checked. A map whose file now exists is unticked, while a failed or
   // cancelled one stays ticked so it can be tried again.
   for (int a = 0; a < mAllMapList.size(); a++)
   {
      MapInfo mi = mAllMapList.get(a);
      if (mi.mIsChecked)
      {
         mi.mDownloaded = CheckIfDownloaded(mi.mFileName);
         if (mi.mDownloaded) mi.mIsChecked = false; 
      }
   }
}

// ---------------------------------------------------------------------------------------------------------------------
private void deleteFIFMapDialog(final MapInfo mi)
{
   // Asks for confirmation before deleting. OK hands the same MapInfo to the delete worker.
   MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
   {
      public void cancelPressed() {}
   }, new MessageDlg.OKListener()
   {
      public void okPressed(String text)
      {
         deleteFIFMapThread(mi);
      }
   }, mHideUI);

   dlg.setTitle(R.string.rmpasDownload_DeleteTitle);
   dlg.setMessage(R.string.rmpasDownload_Delete);
   dlg.setTitleIcon(R.drawable.stop);
   if (!isFinishing()) dlg.show();
}

// ---------------------------------------------------------------------------------------------------------------------
private void deleteUserMapDialog(final int position)
{
   // The row position is captured now and used later by the worker, which looks it up again in
   // mList.
   MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
   {
      public void cancelPressed() {}
   }, new MessageDlg.OKListener()
   {
      public void okPressed(String text)
      {
         deleteUserMapThread(position);
      }
   }, mHideUI);

   dlg.setTitle(R.string.rmpasDownload_DeleteTitle);
   dlg.setMessage(R.string.rmpasDownload_Delete);
   dlg.setTitleIcon(R.drawable.icon_question);
   if (!isFinishing()) dlg.show();
}

// ---------------------------------------------------------------------------------------------------------------------
private void deleteFIFMapThread(final MapInfo mi)
{
   FIFActivity.FixCurrentOrientation(this);
   mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
   new Thread()
   {
      public void run()
      {
         // delete selected file
         File fileToDelete = new File(DataFolderDlg.GetRMapDirectory() + "/" + mi.mFileName);
         // The map stays in the list as a catalogue entry, and only its downloaded flag is cleared
         // when the delete succeeds.
         if (fileToDelete.delete()) mi.mDownloaded = false;

         Tools.SendMessage(2, 0, handlerProgress, "");
      }
   }.start();
}

// ---------------------------------------------------------------------------------------------------------------------
private void deleteUserMapThread(final int position)
{
   FIFActivity.FixCurrentOrientation(this);
   mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
   new Thread()
   {
      public void run()
      {
         // Resolves the row when the thread runs, not when the menu was opened.
         ListItem li = mList.get(position);
         MapInfo mi = mAllMapList.get(li.mMapInfoPos);

         // delete selected file
         File fileToDelete = new File(DataFolderDlg.GetRMapDirectory() + "/" + mi.mFileName);
         // A user map has no catalogue entry, so on success it is hidden through mShow, which
         // fillListBox skips, and its row is removed. The MapInfo stays in mAllMapList, so
         // mMapInfoPos indexes of other rows remain valid.
         if (fileToDelete.delete())
         {
            mi.mDownloaded = false;
            mi.mShow = false;
            mList.remove(position);
         }
         // Sent even when the delete fails, so the dialog always closes.
         Tools.SendMessage(2, 0, handlerProgress, "");
      }
   }.start();
}

// ---------------------------------------------------------------------------------------------------------------------
private boolean DownloadInfo()
{
   // Returns false when CheckInternetConnection gives 1 or the downloaded catalogue text is empty.
   // In both cases mAllMapList is left untouched.
   mInfo = "";
   ConnectivityManager conMngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
   if (Tools.CheckInternetConnection(conMngr, true) == 1) return(false);

   String info = Tools.DownloadFileToString(WWW_INFO_PATH, INFO_FILE_NAME);
   if (info.length() == 0) return(false);

   // The catalogue splits on '#': part 0 is the header, and part 1 holds the map lines.
   String info_file[] = info.split("[#]");
   if (info_file.length > 0) mInfo = info_file[0];
   mInfo = getString(R.string.rmpasDownload_Info);

   // Cleared only after a successful fetch, so a reload replaces the list rather than adding to
   // it.
   mAllMapList.clear();

   if (info_file.length > 1) addFIFMapsToList(info_file[1]);   // FIF maps

   // User maps. Check existing files in folder and get those which are not in set yet
   addUserMapsToList();

   return(true);
}

// ---------------------------------------------------------------------------------------------------------------------
private void addFIFMapsToList(String maps)
{
   // Splits on any run of CR and LF characters, so both Windows and Unix line endings work and
   // blank lines disappear.
   String[] mapList = maps.split("[\n\r]+");

   for (int i = 0; i < mapList.length; i++)
   {
      String value = mapList[i].trim();    // Discard leading and trailing whitespace

      // Discard empty and too short lines
      if (value.length() > 10)
      {
         MapInfo mi = new MapInfo();
         String parts[] = value.split("[;]");
         // A line needs at least eight ';' fields, in the order file, size (GB), created, name,
         // zooms, notes, web path and folder. Fields past the eighth are ignored.
         if (parts.length < 8) continue;  // Map is not described properly and cannot be added

         mi.mFileName        = parts[0];
         mi.mFileSize        = parts[1];
         mi.mFileTime        = parts[2];
         mi.mMapName         = parts[3];
         mi.mZooms           = parts[4];
         mi.mNotes           = parts[5];
         mi.mWWWPath         = parts[6];

         // Catalogue entries whose file would not end up inside the map directory are dropped.
         if (!isInMapDirectory(mi.mFileName)) continue;  // File must be stored inside map directory

         // "root", in any case, places the map at the top level, which fillListBox matches against
         // an empty mListBoxPath.
         if (parts[7].equalsIgnoreCase("root")) mi.mListBoxPath = "";
         else                                   mi.mListBoxPath = parts[7];

         // Entries without a web path are dropped, because an empty mWWWPath is what marks a user
         // map in fillListBox.
         if (!mi.mWWWPath.isEmpty())               // add FIF maps
         {
            mi.mDownloaded = CheckIfDownloaded(mi.mFileName);
            mAllMapList.add(mi);
         }
      }
   }
}

// ---------------------------------------------------------------------------------------------------------------------
private boolean isInMapDirectory(String fileName)
{
   // Both paths are resolved to canonical form, so "..", "." and symlinks are taken into account.
   // For example, with directory /d/maps, "../x" resolves to /d/x and is rejected. Any exception
   // counts as outside.
   try
   {
      String dir = DataFolderDlg.GetRMapDirectory();
      File base = new File(dir + "/").getCanonicalFile();
      File file = new File(dir + "/" + fileName).getCanonicalFile();

      String basePath = base.getPath();
      // The trailing separator keeps a sibling such as /d/maps2/x from matching the prefix
      // /d/maps.
      if (!basePath.endsWith(File.separator)) basePath += File.separator;
      return(file.getPath().startsWith(basePath));
   }
   catch (Exception e) { return(false); }
}

// ---------------------------------------------------------------------------------------------------------------------
private boolean isMapInList(String name)
{
   for (MapInfo info : mAllMapList)
   {
      // Case-insensitive, so a disk file whose name differs from a catalogue entry only in case is
      // treated as that entry.
      if (info.mFileName.equalsIgnoreCase(name)) return(true);
   }

   return(false);
}

// ---------------------------------------------------------------------------------------------------------------------
private boolean addUserMapsToList()
{
   File dir = new File(DataFolderDlg.GetRMapDirectory());

   try
   {
      // Only ".sqlitedb" files that are not already in the list are added. Any exception during
      // listing, including a null listing, is caught and gives false, keeping the maps added so
      // far.
      File[] files = dir.listFiles();
      for (File f : files)
      {
         String fileName = f.getName();

         // File is not RMAP
         if (!fileName.endsWith(".sqlitedb")) continue;

         // RMAP file is already in the list
         if (isMapInList(fileName)) continue;

         // Add file to all list
         long    lastModDate = f.lastModified();
         Calendar cal = Calendar.getInstance(TimeZone.getDefault());
         cal.setTimeInMillis(lastModDate);

         MapInfo mi = new MapInfo();
         mi.mFileName        = fileName;
         // Bytes to decimal GB with two decimals. For example, 1,234,567,890 bytes gives "1.23".
         mi.mFileSize        = String.format("%.2f", (float) f.length() / 1000000000.0f);
         // Calendar months start at 0, hence the +1. The result has the form "YYYY.M" with no zero
         // padding.
         mi.mFileTime        = String.format("%d.%d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
         // Removes the 9-character ".sqlitedb" suffix to get the shown name.
         mi.mMapName         = fileName.substring(0, fileName.length() - 9);
         mi.mZooms           = "";
         mi.mNotes           = "";
         mi.mWWWPath         = "";
         mi.mListBoxPath     = "";
         // A user map always comes from an existing file, always sits at the root and has no web
         // path.
         mi.mDownloaded      = true;
         mAllMapList.add(mi);
      }
   }
   catch (Exception e) { e.printStackTrace(); return(false); }

   return(true);
}

// ---------------------------------------------------------------------------------------------------------------------
private void FillInfoAndListBoxThread()
{
   FIFActivity.FixCurrentOrientation(this);
   mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
   new Thread()
   {
      public void run()
      {
         ConnectivityManager conMngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
         // Either check failing posts 57, which shows the no-internet notice through
         // Tools.displayNoInternetAndFinish, and then 2, which closes the progress dialog. The
         // list stays unbuilt.
         if ((Tools.CheckInternetConnection(conMngr, true) == 1) || !DownloadInfo())
         {
            Tools.SendMessage(57, 0, handlerProgress, "");
            Tools.SendMessage(2, 0, handlerProgress, "");
            return;
         }

         fillListBox();

         Tools.SendMessage(2, 0, handlerProgress, "");
      }
   }.start();
}

// ---------------------------------------------------------------------------------------------------------------------
private void fillListBox()
{
   // Rebuilt from scratch on each call. The back row comes first, then the maps whose folder
   // equals the current path, then one folder row per distinct first path segment below it.
   mList.clear();

   // Prepare back arrow item
   if (!mListBoxPath.isEmpty())
   {
      ListItem li = new ListItem();
      li.mType  = BACK;
      mList.add(li);
   }

   List<String>   folders = new ArrayList<>();
   for (int a = 0, base = mAllMapList.size(); a < base; a++)
   {
      MapInfo mi = mAllMapList.get(a);
      // Entries hidden by deleting a user map are left out.
      if (!mi.mShow) continue;

      // Current folders and objects
      if (mi.mListBoxPath.toLowerCase().equalsIgnoreCase(mListBoxPath.toLowerCase()))
      {
         ListItem li = new ListItem();
         if (mi.mWWWPath.isEmpty()) li.mType = USER_MAP;
         else                       li.mType = FIF_MAP;
         li.mMapInfoPos = a;
         mList.add(li);
         continue;
      }

      // Folders
      if (mListBoxPath.isEmpty() || mi.mListBoxPath.toLowerCase().startsWith(mListBoxPath.toLowerCase() + "/"))
      {
         String path[];
         if (mi.mListBoxPath.contains("/") && !mListBoxPath.isEmpty()) path = mi.mListBoxPath.substring(mListBoxPath.length() + 1).split("[/]");
         else                                                          path = mi.mListBoxPath.substring(mListBoxPath.length()).split("[/]");

         // A root-level map path would give an empty first segment, so no folder with an empty
         // name is made.
         if (!path[0].isEmpty())
         {
            // Folder names are not repeated, though the check is case-sensitive, so "Alps" and
            // "alps" make two rows.
            if (!folders.contains(path[0])) folders.add(path[0]);
         }
      }
   }

   // Add folders
   for (int a = 0, base = folders.size(); a < base; a++)
   {
      ListItem li = new ListItem();
      li.mType = FOLDER;
      li.mName = folders.get(a);
      mList.add(li);
   }

   // Sort list items by name
   sortList();
}

// ---------------------------------------------------------------------------------------------------------------------
class CompareListItem implements Comparator<ListItem>
{
   public int compare(ListItem o1, ListItem o2) { return(compareListItems(o1, o2)); }
}

// ---------------------------------------------------------------------------------------------------------------------
private int compareListItems(ListItem i1, ListItem i2)
{
   // BACK always sorts first, map rows of either kind come before folders, and each group is
   // ordered by name ignoring case.
   if (i1.mType == BACK) return(-1);
   if (i2.mType == BACK) return(1);

   if ((i1.mType != FOLDER) && (i2.mType == FOLDER)) return(-1);
   if ((i1.mType == FOLDER) && (i2.mType != FOLDER)) return(1);

   return(getName(i1).compareToIgnoreCase(getName(i2)));
}

// ---------------------------------------------------------------------------------------------------------------------
private String getName(ListItem listItem)
{
   // BACK has no name and gives "". Map rows take their name from MapInfo, and folders from the
   // row itself.
   switch (listItem.mType)
   {
      case FIF_MAP:
      case USER_MAP:
         MapInfo mi = mAllMapList.get(listItem.mMapInfoPos);
         return(mi.mMapName);

      case FOLDER:
         return(listItem.mName);
   }

   return("");
}

// ----------------------------------------------------------------------------------------------------------------
private void sortList()
{
   CompareListItem comp = new CompareListItem();
   // A sort error is only logged, and the list keeps whatever order it has at that point.
   try             { Collections.sort(mList, comp); }
   catch (ArrayIndexOutOfBoundsException e) { e.printStackTrace(); }
   catch (Exception e)                      { e.printStackTrace(); }
}

// ---------------------------------------------------------------------------------------------------------------------
private void removeInfo()
{
   // Also used by message 56 and by scrolling, so the banner disappears after the first
   // interaction.
   mInfo = "";
   setInfo();
}

// ---------------------------------------------------------------------------------------------------------------------
private void setInfo()
{
   TextView infoText = (TextView) findViewById(R.id.infotext);

   // An empty banner text hides the view entirely.
   if (mInfo.isEmpty()) infoText.setVisibility(View.GONE);
   else
   {
      infoText.setVisibility(View.VISIBLE);
      infoText.setText(mInfo);
   }
}

// ---------------------------------------------------------------------------------------------------------------------
private void showMapURL(final MapInfo mi)
{
   MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
   {
      public void cancelPressed() {}
   }, new MessageDlg.OKListener()
   {
      public void okPressed(String text)
      {
         // Copies the text from the dialog's edit field, which starts as the map's web path plus
         // "/" plus file name. Any edits the user made are copied as they stand.
         ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
         ClipData clip = ClipData.newPlainText("text", text);
         clipboard.setPrimaryClip(clip);
         InfoEngine.Toast(DownloadTopoMap.this, R.string.dialogs_TextCopied, Toast.LENGTH_LONG);
      }
   }, mHideUI);

   dlg.setTitle(R.string.rmpasDownload_MapURL);
   dlg.setEdit(mi.mWWWPath + "/" + mi.mFileName);
   dlg.setTitleIcon(R.drawable.info);
   dlg.setOKIcon(R.drawable.icon_copy_black);
   if (!isFinishing()) dlg.show();
}

// ---------------------------------------------------------------------------------------------------------------------
private void onGoInside(ListItem li)
{
   // Adds one folder level. For example, "" plus "Alps" gives "Alps", and "Europe" plus "Alps"
   // gives "Europe/Alps".
   if (mListBoxPath.isEmpty()) mListBoxPath += li.mName;
   else                        mListBoxPath += "/" + li.mName;

   fillListBoxThread();
}

// ---------------------------------------------------------------------------------------------------------------------
private void onGoBack()
{
   // A single-level path goes straight back to the root. Deeper paths are shortened by
   // FIFDatabase.RemoveLastFolderFromPath.
   if (!mListBoxPath.contains("/")) mListBoxPath = "";
   else mListBoxPath = FIFDatabase.RemoveLastFolderFromPath(mListBoxPath, null);

   fillListBoxThread();
}

// ---------------------------------------------------------------------------------------------------------------------
private void fillListBoxThread()
{
   FIFActivity.FixCurrentOrientation(this);
   mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
   new Thread()
   {
      public void run()
      {
         // Only rebuilds the rows from data already loaded. Nothing is downloaded.
         fillListBox();

         Tools.SendMessage(2, 0, handlerProgress, "");
      }
   }.start();
}

// ---------------------------------------------------------------------------------------------------------------------
private void showImportProgressDialog()
{
   // Not cancelable, so neither Back nor a tap outside closes it. Back and the Cancel button only
   // raise mFinishImportThread, and the dialog stays open until the worker stops and sends message
   // 2.
   mProgressDialog = new ProgressDialog(this)
   {
      @Override  public void onBackPressed()
      {
         mFinishImportThread = true;
      }
   };
   mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialogs_Cancel), new DialogInterface.OnClickListener()
   {
      public void onClick(DialogInterface dialog, int which)
      {
         mFinishImportThread = true;
      }
   });

   mProgressDialog.setTitle(getString(R.string.dialogs_Importing));
   mProgressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
   mProgressDialog.setCancelable(false);

   if (!isFinishing()) mProgressDialog.show();
}

// ---------------------------------------------------------------------------------------------------------------------
private void dismissProgress()
{
   // Dismisses the dialog and drops the reference if it is still showing. An exception during
   // dismiss is ignored.
   if (mProgressDialog != null)
   {
      if (mProgressDialog.isShowing())
      {
         try
         {
            mProgressDialog.dismiss();
            mProgressDialog = null;
         }
         catch (final Exception ignored) {}
      }
   }

   // Always releases the orientation lock taken by FixCurrentOrientation, even when no dialog was
   // showing.
   FIFActivity.SetRequestOrientation(this);
}

// ---------------------------------------------------------------------------------------------------------------------
@Override public Object onRetainNonConfigurationInstance()
{
   // Hands the live objects to the next instance. A worker still running at rotation time
   // therefore keeps filling lists that the new screen also shows.
   SavedState state  = new SavedState();
   state.mListBoxPath   = mListBoxPath;
   state.mList          = mList;
   state.mAllMapList    = mAllMapList;
   state.mInfo          = mInfo;

   return(state);
}

// ---------------------------------------------------------------------------------------------------------------------
class ListItem
{
   /**
    * Holds one of FIF_MAP, USER_MAP, FOLDER or BACK. It defaults to 0, which equals FIF_MAP, so
    * fillListBox always sets it.
    */
   int mType;
   /**
    * Index into mAllMapList for map rows, and -1 for folder and back rows, which must not be
    * looked up.
    */
   int    mMapInfoPos;
   /**
    * Used only by folder rows, as one segment of a path.
    */
   String mName;

   public ListItem()
   {
      mType          = 0;
      mMapInfoPos    = -1;
      mName          = "";
   }
}

// ---------------------------------------------------------------------------------------------------------------------
// Describes a topographic map
// ---------------------------------------------------------------------------------------------------------------------
class MapInfo
{
   /**
    * Folder within the list tree, with "" as the root. For catalogue maps it comes from the eighth
    * field.
    */
   String mListBoxPath;
   String mFileName;
   /**
    * Size in GB, kept as text. enableDownload parses it, and a value that doesn't parse counts as
    * 0.
    */
   String mFileSize;
   String mFileTime;
   String mMapName;
   String mZooms;
   String mNotes;
   /**
    * An empty value marks a user map found on disk. Otherwise it is the base location passed to
    * the downloader.
    */
   String mWWWPath;
   /**
    * Set by the row checkbox, and cleared by reCheckMaps once the file is present.
    */
   boolean mIsChecked;
   boolean mDownloaded;
   /**
    * Set to false only after a user map is deleted, which keeps its index in place while hiding it
    * from fillListBox.
    */
   boolean mShow;

   public MapInfo()
   {
      mListBoxPath = "";
      mFileName    = "";
      mFileSize    = "";
      mFileTime    = "";
      mMapName     = "";
      mZooms      = "";
      mNotes       = "";
      mWWWPath      = "";
      mIsChecked   = false;
      mDownloaded  = false;
      mShow       = true;
   }
}

// ---------------------------------------------------------------------------------------------------------------------
// This handler receives messages from the worker threads
// ---------------------------------------------------------------------------------------------------------------------
Handler handlerProgress = new Handler()
{
   public void handleMessage(Message msg)
   {
      // Workers pass text under "message" and a number under "total", which is a progress value, a
      // maximum, a list position or a string resource id depending on msg.what.
      String message = msg.getData().getString("message");
      if (message == null) message = "";

      switch (msg.what)
      {
         case 4:
            if (mProgressDialog != null) mProgressDialog.setMessage(message);
            break;

         case 1:
            if (mProgressDialog != null) mProgressDialog.setProgress(msg.getData().getInt("total"));
            break;

         case 5:
            mProgressDialog.setMax(msg.getData().getInt("total"));
            break;

         case 3:
            InfoEngine.Toast(DownloadTopoMap.this, message, Toast.LENGTH_LONG);
            break;

         // The end of each worker: the banner, the download bar and the list are refreshed from
         // the shared data, then the progress dialog closes and the orientation lock is released.
         case 2:
            setInfo();
            enableDownload();
            NotifyDataChanged();
            dismissProgress();
            break;

         // Posted by onListItemClick to hide the info banner.
         case 56:
            removeInfo();
            break;

         // Sent by DownloadMaps after all files succeed, carrying the summary text. Message 16
         // carries the error or cancel text.
         case 8:
            openImportDlgLastInfo(message);
            break;

         case 16:
            openImportDlgBadInfo(message);
            break;

         case 6:
            setSelection(msg.getData().getInt("total"));
            break;

         case 48:
            if (mProgressDialog != null) mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
            break;

         // Posted by FillInfoAndListBoxThread when there is no connection or the catalogue can't
         // be read.
         case 57:
            Tools.displayNoInternetAndFinish(DownloadTopoMap.this, 0, mHideUI);
            break;

         case 47:
            InfoEngine.Toast(DownloadTopoMap.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
            break;

         case 20:
            finish();
            break;
      }
   }
};

// ---------------------------------------------------------------------------------------------------------------------
private void importSlippyMercatorZoomColRow()
{
   String title = getString(R.string.FolderSelectDlg_SelectRootDirectory);

   // Picking a folder opens TileMapImportActivity with that folder and import type 1.
   // onActivityResult reloads the list after a successful import.
   FolderSelectDlg dlg = new FolderSelectDlg(this, DataFolderDlg.GetDataDirectory(), title, new FolderSelectDlg.FolderSelectedListener()
         {
            public void folderSelected(String itemName)
            {
               Intent intent = new Intent(DownloadTopoMap.this, TileMapImportActivity.class);
               intent.putExtra("ImportTypeKey", 1);
               intent.putExtra("ImportRootFolder", itemName);
               startActivityForResult(intent, TILE_MAP_IMPORT_ACTIVITY);
            }
         }, mHideUI);

   if (!isFinishing()) dlg.show();
}

// ---------------------------------------------------------------------------------------------------------------------
private void openImportDlgBadInfo(String message)
{
   try
   {
      // A sound plays with the error dialog as well as with the success dialog. Any exception
      // while showing it is logged, so a failing dialog can't crash the handler.
      FIFActivity.playSound(this, R.raw.downloading_finished, false);

      MessageDlg dlg = new MessageDlg(this, null, new MessageDlg.OKListener()
      {
         public void okPressed(String text) {}
      }, mHideUI);

      dlg.setTitle(R.string.FIFActivity_ImportWDError);
      dlg.setMessage(message);
      dlg.setTitleIcon(R.drawable.info);
      if (!isFinishing()) dlg.show();
   }
   catch (Exception e) { e.printStackTrace(); }
}

// ---------------------------------------------------------------------------------------------------------------------
private void openImportDlgLastInfo(String message)
{
   try
   {
      // Shows the summary built by DownloadMaps. The list refresh comes separately through message
      // 2.
      FIFActivity.playSound(this, R.raw.downloading_finished, false);

      MessageDlg dlg = new MessageDlg(this, null, new MessageDlg.OKListener()
      {
         public void okPressed(String text) {}
      }, mHideUI);

      dlg.setTitle(R.string.FIFActivity_ImportOK);
      dlg.setMessage(message);
      dlg.setTitleIcon(R.drawable.info);
      if (!isFinishing()) dlg.show();
   }
   catch (Exception e) { e.printStackTrace(); }
}

}
